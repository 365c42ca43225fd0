package com.obvario.com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.WifiInfo;

import java.util.List;

// 扫描到的Wi-Fi列表适配器
public class xWifiListAdapter extends BaseAdapter {
	private LayoutInflater mGroupInflater;
	private List<WifiInfo> DataSource;

	public xWifiListAdapter(Context context, List<WifiInfo> DataSourceList) {
		mGroupInflater = LayoutInflater.from(context);
		DataSource = DataSourceList;
	}

	@Override
	public int getCount() {
		return DataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return DataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One SSID per row; the check image of the shared row layout stays hidden.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.item_select_list, parent, false);
			holder = new ItemHolder();
			holder.N = (TextView) convertView.findViewById(R.id.item_text);
			holder.TI = (ImageView) convertView.findViewById(R.id.item_img);
			holder.TI.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.N.setText(DataSource.get(position).getSSID());
		return convertView;
	}
}
