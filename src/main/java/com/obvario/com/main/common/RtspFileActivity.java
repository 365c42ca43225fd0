/*
 * Lists the video and photo files held on a device reached over HTTP, together with copies already
 * saved on the phone, in one swipe-menu list switched between three tabs by viewIndex (0 video, 1
 * photo, 2 local). onCreate starts SendCmdThread, which pauses recording if needed, fetches and
 * parses the listing, splits it into videoFileList and photoFileList, and posts to cmdHandler so
 * the shared adapter is rebuilt on the UI thread. Swipe menu actions index into the list of the
 * current tab. They download through xDownloadDialog, delete after a confirmation dialog, or send
 * lock and delete commands through CmdTask. CmdTask updates the lists only after a zero result.
 */
package com.obvario.com.main.common;

import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cam.ac.com.R;

import com.obvario.com.bean.FileInfo;
import com.obvario.com.main.base.BaseFileActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenu;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuCreator;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuItem;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;
import com.obvario.com.ui.xDownloadDialog;
import com.obvario.com.ui.xFileListGalleryAdapter;
import com.obvario.com.ui.xProgressDialog;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseFileListXml;
import com.obvario.com.ui.xml.ParseXml;
import com.hk.cam.Util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;

public class RtspFileActivity extends BaseFileActivity {

	/**
	 * Passed unchanged to the list parser; nothing in this class sets it to true.
	 */
	private boolean isMovie = false;
	private OnlineService ons;

	private xFileListGalleryAdapter adapter;
	/**
	 * Raw parse result before SendCmdThread splits it into the video and photo lists.
	 */
	private List<FileInfo> fileInfoList;

	private Dialog DelFileDialog = null;

	private String ssid;
	/**
	 * Built lazily by showRecordDialog and reused on later calls.
	 */
	private Dialog isRecoidDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ons = OnlineService.getInstance();
		// 判断是否是在线状态
		if (ons.isOnline()) {
			// Shown only when online, but SendCmdThread dismisses it at the end of any listing
			// that does not hand off to another thread.
			dialog.show();
		}
		// 开启另外一个线程获取设备文件列表
		new SendCmdThread(HttpUtils.FileList, 2).start();

