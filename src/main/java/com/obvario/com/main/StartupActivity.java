/*
 * Splash screen that decides whether the phone is joined to a camera's Wi-Fi, makes sure storage
 * permission is held where the platform needs it, then opens MainActivity after a short delay.
 * onCreate reads the SSID and matches it against fixed names and prefixes to set isRtsp; when none
 * match, an HTTP query may still set it. On Android 6.0 and later the delay timer starts only once
 * storage permission is held or granted, while earlier versions start it at once. The timer thread
 * calls goMain, which passes isRtsp and the SSID on and finishes the splash; isWaiting, shared
 * with onDestroy, stops the timer.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import cam.ac.com.R;

import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xml.ParseXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartupActivity extends Activity implements IVideoDataCallCack{
	/**
	 * Shared stop flag for the timer threads. Each thread clears it just before calling goMain, so
	 * its loop ends after one call; onDestroy clears it too.
	 */
	private volatile boolean isWaiting=true;
	/**
	 * Compared for exact equality with the quote-stripped SSID; the other camera names in onCreate
	 * are matched by prefix, substring or length.
	 */
	private String dev_ssid="F20WF";
	/**
	 * Volatile because the getModel thread writes it and the timer thread reads it; the extra
	 * built in goMain carries whatever value it holds at that moment.
	 */
	private volatile boolean isRtsp=false;
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to this activity's storage
	 * request.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;
	private OnlineService ons;
	/**
	 * SSID without quotes, forwarded to MainActivity as the "ssid" extra.
	 */
	private String ssid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_startup);

		ssid=getWifiSsid().replace("\"", "");
		// Example: "FM20ABCD" matches because it has eight characters, "FM20ABC" does not, and
		// "unknown id" from a failed lookup matches none of the tests.
		isRtsp=ssid.equals(dev_ssid)||ssid.startsWith("PV")||ssid.startsWith("SPX-")||ssid.startsWith("PMC")||ssid.startsWith("PC")||ssid.contains("TP-LINK-107")||(ssid.startsWith("FM20")&&ssid.length()==8);

		Log.e("app...", "ssid="+ssid+".isRtsp="+isRtsp);

		// A VmPolicy built with no options replaces any VM-level StrictMode checks with none.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// The device is queried over HTTP only when the SSID test failed; a positive reply sets
		// isRtsp later, from a background thread.
		if(!isRtsp){
			getModel();
		}

		// Runtime permissions exist from API 23; below that, install-time grants suffice and the
		// delay starts straight away.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			try {
				requestPermissions();
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			new DelayTimerThread().start();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		List<String> permissionsList = new ArrayList<String>();
		addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// An empty list means storage writing is already granted, so no system dialog appears and
		// the delay starts here instead of in onRequestPermissionsResult.
		if (permissionsList.size() > 0) {
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		} else {
			new DelayTimerThread().start();
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
	}


	private void getModel(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Any reply containing the fixed marker string counts as a match; a null reply
					// or an exception leaves isRtsp unchanged.
					String re=HttpUtils.submitGetData(HttpUtils.GetModel);
					if(re!=null&&re.contains("NASC81738963")){
						isRtsp=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The IVideoDataCallCack callbacks all have empty bodies here, so no data arriving through
	 * them is used by this activity.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf,int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
										int AttachValueBufSize, String AttachValueBuf) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void CallbackFunForCmdRecData(int value) {
	}

	private void clearFileDB(){
	}



	/**
	 * Sleeps one second per tick and calls goMain when the counter is 2, so after about three
	 * seconds, unless onDestroy has cleared the flag meanwhile. Both branches open the same screen.
	 */
	class DelayTimerThread extends Thread {
		public void run() {
			try {
				int timeOutCount=0;
				while(isWaiting==true){
					System.out.println(timeOutCount);
					Thread.sleep(1000);
					if(timeOutCount==2&&isWaiting)
					{
						isWaiting=false;
						if(isRtsp)
							goMain();
						else
							goMain();
					}
					timeOutCount++;
				}
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * Works like DelayTimerThread, but it sets isWaiting itself and fires at count 1, so goMain
	 * runs after about two seconds.
	 */
	class RefreshTimerThread extends Thread {
		public void run() {
			try {
				int timeOutCount=0;
				isWaiting=true;
				while(isWaiting==true){
					System.out.println(timeOutCount);
					Thread.sleep(1000);
					if(timeOutCount==1)
					{
						isWaiting=false;
						goMain();
					}
					timeOutCount++;
				}
			}
			catch (Exception e) {
			}
		}
	}

	private String getWifiSsid(){
		// Returned when there is no WifiManager or when no saved configuration has the current
		// network id.
		String result  = "unknown id";
		WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

		if(null != mWifiManager){
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			// The active connection is identified by its network id, which is then looked up among
			// the saved configurations to read the SSID.
			int networkId = wifiInfo.getNetworkId();
			List<WifiConfiguration> netConfigList = mWifiManager.getConfiguredNetworks();

			// the list is null while wifi is switched off
			if(netConfigList != null){
				Iterator<WifiConfiguration> it = netConfigList.iterator();
				while (it.hasNext()){
					WifiConfiguration wifiConfiguration = it.next();
					if(wifiConfiguration.networkId == networkId){
						result  = wifiConfiguration.SSID;
						break;
					}
				}
			}
		}

		// Saved SSIDs are stored wrapped in double quotes; stripping them lets the plain name
		// comparisons in onCreate work.
		if(result.contains("\"")){
			result = result.replace("\"", "");
		}
		return result;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Storage starts as granted and is then overwritten by the real results; if the
				// request was interrupted and the arrays come back empty, the default stands and
				// the delay still starts.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					new DelayTimerThread().start();
				} else {
					// A refusal closes the splash without opening the main screen.
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * Leaving the splash (Back during the delay) stops the timer, so no main screen opens after it.
	 */
	@Override
	protected void onDestroy() {
		isWaiting=false;
		super.onDestroy();
	}

	/**
	 * Called from timer or worker threads, not the UI thread; finish removes the splash from the
	 * back stack, so Back from MainActivity does not return here.
	 */
	private void goMain(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("isrtsp", isRtsp);
		intent.putExtra("ssid", ssid);
		startActivity(intent);
		finish();
	}
	/**
	 * Every outcome, including a failed request or a non-numeric reply that makes parseInt throw,
	 * ends in goMain.
	 */
	private void checkIsUse(){
		new Thread(){
			@Override
			public void run() {
				try {
					String re=HttpUtils.submitGetData(HttpUtils.CheckIsUse);
					int result=Integer.parseInt(parseXml(re));

					if(result==0){
						goMain();
					}else{
						goMain();
					}

				} catch (Exception e) {
					goMain();
				}
			}
		}.start();
	}
	private String parseXml(String input){
		ParseXml p=new ParseXml();
		return p.readStringXmlOut(input);
	}

	private void showAlarm(){
		// Dialogs must be built on the UI thread, so the alert is posted there; its OK button
		// dismisses the dialog and closes the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog a=new AlertDialog.Builder(StartupActivity.this).setMessage(R.string.Startup_Alarm).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).create();
				a.show();
			}
		});
	}

}
