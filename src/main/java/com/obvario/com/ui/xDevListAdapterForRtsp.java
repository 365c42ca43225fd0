/*
 * Shows an array of device names in item_dev_list rows, styling every row alike from two
 * adapter-wide settings instead of per-device records. isOnline picks the black online look or the
 * gray offline one, and while online, mode chooses the detection text and icon. Views are cached
 * in an ItemHolder stored in the row's tag, and the row's icon is hidden. Changes made through
 * setMode or setOnline reach a row only when it is next bound.
 */
package com.obvario.com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

// 设备数据适配器
public class xDevListAdapterForRtsp extends BaseAdapter {

	private LayoutInflater mGroupInflater;
	private Context context;

	private View.OnClickListener IconOnClickListener;
	/**
	 * Holds one name per row; a null array gives zero rows, and a null entry leaves that row's
	 * name text unchanged.
	 */
	public String[] DataSource;

	/**
	 * 0 shows detection off; any other value shows detection on.
	 */
	public int mode = 0;
	/**
	 * A single flag for all rows, starting as offline.
	 */
	public boolean isOnline = false;

	public xDevListAdapterForRtsp(Context context, String[] DataSourceList,
			View.OnClickListener IconOnClickListener) {

		super();

		this.context = context;
		this.mGroupInflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.IconOnClickListener = IconOnClickListener;
		this.DataSource = DataSourceList;
	}

	@Override
	public int getCount() {
		int ret = 0;
		if (DataSource != null)
			ret = DataSource.length;
		
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {

			ItemHolder holder;

			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.item_dev_list,
						null);

				holder = new ItemHolder();

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);

				convertView.setTag(holder);

				holder.TI = (ImageView) convertView.findViewById(R.id.dev_icon);
				holder.N = (TextView) convertView.findViewById(R.id.devid);
				holder.ST = (TextView) convertView
						.findViewById(R.id.state_text);
				holder.SI = (ImageView) convertView
						.findViewById(R.id.state_img);
				
				// 状态默认显示为在线
				holder.ST.setText(R.string.DeviceManager_online);
				
				holder.DT = (TextView) convertView
						.findViewById(R.id.detect_text);

				holder.DI = (ImageView) convertView
						.findViewById(R.id.detect_img);

				holder.B = (ImageView) convertView.findViewById(R.id.icon);
				
				// The icon is hidden once at creation and stays hidden when the row is recycled,
				// though its tag is still set on each bind.
				holder.B.setVisibility(View.GONE);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
		
				String info = null;
				if (DataSource != null)
					info = DataSource[position];

				if (info != null && holder != null) {

					holder.N.setText(DataSource[position]);
					
					holder.B.setTag(position);
				}
				
				// This styling runs even when the name entry is null, so every row gets the
				// current online or offline look.
				if(isOnline){
					// The online look is set again, as a recycled row may have been bound offline.
					holder.ST.setText(context.getResources().getString(
							R.string.DeviceManager_online));
					holder.B.setBackgroundResource(R.drawable.ipc_icon_1);
					holder.N.setTextColor(context.getResources().getColor(
							R.color.black));
					holder.ST.setTextColor(context.getResources().getColor(R.color.black));
					holder.DT.setTextColor(context.getResources().getColor(R.color.black));
					holder.TI.setBackgroundResource(R.drawable.ipc_pic_1);
					holder.SI.setBackgroundResource(R.drawable.online_icon);
					// Example: setMode(0) shows detect off with the detect_online icon;
					// setMode(2), or any other nonzero value, shows detect on with the move icon.
					if(mode == 0){
						holder.DT.setText(context.getResources().getString(
								R.string.DeviceManager_detect_off));
						holder.DI
								.setBackgroundResource(R.drawable.detect_online_icon);
					}else{		
						holder.DT.setText(context.getResources()
								.getString(R.string.DeviceManager_detect_on));
						holder.DI
								.setBackgroundResource(R.drawable.move_online_icon);
					}
				} else{
						// Offline rows gray all texts and switch to the _2 pictures; the detection
						// text keeps whatever it last held.
						holder.ST.setText(context.getResources().getString(
								R.string.DeviceManager_offline));
						holder.B.setBackgroundResource(R.drawable.ipc_icon_2);
						holder.N.setTextColor(context.getResources().getColor(
								R.color.grgray));
						holder.ST.setTextColor(context.getResources().getColor(R.color.grgray));
						holder.DT.setTextColor(context.getResources().getColor(R.color.grgray));

						holder.TI
								.setBackgroundResource(R.drawable.ipc_pic_2);
						holder.SI
								.setBackgroundResource(R.drawable.offline_icon);
						holder.DI
								.setBackgroundResource(R.drawable.detect_offline_icon);
					
				}

		} catch (Exception r) {
			r.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Only stored; rows pick it up when next bound, for example after notifyDataSetChanged.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Like setMode, only stored for the next bind of each row.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

}
