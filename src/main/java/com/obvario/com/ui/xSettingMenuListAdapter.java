package com.obvario.com.ui;

import android.content.Context;

// 设备设置菜单适配器
/**
 * One label per row; no entry equals "", so the check image of the select list stays hidden.
 */
public class xSettingMenuListAdapter extends xSelectListAdapter {

	public xSettingMenuListAdapter(Context context, String[] DataSourceList) {
		super(context, DataSourceList, "");
	}
}
