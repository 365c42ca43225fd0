/*
 * Edits the device's recording settings: cycle recording, motion detection time and motion
 * sensitivity. The caller passes a Result object, whose values are copied into fields, shown on
 * screen, and returned with result code 1 when the user goes back. Time and sensitivity are picked
 * on ViewOfSettingSelect and come back through onActivityResult, while the loop switch toggles
 * directly. Each change goes to the device through CmdTask, which reports success only for a 0
 * reply and updates the Result so the caller gets the new values.
 */
package com.obvario.com.main.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.main.ViewOfSettingSelect;
import com.obvario.com.main.base.BaseVideoSettingActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xDevListAdapterForRtsp;
import com.obvario.com.ui.xProgressDialog;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseXml;

/**
 * rtsp录像设置
 *
 */
public class RtspVideoSettingActivity extends BaseVideoSettingActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getData, which reads every field from this object.
		cmdResult = (com.obvario.com.bean.Result) this.getIntent().getSerializableExtra("result");
		getData();
		initView();
	}
	
	private String[]					devid;
	private com.obvario.com.bean.Result		cmdResult;
	private xDevListAdapterForRtsp		adapter;
	/**
	 * Cycle-recording flag as the device reports it, where 0 means on; it and cmdResult change
	 * only after the device accepts a toggle.
	 */
	private int							loopRw;
	private int 						time;
	private int							mode;
	private int							level;
	/**
	 * 设置循环录像
	 */
	public void setLoopWr(View v){
		xProgressDialog.showMsg("", this, null);
		new CmdTask(3033).execute();
	}
	
	public void goSelsetTime(View v){
		Intent intent=new Intent();
		intent.setClass(RtspVideoSettingActivity.this,ViewOfSettingSelect.class);
		Bundle mBundle =new Bundle();;
		mBundle.putString("function", "time");
		mBundle.putStringArray("info", timeValue);
		mBundle.putString("name", timeText.getText().toString());
		intent.putExtras(mBundle);
		// The picked index comes back in the "result" extra and is handled in onActivityResult.
		startActivityForResult(intent,TIME_CODE);
	}
	
	/**
	 * 跳转到灵敏度设置
	 */
	public void goSelsetSens(View v){
		Intent intent=new Intent();
		intent.setClass(RtspVideoSettingActivity.this,ViewOfSettingSelect.class);
		Bundle mBundle =new Bundle();;
		mBundle.putString("function", "sens");
		mBundle.putStringArray("info", sens);
		mBundle.putString("name", sensText.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent,LEVEL_CODE);
	}
	
	private void getData(){
		loopRw 	 = cmdResult.getCycleRecord();
		time 	 = cmdResult.getMotionTime();
		mode 	 = cmdResult.getMode();
		level 	 = cmdResult.getMotionLevel();
	}
	
	
	private void initView(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loopRw==0){//0 表示循环录像开启
					loopSwitch.setBackgroundResource(R.drawable.swich_on);
				}
				if(mode==0){//隐藏侦测时间和灵敏度
					findViewById(R.id.detecttime).setVisibility(View.GONE);
					findViewById(R.id.detectlevel).setVisibility(View.GONE);
				}
				// time and level are used as indexes into the label arrays, so they must lie
				// within the bounds of timeValue and sens.
				timeText.setText(timeValue[time]);
				sensText.setText(sens[level]);
			}
		});
		
		
	}
	
	
	/**
	 * Runs one HTTP command on a worker thread, chosen by the command code given to the
	 * constructor. The time and level codes take the new index as the single execute argument,
	 * while the loop toggle takes none.
	 */
	private class CmdTask extends AsyncTask<Integer, String, Integer>{
		
		int cmd = 0;
		public CmdTask(int cmd){
			this.cmd = cmd;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			int result =0;
			int value  = 0;
			switch(cmd){
			case 3029:
				value = params[0];
				result = parseXml(HttpUtils.submitGetData(HttpUtils.MotionTime+value));
				// The new value is stored in the Result only after the device accepts it, so a
				// refusal keeps the old value for the label reset in onPostExecute.
				if(result==0){
					cmdResult.setMotionTime(value);
				}
				break;
			case 3031:
				value = params[0];
				result = parseXml(HttpUtils.submitGetData(HttpUtils.MotionLevel+value));
				if(result==0){
					cmdResult.setMotionLevel(value);
				}
				break;
			case 3033:
				// The toggle sends the opposite of loopRw: 1 sends "0", anything else sends "1".
				// loopRw, cmdResult and the switch image change only in onPostExecute, after a 0
				// reply.
				if(loopRw==1){
					result = parseXml(HttpUtils.submitGetData(HttpUtils.CycleRecord+"0"));
				}else{
					result = parseXml(HttpUtils.submitGetData(HttpUtils.CycleRecord+"1"));
				}
				break;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				switch(cmd){
				case 3033:
					// Example: with loopRw at 1 the task sent "0"; after a 0 reply the switch
					// shows on, and loopRw and the Result both become 0.
					if(loopRw==1){
						loopSwitch.setBackgroundResource(R.drawable.swich_on);
						loopRw=0;
						cmdResult.setCycleRecord(0);
					}else{
						loopSwitch.setBackgroundResource(R.drawable.swich_off);
						loopRw=1;
						cmdResult.setCycleRecord(1);
					}
					break;
				}
				xToast.makeText(RtspVideoSettingActivity.this, R.string.App_setting_success).show();
			}else{
				// A refused time or level shows the stored value again.
				timeText.setText(timeValue[cmdResult.getMotionTime()]);
				sensText.setText(sens[cmdResult.getMotionLevel()]);
				xToast.makeText(RtspVideoSettingActivity.this, R.string.App_setting_fail).show();
			}
			xProgressDialog.close();
		}
	}
	
	
	/**
	 * Returns the reply's value as an int, or -1 when the XML can't be read or the text isn't a
	 * number, so anything but a clean "0" counts as failure.
	 */
	private int parseXml(String xml){
		int value = -1;
		try{
			ParseXml p = new ParseXml();
			value = Integer.parseInt(p.readStringXmlOut(xml));
		}catch(Exception e){	
		}
		return value;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(data!=null){
			Bundle extras = data.getExtras();
			int result = extras.getInt("result");
			// The label shows the picked index before the request runs, and the stored one again
			// if the device refuses it. The progress dialog is closed in onPostExecute.
			xProgressDialog.showMsg("", this, null);
			// The choice between time and level is made from resultCode, which ViewOfSettingSelect
			// must set to TIME_CODE or LEVEL_CODE.
			if(resultCode==TIME_CODE){
				timeText.setText(timeValue[result]);
				new CmdTask(3029).execute(result);
			}
			if(resultCode==LEVEL_CODE){
				sensText.setText(sens[result]);
				new CmdTask(3031).execute(result);
			}
		}
	
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			goBack(null);
        }
		// Back returns the edited Result to the caller. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends back cmdResult, which holds only the values the device accepted, under "result" with
	 * result code 1.
	 */
	public void goBack(View v){
		Intent intent =new Intent();
		Bundle mBundle =new Bundle();;
		mBundle.putSerializable("result",cmdResult);
		intent.putExtras(mBundle);
		setResult(1, intent);
		finish();
	}
	
	
}
