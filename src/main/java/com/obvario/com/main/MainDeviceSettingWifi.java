/*
 * Lets the user view and change a LAN device's Wi-Fi settings. On creation the screen registers
 * itself as the OnlineService callback and reads the device's MAC from two key=value replies. A
 * scan sent with that MAC answers later through OnCallbackFunForLanDate, which parses the networks
 * into WifiInfo entries and lists them. Picking an entry copies its SSID, security type and
 * encryption type into the fields the save step uses. Saving sends a semicolon-separated key=value
 * string with the on/off flag; on success, a dialog closes this screen along with the menu and
 * device list screens.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.WifiInfo;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xWifiListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @title SettingWifi
 */
public class MainDeviceSettingWifi extends Activity implements IVideoDataCallCack {
	/**
	 * ********************** Constant ***********************
	 */
	private static final int wifi_CODE = 1; // 用于保存设置页面的传值

	/**
	 * ********************* Variable ***********************
	 */
	private EditText ssidEdit; // 保存ssid控件
	private EditText pwdEdit; // 保存密码控件
	private ImageView wifiSwitchImg; // 保存控制wifi显示的开关
	private ImageView showSwitchImg; // 保存控制密码明文显示的开关
	private ListView wifiListView; // 用于展出获取到的所有wifi基本信息

	private boolean isShowPwd = false; // 判断密码是否明文显示
	private int open = 1; // 保存无线的开启状态：1为开；0为关。默认为开
	/**
	 * ********************* Dialog ***********************
	 */
	private Dialog updatePwdDialog = null;
	/**
	 * ********************* OnlineService ***********************
	 */
	private OnlineService ons;
	private DevInfo devInfo;
	private String info;

