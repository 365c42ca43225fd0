/*
 * Binds a list of DevInfo records to rows of the item_dev_list layout. getView inflates a row
 * once, caches its views in an ItemHolder stored in the row's tag, and on every call rebinds the
 * name, status texts, colors and icons from the record at that position. A status of 1 selects the
 * online look, which also shows whether motion detection is on; any other status selects the
 * grayed offline look. Because getItem returns null, the row's icon and icon area share one click
 * listener and carry their row position in their tags.
 */
package com.obvario.com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;

import java.util.List;

// 设备数据适配器
public class xDevListAdapter extends BaseAdapter {

	private LayoutInflater mGroupInflater;
	private Context context;

	private View.OnClickListener IconOnClickListener;
	/**
	 * Read directly by every getCount and getView call; a null list gives zero rows.
	 */
	public List<DevInfo> DataSource;

	public xDevListAdapter(Context context, List<DevInfo> DataSourceList,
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
			ret = DataSource.size();
		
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

				// Inflating with a null parent drops the root layout parameters from the XML, so
				// full width and content height are set here.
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
				
				holder.ICONLAYOUT=(RelativeLayout) convertView.findViewById(R.id.icon_layout);
				holder.DT = (TextView) convertView
						.findViewById(R.id.detect_text);

				holder.DI = (ImageView) convertView
						.findViewById(R.id.detect_img);

				holder.B = (ImageView) convertView.findViewById(R.id.icon);
				// Listeners are attached only when the row is created; recycled rows keep them,
				// and only the position tags below change on each bind.
				holder.B.setOnClickListener(IconOnClickListener);
				
				holder.ICONLAYOUT.setOnClickListener(IconOnClickListener);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
		
				DevInfo info = null;
				if (DataSource != null)
					info = DataSource.get(position);

				if (info != null && holder != null) {

					holder.N.setText(info.getName());
					
					// Example: status 1 gives the online text, black text and the _1 pictures;
					// status 0 or any other value takes the offline branch.
					if (info.getStatus() == 1) {
						holder.ST.setText(context.getResources().getString(
								R.string.DeviceManager_online));
						holder.SI
								.setBackgroundResource(R.drawable.online_icon);
						holder.N.setTextColor(context.getResources().getColor(
								R.color.black));
						holder.ST.setTextColor(context.getResources()
								.getColor(R.color.black));
						holder.DT.setTextColor(context.getResources()
								.getColor(R.color.black));
						holder.TI.setBackgroundResource(R.drawable.ipc_pic_1);
						holder.B.setBackgroundResource(R.drawable.ipc_icon_1);
						
						if (info.isMove()) {
							holder.DT.setText(context.getResources()
									.getString(R.string.DeviceManager_detect_on));
							holder.DI
									.setBackgroundResource(R.drawable.move_online_icon);
						} else {
							holder.DT.setText(context.getResources().getString(
									R.string.DeviceManager_detect_off));
							holder.DI
									.setBackgroundResource(R.drawable.detect_online_icon);
						}
					} else {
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
					
					// Tags are rewritten on each bind because a recycled row may now show a
					// different position; the click listener reads the position from the clicked
					// view's tag.
					holder.B.setTag(position);
					holder.ICONLAYOUT.setTag(position);
				}

		} catch (Exception r) {
			// Any exception while binding is printed, and the row is still returned as far as it
			// was bound.
			r.printStackTrace();
		}

		return convertView;
	}

}
