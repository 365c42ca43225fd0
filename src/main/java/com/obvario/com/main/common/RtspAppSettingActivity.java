/*
 * A settings screen for a camera device that it reaches over HTTP. onCreate shows settingDialog
 * and starts worker threads that read the device status, the record state, the memory figures and
 * the firmware version, and that stop recording and detection. Their results go into the shared
 * cmdResult and the on/off flags, and from there into the labels and switches. Each toggle or
 * confirmation runs a CmdTask or CmdForParamTask, which sends its request off the UI thread;
 * switches and cmdResult change only when the reply parses to 0. goBack restarts the detection and
 * recording that initData stopped, waits 500 ms, then returns cmdResult to the caller and
 * finishes.
 */
package com.obvario.com.main.common;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.obvario.com.main.ViewOfSettingSelect;
import com.obvario.com.main.base.BaseAppSettingActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xLoadingDialog;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseXml;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.Map;

public class RtspAppSettingActivity extends BaseAppSettingActivity implements IVideoDataCallCack {
	
	/**
	 * Set to the current activity in onCreate; nothing in this class clears it.
	 */
	public static RtspAppSettingActivity instance=null;
	
	/**
	 * Written by getVer's worker thread; shown in verText and formatted into the update
	 * confirmation.
	 */
	private String ver;
	private String ssid;
	/**
	 * These three flags are true when the device reports status 0 for the feature. CmdTask reads
	 * them to pick the start or stop request, and flips them only after a successful reply.
	 */
	private boolean isMic=false;
	private boolean isShowData=false;
	private boolean isShowSsid=false;
	
	/**
	 * Parsed record state, or -1 if the reply is not a number. A value of 2 makes initData stop
	 * recording and lets BackAsyncTask restart it.
	 */
	private int isRecord = 0;
	/**
	 * Inverted from command 2020: a device status of 0 gives 1, and 1 means detection is stopped
	 * here and restarted on leaving.
	 */
	private int isDetect = 0;
	/**
	 * Set from command 2006; BackAsyncTask restarts recording only when this is 0.
	 */
	private int mode = 0;
	
	/**
	 * Written from several threads: the status runnable, getMoneryInfo's worker, and the tasks'
	 * onPostExecute. goBack hands it back as the activity result.
	 */
	private com.obvario.com.bean.Result cmdResult;
	
	/**
	 * Loading dialog for goBack's 500 ms wait; separate from the inherited settingDialog, which
	 * covers device requests.
	 */
	private Dialog dialog;
	
	private OnlineService ons;
	
	/**
	 * These confirmation dialogs are built on first use and then reused; the isShowing checks keep
	 * repeated taps from stacking them.
	 */
	private Dialog  formatDialog=null;
	private Dialog  updateDialog=null;
	private Dialog  restoreDialog=null;
	private Dialog  showSSidDialog=null;
	private Dialog  isRecoidDialog=null;
	
