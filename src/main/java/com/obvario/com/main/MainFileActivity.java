/*
 * Shows the video and photo files on a camera's SD card and the files backed up on the phone, with
 * download, delete and lock actions on swiped rows. onCreate registers the activity as the
 * OnlineService callback, and for a LAN device reads the device IP and requests the first page of
 * file records. Records arrive one per OnCallbackFunForLanDate call and collect in filedata. The
 * last record of a batch triggers parseSdFiles on the UI thread, which sorts them into
 * videoFileList or photoFileList and shows them through one shared adapter. viewIndex (0 video, 1
 * photo, 2 local) picks the list that clicks, menus and parsing act on, and isLoadingFile stops a
 * second page request while one is pending.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.FileInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.main.base.BaseFileActivity;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenu;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuCreator;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuItem;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;
import com.obvario.com.ui.xDownloadDialog;
import com.obvario.com.ui.xSdFileListAdapter;
import com.obvario.com.ui.xToast;
import com.hk.cam.Util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * SD 卡文件管理页面
 */
public class MainFileActivity extends BaseFileActivity implements IVideoDataCallCack, AbsListView.OnScrollListener {

	/**
	 * 页号
	 */
	private int currPage = 1;

	/**
	 * 每页个数
	 */
	private int pageSize = 100;

	/**
	 * 第一次默认开始下标为0
	 */
	private int listCount = 0;

	/**
	 * 每次获取数据
	 */
	private int count;

	/**
	 * 是否刷新文件数据
	 */
	private boolean isRefresh = false;

	/**
	 * 是否獲取文件列表
	 */
	private boolean isLoadingFile = false;

	/**
	 * Raw records for the batch being received. It is cleared before each page request in refresh
	 * and onRefresh, and updateListView parses this same list object.
	 */
	private List<String> filedata = new ArrayList<String>();
	private List<FileInfo> fileList = new ArrayList<FileInfo>();

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * A single adapter serves all three views. The show methods swap its list field and lock and
	 * local modes rather than creating new adapters.
	 */
	private xSdFileListAdapter adapter;

	/**
	 * Position one past the last visible row, kept by onScroll for the end-of-list check in
	 * onScrollStateChanged.
	 */
	private int lastItem;

	private OnlineService ons;

	private int hkid;

	private DevInfo devInfo;

	private String devId;

	private int netType = 2;

	/**
	 * Device address taken from getIp and used to build download URLs. It stays null until getFile
	 * has run.
	 */
	private String ip;
	private Result cmdResult;

	/**
	 * A new dialog is built on every deleteFile call, so isShowing is checked on that fresh
	 * instance.
	 */
	private Dialog DelFileDialog = null;

	private TextView loadingText;

