/*
 * Lets the user set a new password for the camera's Wi-Fi through an HTTP request to the device.
 * setting checks that both entries match and are at least 8 characters, then sends the password on
 * a worker thread, and showResult acts on the parsed reply on the UI thread. On a "0" reply it
 * asks the device to reconnect its Wi-Fi and shows a dialog whose OK button closes both this
 * screen and the app settings screen. The activity registers itself as the online service's data
 * callback, but its callback methods do nothing.
 */
package com.obvario.com.main.common;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.main.base.BaseSettingWifiPwdActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseXml;

/**
 * wifi设置
 *
 */
public class RtspSettingWifiPwdActivity extends BaseSettingWifiPwdActivity implements IVideoDataCallCack{
	
	private OnlineService 		ons;
	private Dialog				updatePwdDialog		=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		initView();
		
	}
	
	
	private void initView(){
		// Only the new password and its confirmation are asked for, so the old-password row is
		// hidden.
		findViewById(R.id.oldpwd_layout).setVisibility(View.GONE);
		titleTv.setText(getIntent().getStringExtra("title"));
		pwdTv.setText(getString(R.string.Setting_wifipwd_input));
		secPwdTv.setText(getString(R.string.Setting_wifipwd_input_sec));
	}
	
	
	public void setting(View v){
		// The match is checked before the length, so "abc" and "abd" report a mismatch rather than
		// a short password. "abc1234" typed twice is 7 characters and is refused as too short.
		if(!pwdEdit.getText().toString().equals(secPwdEdit.getText().toString())){
			xToast.makeText(this, getResources().getString(R.string.Setting_accesspwd_input_err)).show();
		}else if(pwdEdit.getText().toString().length()<8){
			xToast.makeText(this, getResources().getString(R.string.Setting_device_wifi_short)).show();
		}else{
			new Thread(){
				@Override
				public void run() {
					// readStringXmlOut reduces the reply XML to a single string, which showResult
					// compares with "0" and "-24".
					showResult(parseXml(HttpUtils.submitGetData(HttpUtils.SetWifi+pwdEdit.getText().toString())));
				}
			}.start();
		}
	}
	
	
	private void showResult(final String result){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "0" means the device accepted the password; the reconnect request runs on its
				// own thread and its reply is not read.
				if(result.equals("0")){
					System.out.println(",,,,,,,,,,,,,,,,,,");
					new Thread(){
						@Override
						public void run() {
							HttpUtils.submitGetData(HttpUtils.ReconnectWifi);
						}
					}.start();
					showDidlog();
				}else if(result.equals("-24")){//已经设置同wifi
					xToast.makeText(RtspSettingWifiPwdActivity.this, R.string.Setting_wifi_same).show();
				}else{
					xToast.makeText(RtspSettingWifiPwdActivity.this, R.string.App_setting_fail).show();
				}
			}
		});
	}
	
	
	private String parseXml(String xml){
		ParseXml p = new ParseXml();
		return p.readStringXmlOut(xml);
	}
	
	
	public void goBack(View v){
		System.out.println("goBack.....");
		finish();
	}
	
	
	public void  goMian(){
		// Needs RtspAppSettingActivity.instance to have been set by that screen; closing both
		// screens takes the user past the settings.
		RtspAppSettingActivity.instance.finish();
		finish();
	}
	
	
	/**
	 * Required by IVideoDataCallCack; this screen ignores every callback from the online service.
	 */
	@Override
	public void CallbackFunForCmdRecData(int value) {		
	}

	
	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
	}
	

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {
	}
	
	
	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
			String audioType) {
	}

	
	@Override
	public void OnCallbackFunForRegionMonServer(final int iFlag) {
		
	}
	
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
		
	}
	
	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		
	}
	
	
	private void showDidlog() {
		updatePwdDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.Setting_wifi_success)
		.setPositiveButton(R.string.App_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goMian();
					}
				})
		.setNegativeButton(R.string.App_cancel,
				new DialogInterface.OnClickListener() {
					// Cancel only dismisses the dialog and leaves this screen open.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		if (!updatePwdDialog.isShowing()) {
			updatePwdDialog.show();
		}
	}
	
	
	
}