	/**
	 * Used only for goBack's postDelayed; handleMessage adds nothing beyond the superclass.
	 */
	Handler uiHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	
		}
	
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays up until getData's UI runnable has applied the status map.
		settingDialog.show();

		cmdResult = new com.obvario.com.bean.Result();
		// Must be read before initView, which formats it into idText.
		ssid = getIntent().getStringExtra("ssid");
		instance=this;
		
		initView();
		
		getData();
		
		// Runs in parallel with getData, with no ordering between the two threads.
		getMoneryInfo();
	}
	

	private void initView(){
		
		dialog = xLoadingDialog.createLoadingDialog(this);
		String id = getResources().getString(R.string.DeviceManager_currentdevice);
		idText.setText(String.format(id, ssid));
	}
	
	@Override
	public void onResume() {
		// Registers this activity as the OnlineService callback receiver; every callback method at
		// the end of this class has an empty body.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		super.onResume();
	}
	
	/**
	 * Called from getData's worker thread. The UI work is posted to the main thread, while getVer
	 * starts a further thread at once.
	 */
	private void initData(){
		
		runOnUiThread(new Runnable() {
			
			public void run() { 
				ssid = getIntent().getStringExtra("ssid");
				// The stop requests go out on their own threads without waiting for replies;
				// BackAsyncTask reverses them when the screen is left.
				if(isRecord == 2){
					stopRecord();
				}
				if(isDetect == 1){
					stopDetect();
				}
				
				// With resolution 0 the two-entry list has no 60FPS, so level 1 or 2 shows entry 0
				// or 1 (level 0 shows entry 0). Otherwise the device's rate level indexes the
				// three-entry list directly.
				if(cmdResult.getResolution()==0){ 
					fps= new String[]{"30FPS", "25FPS"};
					fpsText.setText(fps[Math.max(cmdResult.getFps()-1, 0)]);
				}else{ 
					fps= new String[]{"60FPS","30FPS", "25FPS"};
					fpsText.setText(fps[cmdResult.getFps()]);
				}
				
				// The resolution level indexes the inherited resolution array directly.
				resolutionText.setText(resolution[cmdResult.getResolution()]);
				
				// Status 0 means on for the OSD, SSID and microphone alike, so each branch sets
				// its flag true and shows swich_on.
				if(cmdResult.getIsShowOsd() == 0){
					isShowData=true;
					timeSwitch.setBackgroundResource(R.drawable.swich_on);
				}else{
					isShowData=false;
					timeSwitch.setBackgroundResource(R.drawable.swich_off);
				}
				
				if(cmdResult.getIsShowSsid() == 0){
					isShowSsid=true;
					ssidSwitch.setBackgroundResource(R.drawable.swich_on);
				}else{
					isShowSsid=false;
					ssidSwitch.setBackgroundResource(R.drawable.swich_off);
				}
				
				
				if(cmdResult.getIsMic() == 0){
					isMic=true;
					micSwitch.setBackgroundResource(R.drawable.swich_on);
				}else{
					isMic=false;
					micSwitch.setBackgroundResource(R.drawable.swich_off);
				}
			}
		});	
		getVer();
	}

	/**
	 * One worker thread makes two requests in sequence. Both of its runnables go to the main
	 * thread's queue in order, so the status values are in cmdResult before initData's runnable
	 * reads them. It runs again after a successful restore.
	 */
	private void getData(){
		new Thread(){

			@Override
			public void run() { 
				String xml = HttpUtils.submitGetData(HttpUtils.GetCurrentStatus);
				ParseXml p = new ParseXml();
				// Keys are command codes and values are device status levels; the switch below
				// copies each known code into cmdResult and ignores the rest.
				final Map<Integer, Integer> statusMap = p.parse(xml);
				runOnUiThread(new Runnable() {
					
					public void run() { 
						for (Map.Entry<Integer,Integer> entry : statusMap.entrySet()) {  
							int cmd = entry.getKey();
							int status = entry.getValue();
							switch(cmd){
							case 2002://解析率
								cmdResult.setResolution(status);
								break;
							case 2006://工作模式
								cmdResult.setMode(status);
								mode=status;
								break;
							case 2019://帧率
								cmdResult.setFps(status);
								break;
							case 2020://是否启用运动检测
								cmdResult.setIsDetect(status);
								// Stored inverted, so a status of 0 (on) becomes isDetect 1.
								isDetect = status == 0 ? 1 : 0;
								break;
							case 2007://是否开启MIC
								cmdResult.setIsMic(status);
								break;
							case 2008://是否显示系统信息
								cmdResult.setIsShowOsd(status);
								break;
							case 3033://是否开启循环录像
								cmdResult.setCycleRecord(status);
								break;
							case 3029://运动检测录像持续时间
								cmdResult.setMotionTime(status);
								break;
							case 3031:
								cmdResult.setMotionLevel(status);
								break;
							case 3034:
								cmdResult.setIsShowSsid(status);
								break; 
							default:
								break;
							
							}
	
						}
						settingDialog.dismiss();
					}
				});	
				// The record state is read only after the status request, and initData runs after
				// isRecord is set, because initData decides from it whether to stop recording. A
				// reply that is no number gives -1.
				xml = HttpUtils.submitGetData(HttpUtils.GetRecordState);
				isRecord = parseXml(xml);
				initData();
			}
			
		}.start();
	}
	
	/**
	 * The memory values are stored in cmdResult, returned to the caller through goBack and handed
	 * to the card info screen by moneryInfo.
	 */
	private void getMoneryInfo(){
		new Thread(){

			@Override
			public void run() { 
				ParseXml p = new ParseXml();
				String xml = HttpUtils.submitGetData(HttpUtils.FreeMemory);
				String v = p.readStringXmlOut(xml);
				cmdResult.setFreeMemory(v);
				xml = HttpUtils.submitGetData(HttpUtils.TotalMemory);
				v = p.readStringXmlOut(xml);
				cmdResult.setTotalMemory(v);
			}
			
		}.start();
	}
	/**
	 * Runs at startup through initData and again after a successful firmware update.
	 */
	private void getVer(){
		new Thread(){

			@Override
			public void run() { 
				String xml = HttpUtils.submitGetData(HttpUtils.GetVersion);
				ParseXml p = new ParseXml();
				ver = p.readStringXmlOutString(xml);
				runOnUiThread(new Runnable() {

					public void run() {
						verText.setText(ver);
					}
				});	
			}
			
		}.start();
	}
	
	public void settingSyncTime(View v){
		showTimeWheel();
	}
	
	/**
	 * The wheel starts at the current local date and time. Calendar.MONTH is zero-based (January
	 * is 0) and is passed to WheelMain unchanged.
	 */
	private void showTimeWheel() {
		 	View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		    ScreenInfo screenInfo = new ScreenInfo(this);
			final WheelMain wheelMain = new WheelMain(timepickerview,true);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
	         wheelMain.initDateTimePicker(year, month, day,hour, min,this);
		
			new AlertDialog.Builder(this)
										    .setView(timepickerview)
										   .setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// CmdForParamTask 3005 splits this string at a
												// space, sending the first part as the date and the
												// second as the time.
												syntTime(wheelMain.getTime());
											}
										   }).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).show();
	}
	
	private void syntTime(String time){
		System.out.println(time);
		new CmdForParamTask(3005).execute(time);
	}
	
	/**
	 * CmdTask 2008 reads isShowData to decide whether the OSD is turned off or on.
	 */
	public void settingOsd(View v){
		settingDialog.show();
		new CmdTask(2008).execute();
	}
	
	public void settingMic(View v){
		settingDialog.show();
		new CmdTask(2007).execute();
	}
	
	/**
	 * Goes through a confirmation. A successful SSID change also leaves the screen through goBack.
	 */
	public void showSsid(View v){
		showSSidDialog();
	}
	
	/**
	 * ViewOfSettingSelect gets the list and the current label, and returns the chosen index in the
	 * "result" extra.
	 */
	public void goResolution(View v){
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "resolution");    
		mBundle.putStringArray("info", resolution);
		mBundle.putString("name", resolutionText.getText().toString()); 
		intent.putExtras(mBundle);
		startActivityForResult(intent,RESOLURION_CODE); 
	}

	/**
	 * Passes the list that matches the current resolution, so the returned index refers to either
	 * the two-entry or the three-entry list.
	 */
	public void goFps(View v){
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "fps");   
		mBundle.putStringArray("info", fps);
		mBundle.putString("name", fpsText.getText().toString()); 
		intent.putExtras(mBundle);
		startActivityForResult(intent,FPS_CODE); 
	}

	
	public void settingWifiPwf(View v){
		Intent i = new Intent();
		i.putExtra("title", getResources().getString(R.string.Setting_wifi_password));
		i.setClass(this, RtspSettingWifiPwdActivity.class);
		startActivity(i);	
	}
	
	public void formatSdcard(View v){
		if(formatDialog==null){
			formatDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Setting_card_format_sure)).setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) { 
					settingDialog.show();
					new CmdTask(3010).execute();
				}
				
			}).setNegativeButton(getResources().getString(R.string.App_cancel),  new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
		}
		if(!formatDialog.isShowing()){
			formatDialog.show();
		}

	}
	
	/**
	 * Passes the memory strings read by getMoneryInfo to the info screen.
	 */
	public void moneryInfo(View v){   
		Intent i = new Intent();
		i.putExtra("total", cmdResult.getTotalMemory());
		i.putExtra("free", cmdResult.getFreeMemory());
		i.setClass(this, com.obvario.com.main.MainAppSettingInfoActivity.class);
		startActivity(i);	
	}
	public void showSSidDialog(){
		if(showSSidDialog==null){
			showSSidDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Setting_wifi_ssid_success)).setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog_, int which) { 
					settingDialog.show();
					new CmdTask(3034).execute();
				}
				
			}).setNegativeButton(getResources().getString(R.string.App_cancel),  new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
		}
		if(!showSSidDialog.isShowing()){
			showSSidDialog.show();
		}
	}
	/**
	 * Not cancelable, so only OK dismisses it, and OK leaves the screen through goBack.
	 */
	public void showRecordDialog(){
		if(isRecoidDialog==null){
			isRecoidDialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.Video_needstop))
							.setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog_,int which) {
									goBack(null);
								}
	 
							}).create();
			isRecoidDialog.setCancelable(false);
		}
		if(!isRecoidDialog.isShowing()){
			isRecoidDialog.show();
		}
	}
	
	/**
	 * The version is formatted into the message only when the dialog is first built; later taps
	 * reuse that text.
	 */
	public void update(View v){
		String verText = getResources().getString(R.string.Setting_update_sure);
		if(updateDialog==null){
			updateDialog = new AlertDialog.Builder(this).setMessage(String.format(verText,ver)).setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) { 
					settingDialog.show();
					// On success getVer re-reads the version; a nonzero reply shows the "no file"
					// toast.
					new CmdTask(3013).execute();
				}
				
			}).setNegativeButton(getResources().getString(R.string.App_cancel),  new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
		}
		if(!updateDialog.isShowing()){
			updateDialog.show();
		}
		
		
	}
	
	public void restore(View v){
		
		if(restoreDialog==null){
			restoreDialog= new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Setting_restore_sure)).setPositiveButton(getResources().getString(R.string.App_ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) { 
					settingDialog.show();
					// A successful restore runs getData, which reloads every setting from the
					// device.
					new CmdTask(3011).execute();
				}
				
			}).setNegativeButton(getResources().getString(R.string.App_cancel),  new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
		}
		
		if(!restoreDialog.isShowing()){
			restoreDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			Bundle mbundle=data.getExtras();
			int result=mbundle.getInt("result");	
			settingDialog.show();
			if(resultCode==RESOLURION_CODE){
				resolutionText.setText(resolution[result]);
				cmdResult.setResolution(result);
				// Swapping the list keeps the label on 30FPS in both branches (entry 0 of two,
				// entry 1 of three). Only the resolution command is sent; cmdResult's fps is left
				// as it was.
				if(result==0){
					fps= new String[]{"30FPS", "25FPS"};
					fpsText.setText(fps[0]);
				}else{
					fps= new String[]{"60FPS","30FPS", "25FPS"};
					fpsText.setText(fps[1]);
				}
				new CmdTask(2002).execute(result);
			}
			// The index picked here refers to the list currently shown. With resolution 0, picking
			// 30FPS gives index 0, which is stored and sent as level 1, the same level 30FPS has in
			// the three-entry list.
			if(resultCode==FPS_CODE){
				fpsText.setText(fps[result]);
				// the two-entry list has no 60FPS, so its indexes are shifted by one
				if(fps.length==2){
					result++;
				}
				cmdResult.setFps(result);
				new CmdTask(2019).execute(result);
			}
		}
	
	}
	
	/**
	 * Custom dialog titled with the ssid. Confirming sends the typed text as a 3004 command and
	 * closes the dialog.
	 */
	private void showUpdatePwdDialog(){
		final Dialog d = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_setting_wifi, null); // 获取自定义布局  

		d.setContentView(layout);
		d.setCanceledOnTouchOutside(true);
		d.show();
		final EditText pwdText = (EditText) d.getWindow().findViewById(R.id.wifipwd_edit);
		TextView title = (TextView) d.getWindow().findViewById(R.id.wifi_ssid);
		
		title.setText(ssid);
		Button updatePwdBtn = (Button) d.getWindow().findViewById(R.id.settingwifi_btn);
		Button button = (Button) d.getWindow().findViewById(R.id.settingwifi_cancal_btn);
		updatePwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingDialog.show();
				// The typed text is appended to the request unchanged.
				new CmdForParamTask(3004).execute(pwdText.getText().toString());
				d.dismiss();
			}
		});
	}
	
	
	/**
	 * Fire-and-forget: the reply is ignored.
	 */
	private void stopRecord(){
		new Thread(){

			@Override
			public void run() {
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}
			
		}.start();
	}
	private void stopDetect(){
		new Thread(){

			@Override
			public void run() {
				HttpUtils.submitGetData(HttpUtils.DetectionStop);
			}
			
		}.start();
	}
	
    /**
     * Returns the number in the reply, or -1 when the reply cannot be read or is not an integer.
     * For example, a reply whose value is "0" gives 0, and one holding "abc" gives -1. The tasks
     * treat 0 as success.
     */
    private int parseXml(String xml){
    	int v=-1;
		try{
			ParseXml p = new ParseXml();
			v = Integer.parseInt( p.readStringXmlOut(xml));
		}catch(Exception e){
		}
		return v;
    }
    
    /**
     * The command code is fixed at construction. doInBackground sends the matching request;
     * onPostExecute, on the UI thread, applies the change only on a 0 reply and always dismisses
     * settingDialog. A code with no case sends nothing and returns 0, which counts as success.
     */
    private class CmdTask extends AsyncTask<Integer, String, Integer> {
    	int cmd = 0;
    	
    	public CmdTask(int cmd){
    		this.cmd = cmd;
    	}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 0;
			switch(cmd){
				case 2007:
					// The flag holds the current state, so the opposite request is sent.
					if(isMic){
						result = parseXml(HttpUtils.submitGetData(HttpUtils.AudioStop));
					}else{
						result = parseXml(HttpUtils.submitGetData(HttpUtils.AudioStart));
					}
					break;
					
				case 2008:
					// The preview is stopped before the OSD change and restarted after it,
					// whatever the result; those two replies are ignored.
					HttpUtils.submitGetData(HttpUtils.PreviewStop);
					if(isShowData){
						result = parseXml(HttpUtils.submitGetData(HttpUtils.CloseData));
					}else{
						result = parseXml(HttpUtils.submitGetData(HttpUtils.ShowData));
					}
					HttpUtils.submitGetData(HttpUtils.PreviewStart);
					break;
					
				case 3034:
					if(isShowSsid){
						result = parseXml(HttpUtils.submitGetData(HttpUtils.CloseShowSsid));
					}else{
						result = parseXml(HttpUtils.submitGetData(HttpUtils.ShowSsid));
					}
					break;
					
				case 2002:
					// Only 2002 and 2019 read params[0]; their callers pass the chosen index or
					// level.
					int value = params[0];
					//设置分辨率
					result = parseXml(HttpUtils.submitGetData(HttpUtils.SetRecordSize+value));
					break;
				case 2019:
					value = params[0];
					result = parseXml(HttpUtils.submitGetData(HttpUtils.FrameRateLevel+value));
					break;
				case 3013:
					result = parseXml(HttpUtils.submitGetData(HttpUtils.UpdateHardWare));
					break;
				case 3010:
					result = parseXml(HttpUtils.submitGetData(HttpUtils.Format));
					break;
				case 3011:
					result = parseXml(HttpUtils.submitGetData(HttpUtils.FactoryDefault));
					break;
					
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				switch(cmd){
				case 2007://MIC
					if(isMic){
						cmdResult.setIsMic(1);
						isMic=false;
						micSwitch.setBackgroundResource(R.drawable.swich_off);
					}else{
						cmdResult.setIsMic(0);
						isMic=true;
						micSwitch.setBackgroundResource(R.drawable.swich_on);
					}
					break;
				case 3011:
					getData();
					break;
				case 3013:
					getVer();
					break;
				case 2008:
					if(isShowData){
						cmdResult.setIsShowOsd(1);
						isShowData=false;
						timeSwitch.setBackgroundResource(R.drawable.swich_off);
					}else{
						cmdResult.setIsShowOsd(0);
						isShowData=true;
						timeSwitch.setBackgroundResource(R.drawable.swich_on);
					}
					break; 
					
				case 3034:
					if(isShowSsid){
						cmdResult.setIsShowSsid(1);
						isShowSsid=false;
						ssidSwitch.setBackgroundResource(R.drawable.swich_off);
					}else{
						cmdResult.setIsShowSsid(0);
						isShowSsid=true;
						ssidSwitch.setBackgroundResource(R.drawable.swich_on);
					}
					// A successful SSID change closes the screen at once through goBack.
					settingDialog.dismiss();
					goBack(null);
					break; 
					
				}
				// Firmware updates get their own success and failure toasts; every other command
				// shares the generic ones.
				if(cmd==3013){
					xToast.makeText(RtspAppSettingActivity.this, R.string.Setting_update_success).show();
				}else{
					xToast.makeText(RtspAppSettingActivity.this, R.string.App_setting_success).show();
				}
			}else{
				if(cmd==3013){
					xToast.makeText(RtspAppSettingActivity.this, R.string.Setting_update_nofile).show();
				}else{
					xToast.makeText(RtspAppSettingActivity.this, R.string.App_setting_fail).show();
				}
			}
			settingDialog.dismiss();
		}
    }
    
    /**
     * params[0] is required for both commands. For 3005 it must hold a date and a time separated
     * by a space, or index 1 of the split is out of range.
     */
    private class CmdForParamTask extends AsyncTask<String, String, Integer> {
    	int cmd = 0;
    	
    	public CmdForParamTask(int cmd){
    		this.cmd = cmd;
    	}
    	
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			String value = params[0];
			switch(cmd){ 
				case 3004:
					result = parseXml(HttpUtils.submitGetData(HttpUtils.SetWifi+value));
					// The reconnect request is sent whatever the SetWifi reply was.
					HttpUtils.submitGetData(HttpUtils.ReconnectWifi);
					break;
				case 3005:
					System.out.println(value.split(" ")[0]);
					System.out.println(value.split(" ")[1]);
					// Both the date and the time must be accepted for success.
					result = parseXml(HttpUtils.submitGetData(HttpUtils.SetDate+value.split(" ")[0]));
					// A failed time request turns the result into -1 even when the date was
					// accepted.
					if(parseXml(HttpUtils.submitGetData(HttpUtils.SetTime+value.split(" ")[1]))!=0){
						result = -1;
					}
					break;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				xToast.makeText(RtspAppSettingActivity.this, R.string.App_setting_success).show();
			}else{
				xToast.makeText(RtspAppSettingActivity.this, R.string.App_setting_fail).show();
			}
			settingDialog.dismiss();
		}
   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode==KeyEvent.KEYCODE_BACK){
	    	goBack(null);
	    }
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The 500 ms delay is fixed and does not wait for BackAsyncTask. cmdResult goes back with
	 * Setting_CODE as the result code.
	 */
	public void goBack(View v){ 
		dialog.show();
		new BackAsyncTask().execute();
		uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				dialog.dismiss();
		    	Intent intent=new Intent();
		    	Bundle mBundle = new Bundle();  
		    	mBundle.putSerializable("result", cmdResult);   
		    	intent.putExtras(mBundle);
		    	setResult(Setting_CODE,intent);
				finish();
			}
		}, 500);
		
	}
	
	/**
	 * Reverses what initData stopped: detection when isDetect is 1, and recording when isRecord is
	 * 2 and mode is 0. Replies are ignored.
	 */
	private class BackAsyncTask extends AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			if(isDetect == 1){
				HttpUtils.submitGetData(HttpUtils.DetectionStart);
			} 
			if(mode==0&&isRecord==2){
				HttpUtils.submitGetData(HttpUtils.RecordStart);
			}
			return null;
		}

	}
	
	/**
	 * Consumes every key. Back dismisses settingDialog and finishes without goBack, so no result
	 * is set and BackAsyncTask does not run.
	 */
	class ProgressOnKey implements DialogInterface.OnKeyListener{
		 @Override
		 public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		  if(keyCode == KeyEvent.KEYCODE_BACK)
		  {
			  settingDialog.dismiss();
			  finish();
		  }
		  return true;
		 }
	}

	/**
	 * These IVideoDataCallCack methods receive OnlineService callbacks and do nothing.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}

	@Override
	public void CallbackFunForCmdRecData(int value) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] Buf, int Res) {
		
	}
}
