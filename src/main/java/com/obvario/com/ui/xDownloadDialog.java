/*
 * Downloads one URL into a file under FileUtil.root while showing progress in a dialog. onCreate
 * binds the views and starts a worker thread, which streams the response to disk and posts flags
 * to a handler on the dialog's creating thread. Flag 0 sets the bar maximum and 1 updates the bar
 * and percentage. Flag 2 closes the dialog, marks the file as downloaded in whichever list adapter
 * was passed and records it in fileTime; -1 closes it with a failure toast. The cancel button
 * deletes the partial file and sets a flag the worker checks after each chunk.
 */
package com.obvario.com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.data.FileTime;
import com.hk.cam.Util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// 文件下载弹窗
public class xDownloadDialog extends Dialog {

	/**
	 * Taken from the response's content length before the first message; it is the bar maximum and
	 * the divisor for the percentage.
	 */
	private int fileSize;
	/**
	 * Written by the worker thread and read by the handler as each progress message arrives.
	 */
	private int downLoadFileSize;
	public  ProgressBar downPb;
	public  TextView downTv;
	public  TextView downVer;
	public  TextView downVerInfo;

	private Button cancalBtn;
	private RelativeLayout loadingView;

	
	Context context;
	
	private String name;
	private String url;
	/**
	 * Each constructor sets only one of these two adapters; the handler uses adapter when it is
	 * non-null, otherwise sdAdapter.
	 */
	private xFileListGalleryAdapter adapter;
	private xSdFileListAdapter sdAdapter;
	private int index;
	private FileTime fileTime;
	private String length;
	
	public xDownloadDialog(Context context, int theme, String url, String name, xFileListGalleryAdapter adapter, int index, FileTime fileTime, String length) {
		super(context, theme);
		this.context = context;
		this.url = url;
		this.name = name;
		this.adapter = adapter;
		this.index = index;
		this.fileTime = fileTime;
		this.length = length;
	}
	
	public xDownloadDialog(Context context, int theme, String url, String name, xSdFileListAdapter adapter, int index, FileTime fileTime, String length) {
		super(context, theme);
		this.context = context;
		this.url = url;
		this.name = name;
		this.sdAdapter = adapter;
		this.index = index;
		this.fileTime = fileTime;
		this.length = length;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diglog_download);
		initView();
		// The download starts only after initView, because its first message already updates
		// downPb and downTv.
		downFile();
	}

	private void initView() {
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		downPb = (ProgressBar) findViewById(R.id.down_pb);
		downTv = (TextView) findViewById(R.id.down_tv);
	
		cancalBtn = (Button) findViewById(R.id.cancalBtn);
		cancalBtn.setOnClickListener(new cancalClickListener());
	}

	private void downFile() {
		new Thread() {
			public void run() {
				try {
					down_file(url);
				} catch (Exception e) {
					e.printStackTrace();
					// The dialog closes and tells the user that the download failed.
					sendMsg(-1);
				}
			}
		}.start();
	}
	
	/**
	 * Set by the cancel button on the main thread and polled by the worker loop.
	 */
	private boolean downStopForUser = false;
	

	public  void down_file(String url) throws IOException {// 下载数据
		
		downStopForUser = false;
		String root = FileUtil.root;
		File dir = new File(root);
		// 判断目录是否存在
		if (!dir.exists()) {
			// 创建目录
			if (dir.mkdirs()) {
			}
		}
		// The target is checked before connecting, so a name that resolves outside the root throws
		// IOException and ends as message -1 without any network traffic.
		File target = resolveInRoot(root, name);
		URL myURL = new URL(url);

		URLConnection conn = myURL.openConnection();
		conn.connect();
		// 从服务器获得一个输入流
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		// A length of 0, or -1 when the server sends none, is rejected here because the handler
		// divides by fileSize.
		if (this.fileSize <= 0) {
			is.close();
			throw new RuntimeException(" ");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		// 创建一个文件
		FileOutputStream fos = new FileOutputStream(target);

		// Reads up to 1024 bytes at a time and posts one progress message per chunk, so a 1 MiB
		// file posts at least 1024 of them.
		byte[] buf = new byte[1024];// 缓冲区
		downLoadFileSize = 0;
		sendMsg(0);
		do {
			// 循环写入硬盘
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			sendMsg(1);// 更新进度条
			
		} while (!downStopForUser); // 点击取消就停止下载

		// A cancelled download sends no completion message, so the list entry is not marked and
		// fileTime is not updated.
		if (!downStopForUser) {
			sendMsg(2);
		}
		try {
			// 关闭流
			fos.close();
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}

	}

	/**
	 * Joins root and fileName as plain strings, canonicalizes the result and accepts it only if it
	 * lies under root's canonical path plus a separator. Example with root "/data/dl/": "a.jpg"
	 * gives "/data/dl/a.jpg" and passes, while "../b.jpg" gives "/data/b.jpg" and throws
	 * IOException.
	 */
	private static File resolveInRoot(String root, String fileName) throws IOException {
		String basePath = new File(root).getCanonicalPath();
		File target = new File(root + fileName).getCanonicalFile();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("invalid file name: " + fileName);
		}
		return target;
	}

	/**
	 * The handler was created on the thread that built the dialog, so messages from the worker are
	 * handled there, where the views may be touched.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Flag 0 falls through on purpose, so the bar also shows 0% right away.
				case 0:
					downPb.setMax(fileSize);
					// 继续更新进度
				case 1:
					downPb.setProgress(downLoadFileSize);
					// The multiplication is done in long so that large files do not overflow int;
					// for example, 512 of 1024 bytes gives 51200 / 1024 = 50.
					long progress = downLoadFileSize * 100L;
					int result = (int) (progress / fileSize);
					// The text turns black only when an update lands exactly on 50%, and it is not
					// switched back later.
					if (result == 50) {
						downTv.setTextColor(Color.BLACK);
					}
					downTv.setText(result + "%");

					break;
				case 2:
					dismiss();
					if (adapter != null) {
						adapter.DataSource.get(index).setDownload(true) ;
						adapter.notifyDataSetChanged();
					} else {
						sdAdapter.list.get(index).setDownload(true) ;
						sdAdapter.notifyDataSetChanged();
					}
					
					fileTime.insert(name, length);
					break;

				case -1:
					dismiss();
					xToast.makeText(context, R.string.File_download_fail).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	class updateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	class cancalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Deletes the partial file and then raises the stop flag; the worker may finish the
			// chunk it is writing before it sees the flag.
			try {
				File f = resolveInRoot(FileUtil.root, name);
				f.delete();
			} catch (IOException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
			}
			downStopForUser = true;
			dismiss();
		}
	}

	// 打开指定的图片文件
	private void open() {
		if (name.endsWith("JPG") || name.endsWith("jpg")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(FileUtil.root
					+ name)), "image/*");
			context.startActivity(intent);
		}
	}

	
}