	/**
	 * 默认显示视频文件
	 */
	private int viewIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback must be registered before getFile sends any request, or the file records
		// would not reach this activity.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		cmdResult = (Result) getIntent().getSerializableExtra("result");
		initView();
		if (devInfo != null) {
			// While heartBeatTimer is set, the str_godevice tip is shown and no file list is
			// requested.
			if (ons.heartBeatTimer != null) {
				noFileTip.setVisibility(View.VISIBLE);
				noFileTip.setText(R.string.str_godevice);
			} else {
				// Only netType 1 (LAN) loads the SD list on start. Other types get the
				// not-supported tip. The loading dialog shown here is dismissed in createList, or
				// by the empty-result callback.
				if (devInfo.getNetType() == 1) {
					dialog.show();
					getFile();
				} else {
					noFileTip.setVisibility(View.VISIBLE);
					noFileTip.setText(R.string.Setting_wannotsupport);
				}

			}

			String id = getResources().getString(R.string.DeviceManager_currentdevice);
			idText.setText(String.format(id, devInfo.getDevId()));
		} else {
			noFileTip.setVisibility(View.VISIBLE);
			idText.setText(getString(R.string.Main_nodevice));
		}

	}

	private void initView() {

		videoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no device, the video list is still shown, which is empty and shows the
				// novideo tip.
				isVideo();
				if (devInfo != null) {

					if (devInfo.getNetType() == 1) {
						showVideoFile();
					} else {
						noFileTip.setVisibility(View.VISIBLE);
						noFileTip.setText(R.string.Setting_wannotsupport);
					}
				} else {
					showVideoFile();
				}
			}
		});

		photoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPhoto();
				if (devInfo != null) {
					if (devInfo.getNetType() == 1) {
						showPhotoFile();
					} else {
						noFileTip.setText(R.string.Setting_wannotsupport);
					}

				} else {
					showPhotoFile();
				}
			}
		});

		localBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLocal();
				showLocalFile();
			}
		});

		fileLv.setMenuCreator(creatorSD);
		fileLv.setOnScrollListener(this);
		// Row clicks act only in the local view. A JPG or jpg name opens an image viewer and a mov
		// or MOV name opens a video player. Other suffixes do nothing.
		fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (viewIndex == 2) {
					// 打开本地文件
					String name = localFileList.get(position).getFileName();
					if (name != null) {
						if (name.endsWith("JPG") || name.endsWith("jpg")) {
							// system gallery
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileUtil.root + name)), "image/*");
							startActivity(intent);

						} else if (name.endsWith("mov") || name.endsWith("MOV")) {
							// system player
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileUtil.root + name)), "video/*");
							startActivity(intent);
						}
					}
				}
			}

		});
		// Menu index 0 is the first item of the current creator: delete in the local view
		// (creatorLocal has only delete) but download in the SD views. Index 1 exists only in
		// creatorSD and deletes the device file.
		fileLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					if (viewIndex == 2) {
						// The size is read before the file is deleted, because deleteFile matches
						// it against device entries to clear their downloaded mark.
						File f = new File(FileUtil.root + localFileList.get(position).getFileName());
						deleteFile(position, null, f, f.length());

					} else {
						downloadFile(position);
					}

					break;
				case 1:
					if (viewIndex == 0) {
						deleteFile(position, videoFileList.get(position), null, 0);
					} else if (viewIndex == 1) {
						deleteFile(position, photoFileList.get(position), null, 0);
					}
				}
				return false;
			}
		});
	}

	private void getFile() {
		Log.e("File", devInfo.getDevId() + "==" + devInfo.getHkid());
		// getLanSysInfo returns a ';'-separated key=value string that getIp reads for "ip". The
		// page read that follows uses currPage and pageSize.
		getIp(ons.getLanSysInfo(201, devInfo.getDevId()));
		ons.doLanReadSdData(devInfo.getHkid(), currPage, pageSize);
	}

	private void showVideoFile() {

		// viewIndex is set before the list swap so that parseSdFiles and the menu handlers address
		// the video list. If no adapter exists yet, nothing is bound until createList builds one.
		viewIndex = 0;
		if (videoFileList.size() == 0) {
			noFileTip.setText(R.string.File_novideo);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.list = videoFileList;
			// Only the video view turns the adapter's lock mode on, matching
			// LockFileOnlickListener indexing videoFileList.
			adapter.setisLockFile(true);
			adapter.setLocal(false);
			fileLv.setMenuCreator(creatorSD);
			fileLv.setAdapter(adapter);
		}

	}

	private void showPhotoFile() {
		viewIndex = 1;
		if (photoFileList.size() == 0) {
			noFileTip.setText(R.string.File_nophoto);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.list = photoFileList;
			adapter.setisLockFile(false);
			adapter.setLocal(false);
			fileLv.setMenuCreator(creatorSD);
			fileLv.setAdapter(adapter);
		}
	}

	private void showLocalFile() {
		// Rescans the backup folder into localFileList before choosing it, so the view reflects
		// files added or removed since the last visit.
		getLocalFile();
		viewIndex = 2;
		if (localFileList.size() == 0) {
			noFileTip.setText(R.string.File_nobackup);
			noFileTip.setVisibility(View.VISIBLE);
		} else {
			noFileTip.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.list = localFileList;
			adapter.setisLockFile(false);
			adapter.setLocal(true);
			fileLv.setMenuCreator(creatorLocal);
			fileLv.setAdapter(adapter);
		} else {
			adapter = new xSdFileListAdapter(this, localFileList, null);
			fileLv.setMenuCreator(creatorLocal);
			fileLv.setAdapter(adapter);
		}

	}

	/**
	 * Exactly one of fileInfo (a device file) and file (a local backup) is given. langth is the
	 * local file's byte size and is used only in the local branch.
	 */
	private void deleteFile(final int position, final FileInfo fileInfo, final java.io.File file, final long langth) {
		String fileName;
		if (fileInfo == null) {
			fileName = file.getName();
		} else {
			fileName = fileInfo.getFileName();
		}
		String nameText = getResources().getString(R.string.File_delete_sure);
		DelFileDialog = new AlertDialog.Builder(this).setMessage(String.format(nameText, fileName))
				.setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (fileInfo == null) { // 删除本地文件
							if (delLocalFile(file)) {

								// Downloaded state is tied to byte size, not name. A local clip of
								// 2048 bytes clears the mark on the first video entry whose
								// fileLangth is "2048" and whose flag removal succeeds. Names not
								// ending in lowercase mov search the photo list.
								if (file.getName().endsWith("mov")) {
									for (FileInfo f : videoFileList) {
										if (f.getFileLangth().equals(String.valueOf(langth))) {
											if (deleteFileFlag(f.getFileLangth())) {
												f.setDownload(false);
												break;
											}
										}
									}
								} else {
									for (FileInfo f : photoFileList) {
										if (f.getFileLangth().equals(String.valueOf(langth))) {
											if (deleteFileFlag(f.getFileLangth())) {
												f.setDownload(false);
												break;
											}
										}
									}
								}

								// Removal by position happens only after the disk delete
								// succeeded. In the local view localFileList is the adapter's
								// list, so the row disappears.
								localFileList.remove(position);
								adapter.notifyDataSetChanged();
							}
						} else { // 删除sd卡文件
							// Locked device files are refused with a toast and no command is sent.
							if (fileInfo.isLock()) {
								xToast.makeText(MainFileActivity.this, R.string.File_delete_fail).show();
							} else {
								deleteSDFile(position, fileInfo);
							}
						}
					}
				}).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		if (!DelFileDialog.isShowing()) {
			DelFileDialog.show();
		}

	}

	/**
	 * 根据文件大小判断是否已下载
	 */
	private boolean isFileExist(String size) {
		// Downloads are recorded in fileTime keyed by the file's size string, so any device file
		// with the same size counts as downloaded.
		return fileTime.Get(size);
	}

	/**
	 * 判断文件是否存在
	 */
	private boolean isFileExist_(File[] files, String name) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 删除SD卡文件
	 */
	private void deleteSDFile(int position, FileInfo file) {
		// The name passed is rewritten by setLockFileName to match the current lock state. Command
		// 0 requests deletion, and a return of -1 counts as failure. Otherwise the row is removed
		// from adapter.list, which is the list being shown.
		String name = setLockFileName(file);
		int ret;
		if (devInfo.getNetType() == 1) {
			ret = ons.doLanDeleteSdFile(devInfo.getHkid(), 0, name);
		} else {
			ret = ons.doWanDeleteSdFile(devInfo.getDevId(), 0, name);
		}
		if (ret != -1) {
			adapter.list.remove(position);
			adapter.notifyDataSetChanged();
			xToast.makeText(this, R.string.File_delete_success).show();

		} else {
			xToast.makeText(this, R.string.App_setting_fail).show();
		}
	}

	/**
	 * 删除本地文件
	 */
	private boolean delLocalFile(java.io.File f) {
		boolean delFileFlag = false;

		if (f.delete()) {
			return true;
		}
		return delFileFlag;
	}

	private void parseSdFiles(List<String> sdfile) {

		// 对获得的sdfile 数据进行封装，方便调用
		for (int i = 0; i < sdfile.size(); i++) {

			try {
				FileInfo fileInfo = new FileInfo();
				// A record looks like "name=a.mov;size=2048;time=t;flag=10". This gives a locked
				// entry of 2048 bytes with a readable size from convertFileSize.
				String[] info = sdfile.get(i).split(";");
				for (int j = 0; j < info.length; j++) {

					// A pair without '=' or a non-numeric size throws. The catch below then drops
					// the whole record, not just that pair, and so does a record with no name.
					String key = info[j].split("=")[0];
					String value = info[j].split("=")[1];
					if (key.equals("name")) {

						fileInfo.setFileName(value);
					}
					if (key.equals("size")) {
						fileInfo.setFileSize(FileUtil.convertFileSize(Long.parseLong(value)));
						fileInfo.setFileLangth(value);
					}
					if (key.equals("time")) {

						fileInfo.setTime(value);
					}
					if (key.equals("flag")) {

						if (value.equals("10")) { // lock
							fileInfo.setLock(true);
						} else {
							fileInfo.setLock(false);
						}
					}
				}

				if (isFileExist(fileInfo.getFileLangth())) {
					fileInfo.setDownload(true);
				}

				// Only the lowercase ".mov" suffix makes an entry a video. Every other name goes
				// to the photo list.
				if (fileInfo.getFileName().endsWith("mov")) {
					videoFileList.add(fileInfo);
				} else {
					photoFileList.add(fileInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Both lists are filled whatever the view, but only the video or photo view is redrawn. In
		// the local view, parsing leaves the screen unchanged.
		if (viewIndex == 0) {

			createList(videoFileList);

			if (videoFileList.size() == 0) {
				noFileTip.setText(R.string.File_novideo);
				noFileTip.setVisibility(View.VISIBLE);
			} else {
				noFileTip.setVisibility(View.GONE);
			}

		} else if (viewIndex == 1) {

			if (photoFileList.size() == 0) {
				noFileTip.setText(R.string.File_nophoto);
				noFileTip.setVisibility(View.VISIBLE);
			} else {
				noFileTip.setVisibility(View.GONE);
			}
			createList(photoFileList);
		}
	}

	/**
	 * Lock toggling is wired only into the adapter built by createList with setisLockFile(true),
	 * so the tag position indexes videoFileList. Command 10 locks and 11 unlocks, which matches
	 * flag "10" meaning locked in parseSdFiles. The name sent is built from the state before the toggle.
	 */
	class LockFileOnlickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			if (videoFileList.get(position).isLock()) {
				if (devInfo.getNetType() == 1) {
					ons.doLanDeleteSdFile(devInfo.getHkid(), 11, setLockFileName(videoFileList.get(position)));
				} else {
					ons.doWanDeleteSdFile(devInfo.getDevId(), 11, setLockFileName(videoFileList.get(position)));
				}

				// The local lock state flips whatever the device command returns.
				adapter.list.get(position).setLock(false);
			} else {
				if (devInfo.getNetType() == 1) {
					ons.doLanDeleteSdFile(devInfo.getHkid(), 10, setLockFileName(videoFileList.get(position)));
				} else {
					ons.doWanDeleteSdFile(devInfo.getDevId(), 10, setLockFileName(videoFileList.get(position)));
				}

				adapter.list.get(position).setLock(true);
			}
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * listCount is the size of the list passed in, the rows shown, and onScrollStateChanged
	 * compares it with the last visible position. count keeps only the most recent size.
	 */
	private void createList(List<FileInfo> files) {
		listCount = files.size();
		count = files.size();
		// Closes the loading dialog opened in onCreate.
		dialog.dismiss();
		if (adapter == null) {
			// Only an adapter created here gets the lock click listener.
			adapter = new xSdFileListAdapter(this, files, new LockFileOnlickListener());
			adapter.setisLockFile(true);
			fileLv.setAdapter(adapter);
		} else {
			try {

				// The adapter now holds the same list object as videoFileList or photoFileList, so
				// removing from adapter.list also removes from that list.
				adapter.list = files;
				adapter.notifyDataSetChanged();
				Log.v("DevList", "notifyDataSetChanged..." + adapter.list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void refresh() {
		filedata.clear();
		if (count == pageSize) {
		}
		// Each end-of-list scroll asks for the next page. onRefresh resets currPage to 1. netType
		// 2 uses the WAN call with devId, and any other type uses the LAN call with hkid.
		currPage = currPage + 1;
		if (devInfo.getNetType() == 2) {
			ons.doWanSDReadData(devInfo.getDevId(), currPage, pageSize);
		} else {
			ons.doLanReadSdData(devInfo.getHkid(), currPage, pageSize);
		}
	}

	/**
	 * Back returns devInfo through goBack. Every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;

		default:
			supRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		return supRetVal;
	}

	/**
	 * Returns devInfo to the caller with result code 1 before finishing.
	 */
	public void goBack(View v) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		setResult(1, intent);
		finish();

	}

	/**
	 * 在UI线程中解析文件数据并刷新列表
	 * 
	 */
	private class updateListView implements Runnable {

		/**
		 * A reference to filedata itself, not a copy, so the records must not be cleared before
		 * run has parsed them.
		 */
		List<String> sdfile;

		public updateListView(List<String> sdfile) {
			this.sdfile = sdfile;
		}

		@Override
		public void run() {

			parseSdFiles(sdfile);

		}
	}

	// Handler 用于延迟结束下拉刷新状态
	private Handler mHandler = new Handler() {
		// what 0 stops the pull-to-refresh spinner. It is sent at once when a batch ends and with
		// a delay from onRefresh.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSwipeLayout.setRefreshing(false);
				break;

			default:
				break;
			}
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode,
			int mTime) {

	}

	/**
	 * Only callbacks whose devid is "304" are treated as SD file-list records. hkid 0 means the
	 * device reported no (more) files and ends the load, hkid above 0 carries one record in
	 * devType, and hkid 1 ends the batch, so parsing runs only once that last record has arrived.
	 */
	@Override
	public void OnCallbackFunForLanDate(final String devid, String devType, final int hkid, int channal, int stats,
			String audioType) {
		// UI work here is posted with runOnUiThread. An empty result with no videos shows the
		// novideo tip and closes the loading dialog.
		if (hkid == 0 && devid.equals("304")) {
			isLoadingFile = false;
			if (videoFileList.size() == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						noFileTip.setText(R.string.File_novideo);
						noFileTip.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
				});
			}
		}
		if (devid.equals("304") && hkid > 0) {
			if (filedata != null) {

				filedata.add(devType);

			}
			// Clearing isLoadingFile here lets the next end-of-list scroll request another page.
			if (hkid == 1) {

				isLoadingFile = false;
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new updateListView(filedata));
			}
		}

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

	}

	private void getIp(String info) {
		System.out.println(info);
		// For "ip=X;mode=Y" the loop sets ip to X. A string with no ';' is ignored, and every
		// entry must contain '=' for substring to work.
		String[] data = info.split(";");

		if (data.length > 1) {
			for (int i = 0; i < data.length; i++) {
				String key = data[i].substring(0, data[i].indexOf("="));
				String value = data[i].substring(data[i].indexOf("=") + 1, data[i].length());
				if (key.equals("ip")) {
					ip = value;
				}
			}
		}

	}

	private void downloadFile(int position) {
		String path = "";
		List<FileInfo> list = new ArrayList<FileInfo>();
		if (viewIndex == 0) {
			list = videoFileList;
			// The URL points at the device's VIDEO folder (PHOTO below) and uses the lock-adjusted
			// name, since the stored name depends on lock state.
			path = "http://" + ip + "/VIDEO/" + setLockFileName(list.get(position));
		} else if (viewIndex == 1) {
			list = photoFileList;
			path = "http://" + ip + "/PHOTO/" + setLockFileName(list.get(position));
		}
		String name = list.get(position).getFileName();

		System.out.println(path);

		int number = 0;// 同名文件出现次数

		// A size already recorded in fileTime is treated as downloaded and no dialog opens.
		if (fileTime.Get(list.get(position).getFileLangth())) {
			xToast.makeText(this, R.string.File_exist).show();
		} else {// 下载文件

			String newName = name;
			// Counts backups whose names contain the part before the first dot. With "a.mov" and
			// "a(1).mov" stored, number is 2 and the new copy is saved as "a(2).mov".
			for (int i = 0; i < localFileList.size(); i++) {
				if (localFileList.get(i).getFileName().indexOf(name.substring(0, name.indexOf("."))) != -1) {
					number++;
				}
			}

			if (number > 0) {
				newName = name.replace(".", "(" + number + ").");
			}
			// The dialog gets the adapter, row position, fileTime and size string along with the
			// URL and local name.
			Dialog dialog = new xDownloadDialog(this, R.style.MyDialog, path, newName, adapter, position, fileTime,
					list.get(position).getFileLangth());
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

	private String setLockFileName(FileInfo fileInfo) {
		System.out.println("isLock=" + fileInfo.isLock());
		String name = null;
		if (fileInfo.isLock()) {
			System.out.println(fileInfo.getFileName());
			// A locked file's name has every 'V' turned into 'Z', and an unlocked one every 'Z'
			// into 'V'. "V001.mov" becomes "Z001.mov" when locked.
			name = fileInfo.getFileName().replace("V", "Z");
		} else {
			name = fileInfo.getFileName().replace("Z", "V");
		}
		System.out.println(name);
		return name;
	}

	/**
	 * Item order fixes the indexes used in onMenuItemClick: download is 0 and delete is 1. Both
	 * items are 80 dp wide.
	 */
	SwipeMenuCreator creatorSD = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create download item
			SwipeMenuItem downloadItem = new SwipeMenuItem(getApplicationContext());
			downloadItem.setBackground(R.drawable.menu_file_download);
			downloadItem.setWidth(DensityUtil.dip2px(MainFileActivity.this, 80));
			downloadItem.setTitle(R.string.File_download);
			downloadItem.setTitleSize(18);
			downloadItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(downloadItem);

			SwipeMenuItem deleteItem1 = new SwipeMenuItem(getApplicationContext());
			deleteItem1.setBackground(R.drawable.menu_file_delete);
			deleteItem1.setWidth(DensityUtil.dip2px(MainFileActivity.this, 80));
			deleteItem1.setTitle(R.string.File_delete);
			deleteItem1.setTitleSize(18);
			deleteItem1.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem1);

		}

	};

	/**
	 * One item only, so delete arrives as index 0 in the local view.
	 */
	SwipeMenuCreator creatorLocal = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {

			SwipeMenuItem deleteItem1 = new SwipeMenuItem(getApplicationContext());
			deleteItem1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem1.setWidth(DensityUtil.dip2px(MainFileActivity.this, 80));
			deleteItem1.setTitle(R.string.File_delete);
			deleteItem1.setTitleSize(18);
			deleteItem1.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem1);

		}

	};

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {

	}

	@Override
	public void CallbackFunForCmdRecData(int value) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// With first visible row 90, 10 rows visible and listCount 100, lastItem becomes 100, and
		// the end-of-list check passes.
		lastItem = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loads only once scrolling stops at the last row. isLoadingFile prevents a second request
		// before the batch-ending callback clears it.
		if (lastItem == listCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoadingFile) {
				isLoadingFile = true;
				refresh();
			}
		}
	}

	@Override
	protected void onResume() {
		// Rescans the local view on return, for example after a download dialog has saved a file.
		if (viewIndex == 2)
			showLocalFile();
		super.onResume();

	}

	/**
	 * For LAN, message 0 stops the spinner after 5000 ms once a reload starts, or after 500 ms if
	 * a load is already running. A reload reads from the first page and fills both SD lists, so
	 * both are cleared first.
	 */
	@Override
	public void onRefresh() {

		// The local view rescans the disk at once, so the spinner stops immediately.
		if (viewIndex == 2) {
			localFileList.clear();
			showLocalFile();
			mSwipeLayout.setRefreshing(false);
		} else {
			if (devInfo != null) {
				if (devInfo.getNetType() == 1) {
					// A refresh started while a load is running only stops the spinner. Lists and
					// the page number are left untouched.
					if (!isLoadingFile) {
						isLoadingFile = true;
						mHandler.sendEmptyMessageDelayed(0, 5000);
						if (adapter != null) {
							videoFileList.clear();
							photoFileList.clear();
							adapter.notifyDataSetChanged();
						}
						filedata.clear();
						currPage = 1;
						getFile();

					} else {
						mHandler.sendEmptyMessageDelayed(0, 500);
					}
				} else {
					// Non-LAN devices have no reload here, and only the spinner is stopped.
					mHandler.sendEmptyMessageDelayed(0, 500);
				}

			} else {
				mSwipeLayout.setRefreshing(false);
			}
		}

	}

}