		// The ssid extra is optional; without it the device header keeps its layout text.
		ssid = getIntent().getStringExtra("ssid");
		if (ssid != null) {
			String id = getResources().getString(R.string.DeviceManager_currentdevice);
			idText.setText(String.format(id, ssid));
		}
		// cmdHandler runs on the main thread, so the listing result is not applied before
		// onCreate, and with it initView, has returned.
		initView();
	}

	// 初始化界面
	private void initView() {
		// Pull-to-refresh starts disabled, and nothing in this class turns it back on.
		mSwipeLayout.setEnabled(false);

		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVideo();
				showVideoFile();
			}
		});

		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto();
				showPhotoFile();
			}
		});

		localBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLocal();
				showLocalFile();
			}
		});

		fileLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// index is the tapped item's slot in the swipe menu: creatorSD puts download at 0
				// and delete at 1, while creatorLocal has only delete at 0, so case 1 arises only
				// on the device tabs.
				switch (index) {
				case 0:
					if (viewIndex == 2) {
						File f = new File(FileUtil.root + localFileList.get(position).getFileName());
						// The length is read before the file is deleted, because a deleted File
						// reports 0; the confirmation handler uses it to find the device entry of
						// the same byte size.
						deleteFile(position, null, f, f.length());
					} else {
						downloadFile(position);
					}
					break;
				case 1:
					if (viewIndex == 0) {
						// The entry's time key in fileFlag is reset to an empty string here,
						// before the confirmation dialog appears.
						fileFlag.edit().putString(videoFileList.get(position).getTime(), "").commit();
						deleteFile(position, videoFileList.get(position), null, 0l);
					} else if (viewIndex == 1) {
						fileFlag.edit().putString(photoFileList.get(position).getTime(), "").commit();
						deleteFile(position, photoFileList.get(position), null, 0l);
					}
					break;
				}
				return false;
			}
		});
		fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the local tab opens files: names ending in JPG or jpg open in an image
				// viewer, mov or MOV in a video player, and any other suffix does nothing.
				if (viewIndex == 2) {
					String name = localFileList.get(position).getFileName();
					if (name != null) {
						if (name.endsWith("JPG") || name.endsWith("jpg")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileUtil.root + name)), "image/*");
							startActivity(intent);
						} else if (name.endsWith("mov") || name.endsWith("MOV")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileUtil.root + name)), "video/*");
							startActivity(intent);
						}
					}
				}
			}

		});

	}

	// 下载设备文件到手机端
	private void downloadFile(int position) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		// Picks the list of the current device tab, so position matches the row that was swiped.
		if (viewIndex == 0) {
			list = videoFileList;
		} else if (viewIndex == 1) {
			list = photoFileList;
		}
		String name = list.get(position).getFileName();

		int number = 0;

		// fileTime is queried with the raw byte size string, the same key SendCmdThread uses to
		// set each entry's download mark.
		if (fileTime.Get(list.get(position).getFileLangth())) {
			xToast.makeText(RtspFileActivity.this, R.string.File_exist).show();
			;

		} else {
			System.out.println(name + "!!!!!!!!!!");
			String newName = name;
			// 文件名重复时自动重命名
			for (int i = 0; i < localFileList.size(); i++) {
				System.out.println(name.substring(0, name.indexOf(".")));
				// Counts local files whose name contains the part before the first dot. Example:
				// device file 0001.MOV, with 0001.MOV and 0001(1).MOV already saved, gives number
				// 2.
				if (localFileList.get(i).getFileName().indexOf(name.substring(0, name.indexOf("."))) != -1) {
					System.out.println(localFileList.get(i).getFileName() + "..." + name);
					number++;
				}
			}
			if (number > 0) {
				// replace swaps every dot, so 0001.MOV with number 2 becomes 0001(2).MOV.
				newName = name.replace(".", "(" + number + ").");
			}
			System.out.println(list.get(position).getFileLangth());
			// The dialog receives fileTime and the raw size along with the adapter and row
			// position, the same size key checked above.
			Dialog dialog = new xDownloadDialog(this, R.style.MyDialog, list.get(position).getFilePath(), newName, adapter, position, fileTime, list.get(position).getFileLangth());

			dialog.setCanceledOnTouchOutside(false);
			// Consuming every key, Back included, and ignoring outside touches means neither keys
			// nor stray taps dismiss the dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			dialog.show();
		}
	}

	/**
	 * 删除文件
	 */
	private void deleteFile(final int position, final FileInfo fileInfo, final File file, final long langth) {
		String fileName;
		// Callers pass either a device entry in fileInfo or a local File, with the other null;
		// this choice also selects the delete path in the confirm handler.
		if (fileInfo == null) {
			fileName = file.getName();
		} else {
			fileName = fileInfo.getFileName();
		}
		// 弹出删除确定对话框
		String nameText = getResources().getString(R.string.File_delete_sure);
		DelFileDialog = new AlertDialog.Builder(this).setMessage(String.format(nameText, fileName)).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (fileInfo == null) {
					// 删除手机端文件
					if (delLocalFile(file)) {
						// Local copies are matched back to device entries by byte size: MOV names
						// search the video list, others the photo list, and the first entry whose
						// raw size equals the deleted length and for which deleteFileFlag returns
						// true loses its download mark.
						if (file.getName().endsWith("MOV")) {
							for (FileInfo videoFile : videoFileList) {
								System.out.println(videoFile.getFileLangth());
								if (videoFile.getFileLangth().equals(String.valueOf(langth)) && deleteFileFlag(videoFile.getFileLangth())) {
									videoFile.setDownload(false);
									break;
								}
							}
						} else {
							for (FileInfo photoFile : photoFileList) {
								if (photoFile.getFileLangth().equals(String.valueOf(langth)) && deleteFileFlag(photoFile.getFileLangth())) {
									photoFile.setDownload(false);
									break;
								}
							}
						}
						// On the local tab, position indexes localFileList, which is the adapter's
						// data source there.
						localFileList.remove(position);
						adapter.notifyDataSetChanged();
						xToast.makeText(RtspFileActivity.this, R.string.File_delete_success).show();
					}
				} else {
					// 删除SD文件
					if (fileInfo.isLock()) {
						xToast.makeText(RtspFileActivity.this, R.string.File_delete_fail).show();
					} else {
						deleteSDFile(position, fileInfo);
					}
				}
			}
		}).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		if (!DelFileDialog.isShowing()) {
			DelFileDialog.show();
		}
	}

	private boolean delLocalFile(File f) {
		return f.delete();
	}

	private void deleteSDFile(int position, FileInfo file) {
		switch (viewIndex) {
		case 0:
			// Reverses the mapping made in SendCmdThread: BaseUrl becomes A: and every slash a
			// backslash, giving the path form the device command takes.
			new CmdTask(4003, position).execute(videoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\"));
			break;
		case 1:
			new CmdTask(4003, position).execute(photoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\"));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private void deleteFile(final int position) {
		DelFileDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.File_delete_sure)).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (viewIndex) {
				case 0:
					new CmdTask(4003, position).execute(videoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\"));
					break;
				case 1:
					new CmdTask(4003, position).execute(photoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\"));
					break;
				case 2:
					new CmdTask(4003, position).execute(new String[] {});
					break;
				}
			}
		}).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		if (!DelFileDialog.isShowing()) {
			DelFileDialog.show();
		}
	}

	@SuppressWarnings("unused")
	private String getParams(FileInfo file) {
		StringBuffer sb = new StringBuffer();
		sb.append("custom=1&");
		sb.append("cmd=4003&");
		sb.append("str=" + file.getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\"));
		return sb.toString();
	}

	/**
	 * Item order sets the menu index: download is 0 and delete is 1, matching the switch in
	 * onMenuItemClick.
	 */
	SwipeMenuCreator creatorSD = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "download" item
			SwipeMenuItem downloadItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			downloadItem.setBackground(R.drawable.menu_file_download);
			// set item width
			downloadItem.setWidth(DensityUtil.dip2px(RtspFileActivity.this, 80));
			// set item title
			downloadItem.setTitle(R.string.File_download);
			// set item title fontsize
			downloadItem.setTitleSize(18);
			// set item title font color
			downloadItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(downloadItem);
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(R.drawable.menu_file_delete);
			// set item width
			deleteItem.setWidth(DensityUtil.dip2px(RtspFileActivity.this, 80));
			// set item title
			deleteItem.setTitle(R.string.File_delete);
			// set item title fontsize
			deleteItem.setTitleSize(18);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};
	/**
	 * With a single item, delete on the local tab arrives as index 0.
	 */
	SwipeMenuCreator creatorLocal = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(DensityUtil.dip2px(RtspFileActivity.this, 80));
			// set item title
			deleteItem.setTitle(R.string.File_delete);
			// set item title fontsize
			deleteItem.setTitleSize(18);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	// 列出SD卡文件
	private void showVideoFile() {

		if (videoFileList.size() == 0) {
			noFileTip.setText(R.string.File_novideo);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}

		viewIndex = 0;
		// Until the first listing arrives, adapter is null, so only the tip and viewIndex change;
		// cmdHandler later builds an adapter for whichever tab is current.
		if (adapter != null) {
			adapter.DataSource = videoFileList;
			// Lock controls appear only on the video tab, which is why LockFileOnlickListener
			// always reads videoFileList.
			adapter.setisLockFile(true);
			adapter.setLocal(false);
			fileLv.setMenuCreator(creatorSD);
			fileLv.setAdapter(adapter);
		}
	}

	private void showPhotoFile() {
		if (photoFileList.size() == 0) {
			noFileTip.setText(R.string.File_nophoto);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}
		viewIndex = 1;
		if (adapter != null) {
			adapter.DataSource = photoFileList;
			adapter.setisLockFile(false);
			adapter.setLocal(false);
			fileLv.setMenuCreator(creatorSD);
			fileLv.setAdapter(adapter);
		}
	}

	private void showLocalFile() {
		// Reloads the saved files before the empty check, so the tip reflects the folder as it is
		// now.
		getLocalFile();
		viewIndex = 2;
		if (localFileList.size() == 0) {
			noFileTip.setText(R.string.File_nobackup);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.DataSource = localFileList;
			adapter.setisLockFile(false);
			adapter.setLocal(true);
			fileLv.setMenuCreator(creatorLocal);
			fileLv.setAdapter(adapter);
		} else {
			// The local tab can be opened before any device listing arrives, so it may have to
			// create the shared adapter itself.
			adapter = new xFileListGalleryAdapter(RtspFileActivity.this, RtspFileActivity.this, localFileList, new LockFileOnlickListener());
			fileLv.setMenuCreator(creatorLocal);
			fileLv.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		// Reloading on return picks up files added or removed while another screen was in front.
		if (viewIndex == 2) {
			showLocalFile();
		}
		super.onResume();
	}

	/**
	 * 锁定文件
	 */
	class LockFileOnlickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each row's tag holds its position as text.
			int position = Integer.parseInt(v.getTag().toString());
			if (videoFileList.get(position).isLock()) {
				// Appends 1 when the entry is locked now and 0 otherwise; onPostExecute reads that
				// last digit to flip the flag.
				new CmdTask(3032, position).execute(videoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\") + "1");
			} else {
				new CmdTask(3032, position).execute(videoFileList.get(position).getFilePath().replace(HttpUtils.BaseUrl, "A:").replace("/", "\\") + "0");
			}
		}
	}

	/**
	 * Runs one command off the UI thread, 3032 for a lock change and 4003 for a delete, then
	 * updates the lists on the UI thread. A result of 0 counts as success.
	 */
	private class CmdTask extends AsyncTask<String, String, Integer> {
		int cmd = 0;
		int index = 0;
		/**
		 * Path argument sent with the command; it stays empty when execute gets no parameters.
		 */
		String value = "";
		// The tab the command was given on; index refers to its list whatever tab shows later.
		int tab = viewIndex;

		public CmdTask(int cmd, int index) {
			this.cmd = cmd;
			this.index = index;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			if (params != null && params.length > 0) {
				value = params[0];
			}
			// Any other cmd leaves result at 0 and is reported as success.
			switch (cmd) {
			case 3032:
				result = parseXml(HttpUtils.submitGetData(HttpUtils.LockFile + value));
				break;
			case 4003:
				if (tab == 2) {
					// A local delete looks up the file in localFileList by index when the task
					// runs, not when it was created.
					if (!delLocalFile(index)) {
						result = -1;
					}
				} else {
					result = parseXml(HttpUtils.submitGetData(HttpUtils.DeleteOneFile + value));
				}
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 0) {
				switch (cmd) {
				case 3032:
					// A trailing 1 was sent for a locked entry, so success clears the lock, while
					// 0 sets it.
					if (value.endsWith("1")) {
						videoFileList.get(index).setLock(false);
					} else {
						videoFileList.get(index).setLock(true);
					}
					adapter.notifyDataSetChanged();
					break;
				case 4003:
					// The adapter keeps showing the list of the tab shown now.
					if (tab == 0) {
						videoFileList.remove(index);
					}
					if (tab == 1) {
						photoFileList.remove(index);
					}
					if (tab == 2) {
						localFileList.remove(index);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				if (cmd == 4003) {
					xToast.makeText(RtspFileActivity.this, R.string.File_delete_success).show();
				} else {
					xToast.makeText(RtspFileActivity.this, R.string.App_setting_success).show();
				}
			} else {
				// Every non-zero result, including -1 from an unreadable reply or a failed local
				// delete, shows the same failure text.
				xToast.makeText(RtspFileActivity.this, R.string.App_setting_fail).show();
			}
		}
	}

	private boolean isFileExist(String size) {
		// Expects the raw byte size string, not the display size set later by setFileSize.
		return fileTime.Get(size);
	}

	private boolean delLocalFile(int index) {
		File f = new File(FileUtil.root + localFileList.get(index).getFileName());
		return f.delete();
	}

	private int parseXml(String xml) {
		// Stays -1 when reading the reply throws or its text is not an integer, since the catch
		// swallows both; a reply reading 0 gives 0, which CmdTask treats as success.
		int v = -1;
		try {
			ParseXml p = new ParseXml();
			v = Integer.parseInt(p.readStringXmlOut(xml));
		} catch (Exception e) {
		}
		return v;
	}

	@Override
	public void onRefresh() {
		if (viewIndex == 2) {
			// The local tab reloads synchronously, so the spinner can stop at once.
			localFileList.clear();
			showLocalFile();
			mSwipeLayout.setRefreshing(false);
		} else {
			// Stops the spinner after 5000 ms, whether or not the new listing has arrived.
			mHandler.sendEmptyMessageDelayed(0, 5000);
			// Empties the rows shown while SendCmdThread fetches a fresh listing.
			adapter.DataSource.clear();
			adapter.notifyDataSetChanged();
			new SendCmdThread(HttpUtils.FileList, 2).start();
		}
	}

	/**
	 * Created on the main thread, so this runs on the UI thread though SendCmdThread posts from a
	 * worker. A new adapter is needed because that thread assigns new list objects to
	 * videoFileList and photoFileList.
	 */
	Handler cmdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (viewIndex == 0) {
				adapter = new xFileListGalleryAdapter(RtspFileActivity.this, RtspFileActivity.this, videoFileList, new LockFileOnlickListener());
			} else if (viewIndex == 1) {
				adapter = new xFileListGalleryAdapter(RtspFileActivity.this, RtspFileActivity.this, photoFileList, new LockFileOnlickListener());
			}
			// On the local tab the existing adapter is kept, and only its lock setting and menu
			// are applied again.
			adapter.setisLockFile(viewIndex == 0);
			fileLv.setMenuCreator(viewIndex == 2 ? creatorLocal : creatorSD);
			fileLv.setAdapter(adapter);

			super.handleMessage(msg);
		}
	};

	/**
	 * Set when a listing finds the device recording, so the end of SendCmdThread restarts it;
	 * nothing here resets it, so later listings send the restart too.
	 */
	private boolean isRecord = false;

	/**
	 * 用于向现有设备发送请求，获取该设备的视频列表和图片列表
	 */
	class SendCmdThread extends Thread {
		String cmd;
		/**
		 * Only the value 2 leads to parsing; with any other flag the thread only dismisses the
		 * dialog.
		 */
		int flag;
		// Set on the one retry of a list that failed to parse.
		boolean retried = false;

		public SendCmdThread(String cmd, int flag) {
			this.cmd = cmd;
			this.flag = flag;
		}

		@Override
		public void run() {

			String xml = HttpUtils.submitGetData(HttpUtils.GetRecordState);
			ParseXml p = new ParseXml();
			String v = p.readStringXmlOut(xml);
			// A state reply of 2 makes the thread stop recording before listing and mark isRecord
			// so it restarts afterwards.
			if (v.equals("2")) {
				isRecord = true;
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}

			try {
				// The body's bytes in the platform default charset are decoded again as GBK.
				xml = new String(HttpUtils.submitGetDataFile(cmd).getBytes(), "gbk");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// A reply containing -3 anywhere starts a fresh thread for the default listing and
			// ends this one, leaving the dialog and recording to that thread. Its retried flag
			// starts false, so this path repeats for as long as the reply contains -3.
			if (xml.indexOf("-3") != -1) {
				new SendCmdThread(HttpUtils.FileList, 2).start();
			} else {
				if (flag == 2) {
					try {
						ParseFileListXml f = new ParseFileListXml();
						fileInfoList = f.parseFile(xml, isMovie);
						// New list objects are built, so the adapter keeps showing the old lists
						// until cmdHandler replaces it.
						videoFileList = new ArrayList<FileInfo>();
						photoFileList = new ArrayList<FileInfo>();
						mSwipeLayout.setRefreshing(false);
						// 转换文件列表的大小单位
						for (FileInfo file : fileInfoList) {
							// Turns the device path into a URL: A: becomes BaseUrl, control
							// characters are escaped, and backslashes become slashes.
							file.setFilePath(filterCtrlChars(file.getFilePath().replace("A:", HttpUtils.BaseUrl)).replaceAll("\\\\", "/"));
							// Checked with the raw byte size, before FileSize is rewritten below.
							if (isFileExist(file.getFileSize())) {
								file.setDownload(true);
							}
							// 文件的真实大小
							file.setFileLangth(file.getFileSize());
							// FileLangth keeps the byte count as text while FileSize becomes
							// display text; a non-numeric size throws here and goes to the generic
							// catch.
							file.setFileSize(FileUtil.convertFileSize(Long.parseLong(file.getFileSize())));
							// 文件是否加锁
							if ((file.getAttr() & 0x01) == 0) {
								file.setLock(false);
							} else {
								file.setLock(true);
							}
							// Only an upper-case MOV suffix counts as video; every other name,
							// lower-case mov included, goes to the photo list.
							if (file.getFileName().endsWith("MOV")) {
								videoFileList.add(file);
							} else {
								photoFileList.add(file);
							}
						}

						runOnUiThread(new Runnable() {
							public void run() {
								// The tip is set from the video list whatever tab is showing.
								if (videoFileList.size() == 0) {
									noFileTip.setText(R.string.File_novideo);
									noFileTip.setVisibility(View.VISIBLE);
								} else {
									noFileTip.setVisibility(View.GONE);
								}
							}
						});

					} catch (ParseException e) {
						e.printStackTrace();
						// A parse failure retries once with a fresh thread. After a second failure
						// the lists keep the files read so far, and recording and the dialog are
						// handled as below.
						if (!retried) {
							SendCmdThread retry = new SendCmdThread(HttpUtils.FileList, 2);
							retry.retried = true;
							retry.start();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (!retried) {
							SendCmdThread retry = new SendCmdThread(HttpUtils.FileList, 2);
							retry.retried = true;
							retry.start();
							return;
						}
					}
					// 对文件进进行排序
					videoFileList = FileUtil.sortDevFileList(videoFileList);
					photoFileList = FileUtil.sortDevFileList(photoFileList);
					// isRecord is an activity field, so a retry thread still restarts recording
					// stopped by the first attempt.
					if (isRecord) {
						HttpUtils.submitGetData(HttpUtils.RecordStart);
					}
					Message msg = new Message();
					cmdHandler.sendMessage(msg);
				}
				// Runs whenever this thread did not hand off to another one, on success or after a
				// second failure.
				dialog.dismiss();
			}
		}
	}

	public void goBack(View v) {
		finish();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 comes from onRefresh's 5000 ms delay and stops the refresh spinner.
				mSwipeLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};

	class ProgressOnKey implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back closes the progress dialog and finishes the activity; every key is consumed, so
			// none reaches the dialog's default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				xProgressDialog.close();
				RtspFileActivity.this.finish();
			}
			return true;
		}
	}

	public void showRecordDialog() {
		// Posts to the UI thread so worker threads can call it; the dialog is built once and shown
		// only when not already visible.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isRecoidDialog == null) {
					isRecoidDialog = new AlertDialog.Builder(RtspFileActivity.this).setTitle(getResources().getString(R.string.Video_needstop)).setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog_, int which) {
							goBack(null);
						}
					}).create();
					isRecoidDialog.setCancelable(false);
				}
				if (!isRecoidDialog.isShowing()) {
					isRecoidDialog.show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back finishes the activity through goBack; other keys get the default handling.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		// Returning true for Back keeps the default handler from acting on it a second time.
		return keycode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keycode, event);
	}

	/**
	 * 过滤控制字符
	 * 
	 * @param source
	 *            待过滤字符串
	 * @return filtered string
	 */
	public String filterCtrlChars(String source) {
		StringBuffer sf = new StringBuffer();
		for (char c : source.toCharArray()) {
			// Example: a tab (9) is written as \11 and a newline (10) as \12; all other characters
			// pass through unchanged.
			if (Character.isISOControl(c)) {
				// 如果是控制字符，转化为8进制，并用\作前缀
				sf.append("\\").append(Integer.toOctalString(c));
			} else {
				sf.append(c);
			}
		}
		return sf.toString();
	}
}
