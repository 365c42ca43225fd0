/*
 * Shows and changes a camera device's settings: it fills switches and labels from the Result
 * passed in, sends "key=value;" commands to the device, and applies the device's replies. onCreate
 * makes this activity the OnlineService callback, builds the view from cmdResult, then getData
 * reads storage and network info and sends command 1117. Commands built with getCmd go over LAN by
 * hkid when the net type is 1 and over WAN by device id otherwise, through the shared key and
 * value fields. Replies arrive on OnCallbackFunForLanDate and are applied on the UI thread. goBack
 * sends any resume commands and returns devInfo and cmdResult with result code 1.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.main.base.BaseAppSettingActivity;
import com.obvario.com.ui.xToast;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IVideoDataCallCack so OnlineService can deliver device replies here; only the LAN
 * data callback has a body.
 */
public class MainAppSettingActivity extends BaseAppSettingActivity implements IVideoDataCallCack {
	/**
	 * Set to the newest instance in onCreate and not cleared anywhere in this class, so it still
	 * points at the activity after goBack finishes it.
	 */
	public static MainAppSettingActivity instance = null;
	private DevInfo devInfo;
	// 传递过来的设备设置信息
	private Result cmdResult;

	/**
	 * OnlineService singleton; replies reach this screen only because onCreate registers the
	 * activity as its callback target.
	 */
	private OnlineService ons;
	// 当前时间和Wi-Fi Ssid显示状态
	// true : 为显示 false ： 为不显示
	private boolean isShowTime = false;
	/**
	 * Inverted relative to the device flag: getIsShowSsid 1 means hidden and sets this to false,
	 * while 0 sets it true.
	 */
	private boolean isShowSsid = false;

	// 仅仅用于传递给cmd
	private String[] key;
	/**
	 * Parallel arrays shared by every sender; each handler overwrites both right before calling
	 * getCmd, which needs value to be at least as long as key.
	 */
	private String[] value;
	/**
	 * Filled from the 201 info under key "s" in getData and under key "mac" in restore, then
	 * passed with request 202.
	 */
	private String mac;
	// 用于滑动开关
	private boolean isAudio = false;
	/**
	 * Set by a 1111 reply of 1; goBack then sends 1111 value 1 to restart recording while mode is
	 * 1.
	 */
	private boolean isRecord = false;
	/**
	 * Set when a 1121 reply reports 21; the reply handler moves the device to 20 and goBack sends
	 * 21 back.
	 */
	private boolean isDetect = false;
	/**
	 * Only 1 or 21 are assigned, by the 1121 reply; the recording resume in goBack runs only while
	 * it is 1.
	 */
	private int mode = 1;
	// 标记当前是否有SD存储卡, 0 表示没有
	private int isHaveSd = 1;
	// 仅仅用于当前版本
	private String[] verHead;
	// 仅仅用于当前版本
	private String[] verStart;

	/**
	 * Pairs from the 202 info, read by moneryInfo as size and leftsize; put overwrites, so a
	 * refresh replaces values but keeps keys the new reply omits.
	 */
	private Map<String, Object> rawData = new HashMap<String, Object>();

	// 上次收到 1125 / 1126 回调的时间, 用于忽略一秒内的重复回调
	private long isReceiveCallBack_1125 = 0;
	private long isReceiveCallBack_1126 = 0;

	/**
	 * Empty until the 201 info has an ip entry; the Wi-Fi password and SSID actions compare it
	 * with a fixed address and otherwise show the not-supported toast.
	 */
	private String ip = "";
	/**
	 * Set only in restore from the 201 info; update formats it into its confirmation text.
	 */
	private String ver = "";

	/**
	 * Each confirmation dialog is built on first use and then reused; restoreReboot replaces
	 * restoreDialog with its own dialog.
	 */
	private Dialog formatDialog = null;
	private Dialog updateDialog = null;
	private Dialog restoreDialog = null;
	private Dialog showssidDialog = null;

