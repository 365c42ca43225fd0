/*
 * Shows an array of strings as a single-choice list and marks with item_img the row whose text
 * equals name. getCount treats a null array as empty. getView inflates a row or reuses one through
 * an ItemHolder in its tag, and sets the mark and text on every bind.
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

public class xSelectListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mGroupInflater;
	public String[] DataSource;
	public String name;

	public xSelectListAdapter(Context c, String[] DataSourceList, String name) {
		context = c;
		this.name = name;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = DataSourceList;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (DataSource != null) {
			count = DataSource.length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, while getItem returns null, so callers read DataSource by
		// position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ItemHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.item_select_list,
						null);
				holder = new ItemHolder();
				// The row gets AbsListView params: its width fills the list and its height wraps
				// the content.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
				holder.N = (TextView) convertView.findViewById(R.id.item_text);
				holder.TI = (ImageView) convertView.findViewById(R.id.item_img);
				// The mark is set on both the new and the recycled path, so a reused row never
				// keeps the previous row's mark.
				if (name.equals(DataSource[position])) {
					holder.TI.setVisibility(View.VISIBLE);
				} else {
					holder.TI.setVisibility(View.GONE);
				}
			} else {
				holder = (ItemHolder) convertView.getTag();
				if (name.equals(DataSource[position])) {
					holder.TI.setVisibility(View.VISIBLE);
				} else {
					holder.TI.setVisibility(View.GONE);
				}
			}
			holder.N.setText(DataSource[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
