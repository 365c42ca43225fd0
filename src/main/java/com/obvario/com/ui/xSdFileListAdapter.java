/*
 * Binds a list of FileInfo rows to the item_file_dev layout for a ListView, with name, size, time,
 * a thumbnail and lock and download markers. getView reuses rows through an ItemHolder kept in
 * each view's tag. It also stores the row index in the lock icon's tag, so the shared click
 * listener can look the row up with getFileName. The isLocal and isLockFile flags, set from
 * outside, decide whether the download label and lock icon are shown.
 */
package com.obvario.com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.FileInfo;

import java.util.List;

public class xSdFileListAdapter extends BaseAdapter {
	public List<FileInfo> list;

	private LayoutInflater mInflater;
	private Context context;
	private ItemHolder holder = null;
	private View.OnClickListener IconOnClickListener;

	/**
	 * isLockFile shows the lock icon on every row; isLocal stops getView from making the download
	 * label visible for downloaded files.
	 */
	private boolean isLocal = false, isLockFile;

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setisLockFile(boolean isLockFile) {
		this.isLockFile = isLockFile;
	}

	public xSdFileListAdapter(Context context, List<FileInfo> mdata,
			View.OnClickListener IconOnClickListener) {
		list = mdata;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.IconOnClickListener = IconOnClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the FileInfo; callers needing row
		// data read list or call getFileName.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_file_dev, null);
			holder.SI = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.N = (TextView) convertView.findViewById(R.id.file_name_tv);
			holder.ST = (TextView) convertView.findViewById(R.id.file_size_tv);
			holder.DT = (TextView) convertView.findViewById(R.id.file_time_tv);
			holder.TT = (TextView) convertView.findViewById(R.id.file_down_tv);
			holder.TI = (ImageView) convertView.findViewById(R.id.lock_iv);
			// The listener is attached only when a row is inflated; recycled rows keep it.
			holder.TI.setOnClickListener(IconOnClickListener);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemHolder) convertView.getTag();
		}

		if (list.size() != 0) {
			String name = list.get(index).getFileName();
			String size = list.get(index).getFileSize();
			String time = list.get(index).getTime();

			if (isLockFile) {
				holder.TI.setVisibility(View.VISIBLE);
				if (!list.get(index).isLock()) {
					holder.TI.setBackgroundResource(R.drawable.unlock);

				} else {
					holder.TI.setBackgroundResource(R.drawable.lock);
				}
			} else {
				holder.TI.setVisibility(View.GONE);
			}

			if (list.get(index).isDownload()) {
				holder.SI.setBackgroundResource(R.drawable.ipc_pic_1);
				if (!isLocal) {
					holder.TT.setVisibility(View.VISIBLE);
				}
			} else {
				holder.SI.setBackgroundResource(R.drawable.ipc_pic_d);
				holder.TT.setVisibility(View.GONE);
			}

			// Texts are only set when name is non-null; size is turned into a string by
			// concatenation, so a null size shows as "null".
			if (name != null) {
				holder.N.setText(name);
				holder.ST.setText("" + size);
				holder.DT.setText(time);
			}

		}
		// The index is stored on every bind, including recycled rows, so the icon's tag always
		// names the row currently shown.
		holder.TI.setTag(index);

		return convertView;
	}

	/**
	 * The index is a row position in list, as held in each icon's tag.
	 */
	public String getFileName(int index) {
		return list.get(index).getFileName();
	}
}