	// Handler
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 0 ends a firmware update (posted 10 s after a 1126 reply of 1) and leaves
			// through goBack; 1 is the 20 s update timeout that only hides the progress dialog; 2
			// and 3 are the success and failure toasts posted 500 ms after a send.
			switch (msg.what) {
			case 0:
				settingDialog.dismiss();
				xToast.makeText(MainAppSettingActivity.this, R.string.Setting_update_success_reboot).show();
				goBack(null);
				break;
			case 1:
				settingDialog.dismiss();
				break;
			case 2:
				xToast.makeText(MainAppSettingActivity.this, R.string.App_setting_success).show();
				break;
			case 3:
				xToast.makeText(MainAppSettingActivity.this, R.string.App_setting_fail).show();
				break;
			default:
				break;
			}
		}

	};
	
	
	/**
	 * 初始化 Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ons = OnlineService.getInstance();
		// Registration comes before any request is sent, so replies to getData's requests can
		// reach OnCallbackFunForLanDate.
		ons.setCallBackData(this);
		// 初始化var
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		// Both extras must be present: initView and getData dereference cmdResult and devInfo
		// without null checks.
		cmdResult = (Result) getIntent().getSerializableExtra("result");
		verHead = new String[] { "", "PV-AC20HDWI-ver2.", "PV-CHG20i-ver2.", "PV-AC20uni-ver2.", "PV-500L4W-ver2.",
				"PV-FM20HDWI-ver2.", "PV-PB20i-ver2.", "PV-UC10i-ver2.", "", "", "", "PV-1000." };
		verStart = new String[] { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };

		initView();
		// 传递数据发送指令
		getData();
		// Net type 2 triggers a LAN refresh; if the device then appears in the LAN callback, its
		// net type becomes 1 with the reported hkid.
		if (devInfo.getNetType() == 2) {
			ons.refreshLanEX();
		}
	}

	/**
	 * 为界面中的控件初始化数据
	 */
	private void initView() {
		// Each switch image and its flag are set from cmdResult, so the screen opens in the state
		// the previous screen passed in.
		if (cmdResult.getIsShowOsd() == 0) {
			isShowTime = false;
			timeSwitch.setBackgroundResource(R.drawable.swich_off);
		} else {
			isShowTime = true;
			timeSwitch.setBackgroundResource(R.drawable.swich_on);
		}
		if (cmdResult.getIsShowSsid() == 1) {
			isShowSsid = false;
			ssidSwitch.setBackgroundResource(R.drawable.swich_off);
		} else {
			isShowSsid = true;
			ssidSwitch.setBackgroundResource(R.drawable.swich_on);
		}
		if (cmdResult.getIsMic() == 0) {
			micSwitch.setBackgroundResource(R.drawable.swich_off);
			isAudio = false;
		} else {
			micSwitch.setBackgroundResource(R.drawable.swich_on);
			isAudio = true;
		}
		isHaveSd = cmdResult.getIsHaveSd();
		// 分辨率和帧率, 帧率为25时取第一项
		resolutionText.setText(resolution[cmdResult.getResolution()]);
		// Any fps other than 25, for example 30, shows hsFps[1].
		fpsText.setText(cmdResult.getFps() == 25 ? hsFps[0] : hsFps[1]);
		
		// 版本号以4开头时分辨率固定为1080P, 不可修改
		if (String.valueOf(cmdResult.getVer()).startsWith("4")) {
			TextView v = (TextView) findViewById(R.id.resolution_text);
			v.setTextColor(getResources().getColor(R.color.grgray));
			v.setText("1080P");
			TextView v1 = (TextView) findViewById(R.id.resolution_tv);
			v1.setTextColor(getResources().getColor(R.color.grgray));
			findViewById(R.id.resolution_lv).setClickable(false);
		}
	}
	
	/**
	 * 获取数据并处理，包括存储信息、MAC和IP地址
	 */
	private void getData() {
		
		String id = getResources().getString(R.string.DeviceManager_currentdevice);
		idText.setText(String.format(id, devInfo.getDevId()));
		
		// If any step throws, the catch skips everything after it, including the 1117 request. An
		// entry without '=' is passed over, as substring(0, -1) would throw.
		try
		{
			// 存储信息
			String[] data = ons.getLanSysInfo(202, devInfo.getDevId()).split(";");
			// A reply holding a single entry with no ';' gives length 1 and is not parsed at all.
			if (data.length > 1) {
				for (int i = 0; i < data.length; i++) {
					if (data[i].indexOf("=") < 0) {
						continue;
					}
					String key = data[i].substring(0, data[i].indexOf("="));
					String value = data[i].substring(data[i].indexOf("=") + 1, data[i].length());
					rawData.put(key, value);
				}
			}

			// IP地址
			data = ons.getLanSysInfo(201, devInfo.getDevId()).split(";");
			// Of these pairs only the keys "s" and "ip" are kept, in mac and ip; the rest are
			// dropped.
			if (data.length > 1) {
				if ((data.length > 0) || (data != null)) {
					for (int i = 0; i < data.length; i++) {
						if (data[i].indexOf("=") < 0) {
							continue;
						}
						String key = data[i].substring(0, data[i].indexOf("="));
						String value = data[i].substring(data[i].indexOf("=") + 1, data[i].length());
						if (key.equals("s")) {
							mac = value;
						}
						if (key.equals("ip")) {
							ip = value;
						}
					}
				}
			}

			// The request goes out as "cmd=1117;".
			key = new String[] { "cmd" };
			value = new String[] { "1117" };
			if (devInfo.getNetType() == 1) {
				ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
			} else {
				ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
			}
		}
		catch (Exception e)
		{
			// 忽略异常
		}
		
	}

	/**
	 * Builds "key=value;" for each index in order, e.g. {"cmd","value"} with {"1112","0"} gives
	 * "cmd=1112;value=0;", printing the growing buffer after each pair.
	 */
	private String getCmd(String[] key, String[] value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < key.length; i++) {
			sb.append(key[i] + "=" + value[i] + ";");
			System.out.println(sb.toString());
		}
		return sb.toString();
	}
	
	/**
	 * 同步时间
	 * 
	 * @param v
	 */
	public void settingSyncTime(View v) {
		// Time sync is offered only to LAN devices, since syncTime addresses the device by hkid.
		if (devInfo.getNetType() == 1) {
			showTimeWheel();
		} else {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
		}

	}
	
	/**
	 * 设备与手机同步时间
	 * 
	 * @param time
	 */
	private void syncTime(String time) {
		System.out.println("syncTime hkid=" + devInfo.getHkid());
		// -1 is the failure value; anything else queues the success toast half a second later.
		int tmp = ons.syncTime(devInfo.getHkid(), time);
		if (tmp != -1) {
			mHandler.sendEmptyMessageDelayed(2, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(3, 500);
		}
	}

	/**
	 * 设备OSD
	 * 
	 * @param v
	 */
	public void settingOsd(View v) {
		// The flag, switch image and cmdResult flip before sending, and the send result only picks
		// the toast; with the time shown it sends "cmd=1112;value=0;".
		key = new String[] { "cmd", "value" };
		if (isShowTime) {
			// isShowTime置为false
			value = new String[] { "1112", "0" };
			// 并且界面上对应的time标签灰色显示
			isShowTime = false;
			timeSwitch.setBackgroundResource(R.drawable.swich_off);
			cmdResult.setIsShowOsd(0);
		} else {
			value = new String[] { "1112", "1" };
			// 否则就反之
			isShowTime = true;
			timeSwitch.setBackgroundResource(R.drawable.swich_on);
			cmdResult.setIsShowOsd(1);

		}
		int result;
		if (devInfo.getNetType() == 1) {
			result = ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
		} else {
			result = ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
		}
		if (result != -1) {
			mHandler.sendEmptyMessageDelayed(2, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(3, 500);
		}

	}

	/**
	 * 麦克风
	 * 
	 * @param v
	 */
	public void settingMic(View v) {
		// Same pattern as settingOsd with command 1122; here the switch is looked up by id.
		key = new String[] { "cmd", "value" };
		if (isAudio) {
			value = new String[] { "1122", "0" };
			isAudio = false;
			findViewById(R.id.mic_switch).setBackgroundResource(R.drawable.swich_off);
			cmdResult.setIsMic(0);
		} else {
			value = new String[] { "1122", "1" };
			isAudio = true;
			findViewById(R.id.mic_switch).setBackgroundResource(R.drawable.swich_on);
			cmdResult.setIsMic(1);
		}

		int result;
		if (devInfo.getNetType() == 1) {
			result = ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
		} else {
			result = ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
		}
		if (result != -1) {
			mHandler.sendEmptyMessageDelayed(2, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(3, 500);
		}

	}

	/**
	 * 帧率
	 * 
	 * @param v
	 */
	public void goFps(View v) {
		// The picker gets function "fps", the options and the current label. It is started with
		// RESOLURION_CODE like goResolution, so onActivityResult tells the two apart only by the
		// result code the picker returns.
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "fps");
		mBundle.putStringArray("info", hsFps);
		mBundle.putString("name", fpsText.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, RESOLURION_CODE);
	}

	/**
	 * 跳转 ViewOfSettingSelect 选择分辨率
	 * 
	 * @param v
	 */
	public void goResolution(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "resolution");
		mBundle.putStringArray("info", resolution);
		mBundle.putString("name", resolutionText.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, RESOLURION_CODE);
	}

	
	// 设置录音大小的方法
	
	public void settingRecordSize(View v) {

	}

	/**
	 * 帧率
	 * 
	 * @param v
	 */
	public void settingFps(View v) {

	}

	/**
	 * 打开设备的隐私模式 使wifi不可被其他设备扫描
	 * 
	 * @param v
	 */
	public void showSsid(View v) {

		// WIFI模式
		if (devInfo.getNetType() == 1) {
			// 默认设备IP为192.168.100.2
			if (ip.equals("192.168.100.2")) {
				// Only a LAN device at the fixed address gets the SSID dialog; every other case
				// shows the not-supported toast and returns.
				showSSidDialog();
			} else {
				xToast.makeText(this, R.string.Setting_wannotsupport).show();
				return;
			}
		} else {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
			return;
		}

	}

	/**
	 * 设置wifi密码
	 * 
	 * @param v
	 */
	public void settingWifiPwf(View v) {

		// WIFI模式
		if (devInfo.getNetType() == 1) {
			// 默认设备IP为192.168.100.2
			if (ip.equals("192.168.100.2")) {
				// Passes devInfo plus the ssid extra this activity itself received on to the
				// password screen.
				Intent i = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devInfo);
				i.putExtra("title", getResources().getString(R.string.Setting_wifi_password));
				i.putExtra("ssid", getIntent().getStringExtra("ssid"));
				i.putExtras(mBundle);
				i.setClass(this, MainSettingWifiPwdActivity.class);
				startActivity(i);
			} else {
				xToast.makeText(this, R.string.Setting_wannotsupport).show();
				return;
			}
		} else {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
			return;
		}

	}

	/**
	 * 设置wifi显示或隐藏
	 */
	public void showSSidDialog() {
		// The dialog is built once, so its listener reads isShowSsid at click time, not at build
		// time.
		if (showssidDialog == null) {
			showssidDialog = new AlertDialog.Builder(this).setTitle(R.string.wifi_ssid_success_title)
					.setMessage(getResources().getString(R.string.wifi_ssid_success))
					.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							key = new String[] { "cmd", "value" };
							// A true isShowSsid means the SSID is visible, so it sends 1118 value
							// 1 to hide it, and cmdResult stores the device's inverted flag.
							if (isShowSsid) {
								value = new String[] { "1118", "1" };
								isShowSsid = false;
								ssidSwitch.setBackgroundResource(R.drawable.swich_off);
								cmdResult.setIsShowSsid(1);
							} else {
								value = new String[] { "1118", "0" };
								isShowSsid = true;
								ssidSwitch.setBackgroundResource(R.drawable.swich_on);
								cmdResult.setIsShowSsid(0);
							}
							int result;
							if (devInfo.getNetType() == 1) {
								result = ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
							} else {
								result = ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
							}
							if (result != -1) {
								mHandler.sendEmptyMessageDelayed(2, 500);
								// Success leaves the screen through goBack, which resumes what
								// was suspended on entry and returns the result.
								goBack(null);
							} else {
								mHandler.sendEmptyMessageDelayed(3, 500);
							}
						}
					}).setNegativeButton(getResources().getString(R.string.App_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}
		if (!showssidDialog.isShowing()) {
			showssidDialog.show();
		}
	}
	
	
	/**
	 * 格式化SD卡
	 * 
	 * @param v
	 */
	public void formatSdcard(View v) {
		// isHaveSd 0 blocks formatting; it starts from cmdResult and a 1120 reply can change it.
		if (isHaveSd == 0) {
			xToast.makeText(this, R.string.Video_havesd).show();
			return;
		}
		// WIFI模式
		if (devInfo.getNetType() == 1) {
			if (formatDialog == null) {
				formatDialog = new AlertDialog.Builder(MainAppSettingActivity.this)
						.setMessage(getResources().getString(R.string.Setting_card_format_sure))
						.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The progress dialog stays up until a 1125 reply dismisses it; no
								// timeout is set here.
								settingDialog.show();
								if (devInfo.getNetType() == 1) {
									ons.doLanFormatSD(devInfo.getHkid());
								} else {
									ons.doWanFormatSD(devInfo.getDevId());
								}
							}
						}).setNegativeButton(getResources().getString(R.string.App_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
			}
			if (!formatDialog.isShowing()) {
				formatDialog.show();
			}
		} else {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
		}
	}

	/**
	 * 显示设备存储卡信息
	 * 
	 * @param v
	 */
	public void moneryInfo(View v) {
		// An extra is null when the 202 reply had no size or leftsize entry.
		Intent i = new Intent();
		i.putExtra("total", (String) rawData.get("size"));
		i.putExtra("free", (String) rawData.get("leftsize"));
		i.setClass(this, MainAppSettingInfoActivity.class);
		startActivity(i);
	}

	/**
	 * 固件升级
	 * 
	 * @param v
	 */
	public void update(View v) {
		// Net type 2 is rejected here, and the 106 request below is sent only for net type 1, so
		// other types get the dialog with no action on OK.
		if (devInfo.getNetType() == 2) {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
			return;
		}
		// Unlike formatSdcard, any value other than 1 counts as no card.
		if (isHaveSd != 1) {
			xToast.makeText(this, R.string.Video_havesd).show();
			return;
		}
		String verText = getResources().getString(R.string.Setting_update_sure);

		if (updateDialog == null) {
			// The text uses ver as it stands when the dialog is first built; a later change to ver
			// in restore does not reach this message.
			updateDialog = new AlertDialog.Builder(MainAppSettingActivity.this).setMessage(String.format(verText, ver))
					.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (devInfo.getNetType() == 1) {
								// Request 106 with no argument starts the upgrade; on success the
								// progress dialog shows and message 1 hides it after 20 s, while
								// the 1126 reply reports success or a missing file.
								int tmp = ons.setLanSysInfo(devInfo.getHkid(), 106, null);
								if (tmp != -1) {
									settingDialog.show();
									mHandler.sendEmptyMessageDelayed(1, 20000);
								}
							}
						}
					})
					.setNegativeButton(getResources().getString(R.string.App_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	/**
	 * 弹出出厂设置对话框的方法
	 */
	private void restoreReboot() {
		// Assigning this to restoreDialog means a later restore() finds it set and shows this
		// reboot notice again instead of the confirmation; its OK leaves through goBack.
		restoreDialog = new AlertDialog.Builder(MainAppSettingActivity.this)
				.setMessage(getResources().getString(R.string.Setting_restore_success_reboot))
				.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goBack(null);
					}
				}).create();
		if (!restoreDialog.isShowing()) {
			restoreDialog.show();
		}
	}

	public void restore(View v) {
		if (devInfo.getNetType() == 2) {
			xToast.makeText(this, R.string.Setting_wannotsupport).show();
			return;
		}
		if (restoreDialog == null) {
			restoreDialog = new AlertDialog.Builder(MainAppSettingActivity.this)
					.setMessage(getResources().getString(R.string.Setting_restore_sure))
					.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Reads the 201 info again, taking mac from key "mac" (getData uses
							// "s") and ver; mac keeps its earlier value if the key is missing.
							String[] data = ons.getLanSysInfo(201, devInfo.getDevId()).split(";");
							if ((data.length > 0) || (data != null)) {
								for (int i = 0; i < data.length; i++) {
									if (data[i].indexOf("=") < 0) {
										continue;
									}
									String key = data[i].substring(0, data[i].indexOf("="));
									String value = data[i].substring(data[i].indexOf("=") + 1, data[i].length());
									if (key.equals("mac")) {
										mac = value;
									}
									if (key.equals("ver")) {
										ver = value;
									}
								}

								// Request 202 with the mac as argument asks for the factory reset;
								// -1 means the request failed.
								int tmp = ons.setLanSysInfo(devInfo.getHkid(), 202, mac);
								if (tmp != -1) {
									restoreReboot();
								} else {
									xToast.makeText(MainAppSettingActivity.this, R.string.App_setting_fail).show();
								}
							}
						}
					})
					.setNegativeButton(getResources().getString(R.string.App_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}
		if (!restoreDialog.isShowing()) {
			restoreDialog.show();
		}
	}

	/**
	 * 切换SSID显示状态的对话框
	 */
	private void showUpdatePwdDialog() {
		// A new dialog is built on each call, titled with the device id; both buttons dismiss it.
		final Dialog d = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		final View layout = inflater.inflate(R.layout.dialog_setting_wifi, null);
		d.setContentView(layout);
		d.setCanceledOnTouchOutside(true);
		d.show();

		final EditText text = (EditText) d.getWindow().findViewById(R.id.wifipwd_edit);
		final TextView title = (TextView) d.getWindow().findViewById(R.id.wifi_ssid);
		title.setText(devInfo.getDevId());
		final Button updatePwdBtn = (Button) d.getWindow().findViewById(R.id.settingwifi_btn);
		final Button updatepwdCancalBtn = (Button) d.getWindow().findViewById(R.id.settingwifi_cancal_btn);

		updatePwdBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				key = new String[] { "cmd", "value" };
				int sendResult;
				// Here a true isShowSsid sends 1118 value 0 and clears the flag; the switch image
				// and cmdResult are left unchanged.
				if (isShowSsid) {
					value = new String[] { "1118", "0" };
					isShowSsid = false;
				} else {
					value = new String[] { "1118", "1" };
					isShowSsid = true;
				}

				if (devInfo.getNetType() == 1) {
					sendResult = ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
				} else {
					sendResult = ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
				}
				if (sendResult == -1) {
					xToast.makeText(MainAppSettingActivity.this, getResources().getString(R.string.App_setting_fail));
				} else {
					xToast.makeText(MainAppSettingActivity.this, getResources().getString(R.string.App_setting_success));
				}

				d.dismiss();

			}
		});

		updatepwdCancalBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys get the default handling. Back goes through goBack so the result and the
		// resume commands are sent.
		boolean supRetVal = keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		}
		return supRetVal;
	}

	/**
	 * Opens a date-time wheel preset to the phone's current minute and, on OK, sends the chosen
	 * time to the device.
	 */
	private void showTimeWheel() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, hence the +1; fields are joined with '/' and the seconds
		// are fixed at 01.
		final String currentTime = year + "/" + (month+1) + "/" + day + "/" + hour + "/" + min + "/01";
		wheelMain.initDateTimePicker(year, month, day, hour, min, this);
		new AlertDialog.Builder(this).setView(timepickerview).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The wheel text becomes '/'-separated fields; this unpadded string is what
				// syncTime sends.
				String lastTime = wheelMain.getTime().replace("-", "/").replace(" ", "/").replace(":", "/");
				String[] t1 = lastTime.split("/");
				String[] t2 = currentTime.split("/");
				StringBuffer sb1 = new StringBuffer();
				StringBuffer sb2 = new StringBuffer();
				// Single-digit fields get a leading zero, e.g. "9" becomes "09"; the padded
				// strings are only printed.
				for (String s : t1) {
					if (s.length() == 1) {
						s = "0" + s;
					}
					sb1.append(s);
				}
				for (String s : t2) {
					if (s.length() == 1) {
						s = "0" + s;
					}
					sb2.append(s);
				}
				System.out.println("last = " + sb1.toString());
				System.out.println("currentTime = " + sb2.toString());
				syncTime(lastTime);
			}
		}).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 返回设置主界面
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		// Undoes what the 1121 and 1111 replies changed while on this screen: detection goes back
		// to 21, and recording restarts if mode is 1.
		if (isDetect) {
			// 侦测方式的传递
			if (devInfo.getNetType() == 1) {
				ons.sendLanData(devInfo.getHkid(), "cmd=1121;value=21;");
			} else {
				ons.sendWanData(devInfo.getDevId(), "cmd=1121;value=21;");
			}
		}
		if (mode == 1 && isRecord) {
			// 恢复录像
			if (devInfo.getNetType() == 1) {
				ons.sendLanData(devInfo.getHkid(), "cmd=1111;value=1;");
			} else {
				ons.sendWanData(devInfo.getDevId(), "cmd=1111;value=1;");
			}
			cmdResult.setIsRecord(1);
		}
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putSerializable("result", cmdResult);
		intent.putExtras(mBundle);
		// Result code 1 with the updated devInfo and cmdResult lets the caller pick up changes
		// made here.
		setResult(1, intent);
		finish();
	}

	/**
	 * These callbacks have empty bodies; this screen reacts only to OnCallbackFunForLanDate.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType) {
		// devInfo is null until onCreate reads the extra, so callbacks before then are ignored.
		if (devInfo != null) {
			// A matching device id switches this screen to LAN with the reported hkid, so later
			// sends go through sendLanData.
			if (devid.equals(devInfo.getDevId())) {
				devInfo.setNetType(1);
				devInfo.setHkid(hkid);
			}
			// A reply counts for this device when audioType, with any ";(null)" removed, equals
			// its id; then channal carries the command number and hkid its value.
			if (audioType.replace(";(null)", "").equals(devInfo.getDevId())) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only devid "302" is handled; replies with any other devid are ignored.
						if (devid.equals("302")) {
							switch (channal) {
							case 1111:
								// A 1111 value of 1 sets isRecord and sends value 0; goBack sends
								// 1 again when leaving.
								if (hkid == 1) {
									isRecord = true;
									if (devInfo.getNetType() == 1) {
										ons.sendLanData(devInfo.getHkid(), "cmd=1111;value=0;");
									} else {
										ons.sendWanData(devInfo.getDevId(), "cmd=1111;value=0;");
									}
								}
								break;
							case 1112:
								switch (hkid) {
								case 0:
									isShowTime = false;
									timeSwitch.setBackgroundResource(R.drawable.swich_off);
									break;
								case 1:
									isShowTime = true;
									timeSwitch.setBackgroundResource(R.drawable.swich_on);
									break;
								}
								break;
							case 1122:
								switch (hkid) {
								case 0:
									micSwitch.setBackgroundResource(R.drawable.swich_off);
									isAudio = false;
									break;
								case 1:
									micSwitch.setBackgroundResource(R.drawable.swich_on);
									isAudio = true;
									break;
								}
								break;
							case 1113:
								// hkid indexes resolution directly, e.g. 2 shows resolution[2].
								resolutionText.setText(resolution[hkid]);
								break;
							case 1121:
								switch (hkid) {
								case 1:
									mode = 1;
									break;
								case 21:
									mode = 21;
									isDetect = true;
									// Mode 21 sets isDetect and moves the device to 20 while this
									// screen is open.
									if (devInfo.getNetType() == 1) {
										ons.sendLanData(devInfo.getHkid(), "cmd=1121;value=20;");
									} else {
										ons.sendWanData(devInfo.getDevId(), "cmd=1121;value=20;");
									}
									break;
								}
								break;
							case 1120:
								// Stores the reported card flag: 0 blocks formatting, and any
								// value other than 1 blocks updating.
								isHaveSd = hkid;
								break;
							case 1125:
								long now = System.currentTimeMillis();
								// Repeats within a second are dropped: with the last at 5000 ms,
								// one at 5600 is skipped and one at 6100 is handled; the initial 0
								// lets the first through.
								if (now - isReceiveCallBack_1125 >= 1000) {
									settingDialog.dismiss();
									switch (hkid) {
									case 0:
										xToast.makeText(MainAppSettingActivity.this, R.string.App_setting_fail).show();
										break;
									case 1:
										xToast.makeText(MainAppSettingActivity.this, R.string.Setting_card_format_success).show();
										// A successful format reloads the storage info and sends
										// 1117 again through getData.
										getData();
										break;
									}
									isReceiveCallBack_1125 = now;
								}
								break;
							case 1126:
								long now2 = System.currentTimeMillis();
								if (now2 - isReceiveCallBack_1126 >= 1000) {
									switch (hkid) {
									case 0:
										xToast.makeText(MainAppSettingActivity.this, R.string.Setting_update_nofile).show();
										settingDialog.dismiss();
										break;
									case 1:
										// Value 1 posts message 0, which after 10 s hides the
										// progress dialog, shows the reboot toast and leaves.
										mHandler.sendEmptyMessageDelayed(0, 10000);
										break;
									}
									isReceiveCallBack_1126 = now2;
								}
								break;
							case 1133:
								switch (hkid) {
								// Value 406 greys the resolution label and makes its row
								// unclickable.
								case 406:
									resolutionText.setTextColor(getResources().getColor(R.color.grgray));
									findViewById(R.id.resolution_lv).setClickable(false);
									break;
								}
								break;
							case 1118:
								// 设置wifi 是否显示
								// 0为显示 1为不显示
								switch (hkid) {
								case 0:
									isShowSsid = true;
									ssidSwitch.setBackgroundResource(R.drawable.swich_on);
									break;
								case 1:
									isShowSsid = false;
									ssidSwitch.setBackgroundResource(R.drawable.swich_off);
									break;
								}
								break;
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void CallbackFunForCmdRecData(int value) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent is ignored, and requestCode is never examined.
		int v;
		if (data != null) {
			int result = data.getExtras().getInt("result");
			// 图片分辨率
			if (resultCode == RESOLURION_CODE) {
				if (devInfo.getNetType() == 1) {
					v = ons.sendLanData(devInfo.getHkid(), "cmd=1113;value=" + result + ";");
				} else {
					v = ons.sendWanData(devInfo.getDevId(), "cmd=1113;value=" + result + ";");
				}
				if (v != -1) {
					// The label and cmdResult change only after a send that did not return -1.
					resolutionText.setText(resolution[result]);
					cmdResult.setResolution(result);
					xToast.makeText(this, R.string.App_setting_success).show();
				} else {
					xToast.makeText(this, R.string.App_setting_fail).show();
				}
			}
			if (resultCode == FPS_CODE) {
				// Result 1 selects 30 fps and any other value 25; result 0 sends
				// "cmd=1136;value=25;" and shows hsFps[0].
				int fps = 25;
				switch (result) {
				case 1:
					fps = 30;
					break;
				}
				if (devInfo.getNetType() == 1) {
					v = ons.sendLanData(devInfo.getHkid(), "cmd=1136;value=" + fps + ";");
				} else {
					v = ons.sendWanData(devInfo.getDevId(), "cmd=1136;value=" + fps + ";");
				}
				if (v != -1) {
					fpsText.setText(hsFps[result]);
					cmdResult.setFps(fps);
					xToast.makeText(this, R.string.App_setting_success).show();
				} else {
					xToast.makeText(this, R.string.App_setting_fail).show();
				}
			}
		}
	}
}
