package com.obvario.com.ui;

import android.content.Context;

import com.obvario.com.bean.WifiInfo;

import java.util.List;

// 扫描到的Wi-Fi列表适配器
/**
 * One SSID per row (entries with an empty SSID are never listed, so no check image shows).
 */
public class xWifiListAdapter extends xSelectListAdapter {

	public xWifiListAdapter(Context context, List<WifiInfo> DataSourceList) {
		super(context, ssids(DataSourceList), "");
	}

	private static String[] ssids(List<WifiInfo> list) {
		String[] ssids = new String[list.size()];
		for (int i = 0; i < ssids.length; i++) {
			ssids[i] = list.get(i).getSSID();
		}
		return ssids;
	}
}
