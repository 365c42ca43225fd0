/*
 * Binds a list of FileInfo records to item_file_dev rows that show name, size and time. Downloaded
 * files get one thumbnail and, unless the list is local, a visible download label; other files get
 * a different thumbnail with the label hidden. In lock mode each row shows a lock or unlock icon,
 * which carries its position in its tag for the shared click listener. The nested listener fades
 * in an image the first time its URI finishes loading and remembers the shown URIs across all
 * adapters.
 */
package com.obvario.com.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.FileInfo;
import com.fedorvlasov.lazylist.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// 文件数据适配器
public class xFileListGalleryAdapter extends BaseAdapter {

	
	private LayoutInflater mGroupInflater;
	private Context context;

	/**
	 * Turns on the lock icon for every row; it is set through setisLockFile.
	 */
	private boolean isLockFile;

	private View.OnClickListener IconOnClickListener;
	public List<FileInfo> DataSource;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * When true, downloaded rows do not show the download label.
	 */
	private boolean isLocal = false;

	private Activity activity;
	public xFileListGalleryAdapter(Activity activity, Context context, List<FileInfo> DataSourceList,
			View.OnClickListener IconOnClickListener) {
		
		this.context = context;
		this.activity = activity;
		this.mGroupInflater = LayoutInflater.from(this.context);
		this.IconOnClickListener = IconOnClickListener;
		this.DataSource = DataSourceList;
		
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public ImageLoader imageLoader;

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
				convertView = mGroupInflater.inflate(R.layout.item_file_dev,
						null);

				holder = new ItemHolder();

				// Inflating without a parent drops the XML's root layout parameters, so they are
				// set here.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);

				convertView.setTag(holder);

				holder.N = (TextView) convertView.findViewById(R.id.file_name_tv);
				holder.DT = (TextView) convertView.findViewById(R.id.file_time_tv);
				holder.ST = (TextView) convertView
						.findViewById(R.id.file_size_tv);
				holder.TT = (TextView) convertView.findViewById(R.id.file_down_tv);
				holder.TI=(ImageView) convertView.findViewById(R.id.lock_iv);
				holder.SI = (ImageView) convertView
						.findViewById(R.id.thumb_img);
				
				// Attached once at creation; recycled rows keep the listener and get a fresh
				// position tag below.
				holder.TI.setOnClickListener(IconOnClickListener);

			} else {
				holder = (ItemHolder) convertView.getTag();

			}

				FileInfo info = null;
				if (DataSource != null)
					info = DataSource.get(position);

				if (info != null && holder != null) {
					holder.N.setText(info.getFileName());
					holder.ST.setText(info.getFileSize());
					holder.DT.setText(info.getTime());

					if (info.isDownload()) {
						// In local lists this branch leaves the label's visibility as it was.
						if (!isLocal) {
							holder.TT.setVisibility(View.VISIBLE);
						}
					
						holder.SI.setBackgroundResource(R.drawable.ipc_pic_1);
					} else {
						
						holder.TT.setVisibility(View.GONE);
						holder.SI.setBackgroundResource(R.drawable.ipc_pic_d);
					}
					
					// Example: in lock mode a locked file shows the lock icon and an unlocked one
					// shows the unlock icon; outside lock mode the icon is gone.
					if(isLockFile){
						holder.TI.setVisibility(View.VISIBLE);
						if(!info.isLock()){
							holder.TI.setBackgroundResource(R.drawable.unlock);
						}else{
							holder.TI.setBackgroundResource(R.drawable.lock);
						}
						
					}else{
						holder.TI.setVisibility(View.GONE);
					}
					
				}
				// Set outside the null check, so the tag always holds the current position.
				holder.TI.setTag(position);

		} catch (Exception r) {
			r.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Replaces each ISO control character with a backslash and its octal code; for example, "a\nb"
	 * becomes a, backslash, 12, b, since newline is 10. A null source throws.
	 */
	public String filterCtrlChars(String source) {
	    StringBuffer sf = new StringBuffer();
	    for (char c : source.toCharArray()) {
	        if ( Character.isISOControl(c)) {
	            sf.append("\\").append(Integer.toOctalString(c));
	        } else {
	            sf.append(c);
	        }
	    }
	    return sf.toString();
	}
	
	/**
	 * Only stored; rows reflect it when they are next bound.
	 */
	public void setisLockFile(boolean bool){
		this.isLockFile = bool;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

/**
 * Static and synchronized, so one list is shared by every adapter and image-loading thread; it
 * only grows, and contains scans it linearly.
 */
final static List<String> displayedImages = Collections
		.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view,
		Bitmap loadedImage) {
	if (loadedImage != null) {
		ImageView imageView = (ImageView) view;
		// A URI already in the list is shown without the 500 ms fade.
		boolean firstDisplay = !displayedImages.contains(imageUri);
		if (firstDisplay) {
			FadeInBitmapDisplayer.animate(imageView, 500);
			displayedImages.add(imageUri);
		}
	}
}
}

}