	/**
	 * ********************* override Method ***********************
	 */
	private ProgressBar getWifiPb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_wifi);
		// initView only looks up views and sets the list listener, so it can run before ons and
		// devInfo are assigned.
		initView();
		// 获取传值
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		info = getIntent().getStringExtra("info");
		// Both replies are scanned for a "mac" key; if both contain one, the second call's value
		// wins.
		getWifiMac(ons.getLanSysInfo(204, devInfo.getDevId()));
		getWifiMac(ons.getLanSysInfo(201, devInfo.getDevId()));
		ons.sendLanData(devInfo.getHkid(), "cmd=1117;");

		if (ons.heartBeatTimer != null) {
			xToast.makeText(this, "请在主机上配置").show();
		}
	}

	/**
	 * Splits a reply on ';' and each segment at its first '='. For example, "open=0;sid=Home" sets
	 * open to 0, which hides the parameter layout, and fills the SSID field with "Home". A
	 * "(null)" SSID becomes empty.
	 */
	private void getWifiInfo(String WifiInfo) {
		System.out.println(WifiInfo + ",,,");
		String[] data = WifiInfo.split(";");
		for (int i = 0; i < data.length; i++) {
			String key = data[i].substring(0, data[i].indexOf("="));
			String value = data[i].substring((data[i].indexOf("=")) + 1,
					data[i].length());
			if (key.equals("open")) {
				open = Integer.parseInt(value);
				getWifiSwitch();
			}
			if (key.equals("sid")) {
				ssidEdit.setText(value.replace("(null)", ""));
			}
			if (key.equals("satype")) {
				wifiSatype = value;
			}
			if (key.equals("entype")) {
				wifiEntype = value;
			}
		}
	}

	private String wifiMac;

	/**
	 * Segments without '=' are skipped, and the last "mac" key wins. With no mac key, wifiMac
	 * keeps its earlier value, which starts as null. For example, "x;mac=AA" sets wifiMac to "AA".
	 */
	private void getWifiMac(String WifiInfo) {
		System.out.println(WifiInfo + ",,,");
		String[] data = WifiInfo.split(";");
		for (int i = 0; i < data.length; i++) {
			if (data[i].indexOf("=") < 0) {
				continue;
			}
			String key = data[i].substring(0, data[i].indexOf("="));
			String value = data[i].substring((data[i].indexOf("=")) + 1,
					data[i].length());
			if (key.equals("mac")) {
				wifiMac = value;
			}
		}
	}

	/**
	 * The index is a list position that lines up with wifiInfoList, because that list and the
	 * adapter are installed together in buildWifiList.
	 */
	private void chooseWifi(final int index) {
		ssidEdit.setText(wifiInfoList.get(index).getSSID());
		wifiSatype = wifiInfoList.get(index).getSafeType();
		wifiEntype = wifiInfoList.get(index).getEncryType();
	}

	/**
	 * ********************* initView ***********************
	 */

	private void initView() {
		ssidEdit = (EditText) findViewById(R.id.setting_wifi_SSID_text);
		pwdEdit = (EditText) findViewById(R.id.setting_wifi_pwd_edit);
		wifiSwitchImg = (ImageView) findViewById(R.id.setting_wifi_swich_img);
		showSwitchImg = (ImageView) findViewById(R.id.setting_wifi_showpwd_img);
		getWifiPb = (ProgressBar) findViewById(R.id.getwifi_pb);
		wifiListView = (ListView) findViewById(R.id.wifi_list);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseWifi(position);
			}
		});
	}

	/**
	 * ********************* extra Method ***********************
	 */
	public void searchWifi(View v) {
		// The progress bar stays visible until a "301" callback hides it.
		getWifiPb.setVisibility(View.VISIBLE);
		System.out.println("wifiMac =" + wifiMac);
		SearchWifi(wifiMac);
	}

	private void SearchWifi(String mac) {

		// The request only sends; the scan result comes back asynchronously through
		// OnCallbackFunForLanDate.
		ons.getLanGetWifiSid(devInfo.getHkid(), mac, 0);
	}

	/**
	 * 返回上一页
	 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * 构造ListView信息列表
	 */
	private void getData(String[] data) {
		// Each scan reply builds a new list, which replaces the shown one on the UI thread; a reply
		// with no ':' holds one network.
		List<WifiInfo> wifiInfoList = new ArrayList<WifiInfo>();
		if (data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				// Each entry is split on ';' into SSID, security type and encryption type, so a
				// non-empty entry needs at least three parts. For example,
				// "Home;WPA2;AES:Cafe;OPEN;NONE" gives two networks.
				String[] info = data[i].split(";");
				WifiInfo wifiInfo = new WifiInfo();
				// Entries with an empty SSID are dropped.
				if (!info[0].equals("")) {
					wifiInfo.setSSID(info[0]);
					wifiInfo.setSafeType(info[1]);
					wifiInfo.setEncryType(info[2]);
					wifiInfoList.add(wifiInfo);
				}
			}
			buildWifiList(wifiInfoList);
		}
	}

	private void buildWifiList(List<WifiInfo> wifiInfoList) {
		final xWifiListAdapter adapter = new xWifiListAdapter(this,
				wifiInfoList);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The field and the adapter are set in the same UI-thread step, so existSsid
					// and chooseWifi see exactly the list that is shown.
					MainDeviceSettingWifi.this.wifiInfoList = wifiInfoList;
					wifiListView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 确定按钮功能
	 */
	public void setting(View v) {
		// A typed SSID that matches no scanned network is saved with "auto" for both security and
		// encryption types.
		if (!existSsid()) {
			wifiSatype = "auto";
			wifiEntype = "auto";
		}
		savedata(ssidEdit.getText().toString(), pwdEdit.getText().toString(),
				wifiSatype, wifiEntype);
	}

	/**
	 * Uses an exact, case-sensitive match, and returns false while no scan result has arrived.
	 */
	public boolean existSsid() {
		String ssid = ssidEdit.getText().toString();
		if (wifiInfoList != null) {
			for (WifiInfo wifiInfo : wifiInfoList) {
				if (ssid.equals(wifiInfo.getSSID())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 设置wifi开关状态
	 */
	public void setWifiSwitch(View v) {
		if (open == 1) {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(
					View.GONE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_off);
			open = 0;
		} else {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(
					View.VISIBLE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_on);
			open = 1;
		}
	}

	/**
	 * 获取wifi开关状态
	 */
	private void getWifiSwitch() {
		// Only the off branch changes the switch image.
		if (open == 1) {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.setting_wifi_param_layout).setVisibility(
					View.GONE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_off);
		}
	}

	public void savedata(String sid, String pwd, String satype, String entype) {
		// A return of -1 from setLanWifi means nothing is shown; any other value opens the success
		// dialog.
		if (ons.setLanWifi(1, open, processData(sid, pwd, satype, entype)) != -1) {
			showDidlog();
		}
	}

	private List<WifiInfo> wifiInfoList;
	private String wifiSatype;
	private String wifiEntype;

	/**
	 * 控制密码框密码的明文是否显示
	 */
	public void showPwd(View v) {
		if (isShowPwd) {
			isShowPwd = false;
			showSwitchImg.setBackgroundResource(R.drawable.swich_off);
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			isShowPwd = true;
			showSwitchImg.setBackgroundResource(R.drawable.swich_on);
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	private void showDidlog() {
		updatePwdDialog = new AlertDialog.Builder(MainDeviceSettingWifi.this)
				.setTitle(R.string.wifi_config_success_title)
				.setPositiveButton(R.string.App_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both static instances must be set, because the two screens are
								// finished through them before this one.
								MainDeviceSettingMenu.instance.finish();
								MainDeviceListActivity.instance.finish();
								MainDeviceSettingWifi.this.finish();
							}
						}).create();

		// 显示对话框
		if (!updatePwdDialog.isShowing()) {
			updatePwdDialog.show();
		}
	}

	private String processData(String sid, String pwd, String satype,
			String entype) {
		// For example, sid "Home", pwd "pw", wifiMac "AA", satype "WPA2" and entype "AES" give
		// "sid=Home;pswd=pw;mac=AA;satype=WPA2;entype=AES;".
		String data = "sid=" + sid + ";pswd=" + pwd + ";mac=" + wifiMac;
		// Once a scan list exists the arguments are used, otherwise the fields are. When called
		// from setting(), the arguments are those same fields, so both branches give the same
		// values.
		if (wifiInfoList != null) {
			data += ";satype=" + satype + ";entype=" + entype + ";";
		} else {
			data += ";satype=" + wifiSatype + ";entype=" + wifiEntype + ";";
		}
		return data;
	}

	/**
	 * The empty callbacks are required by IVideoDataCallCack, and this screen ignores them.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType,
			int hkid, int channal, int stats, String audioType) {
		// Only "301" replies are handled. The progress bar is hidden on the UI thread, and devType
		// is split on ':' into one string per network for getData.
		if (devid.equals("301")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getWifiPb.setVisibility(View.GONE);

				}
			});
			System.out.println("301." + devType);
			String[] data = devType.split(":");
			getData(data);
		}
		if (devid.equals("302")) {
		}

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void CallbackFunForCmdRecData(int value) {

	}

}
