/*
 * Edits a device's video settings, starting from a Result object passed in the intent. The
 * settings are detection time, motion sensitivity and loop recording. getData copies the values
 * out and initView shows them, with mode 1 hiding the two detection rows. Each change is sent at
 * once as "cmd=<code>;value=<v>;", by LAN when netType is 1 and by WAN otherwise. The same change
 * is written back into cmdResult. goBack returns cmdResult with result code 1, so the caller gets
 * the edited object. Time and sensitivity are picked on ViewOfSettingSelect, which returns the
 * chosen index.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.main.base.BaseVideoSettingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 视频设置
 */

public class MainVideoSettingActivity extends BaseVideoSettingActivity implements IVideoDataCallCack{

    private Map<String,Object> rawData =new HashMap<String,Object>();
    private Map<String,Object> rawData_2=new HashMap<String,Object>();
    private int loopRw; // 0关 ,1开
    private int time; // 移动侦测时间
    private int level; // 移动侦测灵敏度
    private Result cmdResult;
    private DevInfo devInfo;
    private OnlineService ons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
        cmdResult = (Result) getIntent().getSerializableExtra("result");
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        // getData must run before initView, because initView uses time and level as indexes into
        // timeValue and sens. Both must be valid indexes, or array access throws.
        getData();
        initView();
    }

    private void initView(){
        // Mode 1 hides the detection time and level rows, but their texts are still set below.
        if(cmdResult.getMode()==1){
            findViewById(R.id.detecttime).setVisibility(View.GONE);
            findViewById(R.id.detectlevel).setVisibility(View.GONE);
        }
        timeText.setText(timeValue[time]);
        if(loopRw==0){							// 0:关闭;1:打开
            isLoopWr=false;
            findViewById(R.id.loopwr_switch).setBackgroundResource(R.drawable.swich_off);
        }else{
            isLoopWr=true;
            findViewById(R.id.loopwr_switch).setBackgroundResource(R.drawable.swich_on);
        }
        sensText.setText(sens[level]);
    }

    private void getData(){
        time = cmdResult.getDetectTime();
        loopRw= cmdResult.getCycleRecord();		// 0:关闭;1:打开
        level = cmdResult.getMotionLevel();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack(View v){
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("result", cmdResult);
        intent.putExtras(mBundle);
        setResult(1, intent);
        finish();
    }

    /**
     * Pairs key[i] with value[i], so value must be at least as long as key. For example, keys
     * {"cmd","value"} with values {"1114","3"} give "cmd=1114;value=3;".
     */
    private String getCmd(String[] key, String[] value){
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<key.length;i++){
            sb.append(key[i] + "=" + value[i] + ";");
            System.out.println(sb.toString());
        }
        return sb.toString();
    }

    private void setTime(String value){
        String[] keys={"cmd", "value"};
        String[] values={"1114", value};
        // Same routing as every send here: netType 1 goes by LAN to hkid, and anything else by WAN
        // to devId. The send result is not checked.
        if(devInfo.getNetType()==1){
            ons.sendLanData(devInfo.getHkid(), getCmd(keys, values));
        }else{
            ons.sendWanData(devInfo.getDevId(), getCmd(keys, values));
        }
    }

    private void setLevel(int value){
        String[] keys={"cmd", "value"};
        String[] values={"1124", value + ""};
        if(devInfo.getNetType()==1){
            ons.sendLanData(devInfo.getHkid(), getCmd(keys, values));
        }else{
            ons.sendWanData(devInfo.getDevId(), getCmd(keys, values));
        }
    }

    public void goSelsetSens(View v){
        Intent intent = new Intent();
        intent.setClass(MainVideoSettingActivity.this,ViewOfSettingSelect.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("function", "sens");
        // Sends the full label array and the current label. The picker sends back the chosen
        // position as the int extra "result".
        mBundle.putStringArray("info", sens);
        mBundle.putString("name", sensText.getText().toString());
        intent.putExtras(mBundle);
        startActivityForResult(intent, LEVEL_CODE);
    }

    public void goSelsetTime(View v){
        Intent intent = new Intent();
        intent.setClass(MainVideoSettingActivity.this,ViewOfSettingSelect.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("function", "time");
        mBundle.putStringArray("info", timeValue);
        mBundle.putString("name", timeText.getText().toString());
        intent.putExtras(mBundle);
        startActivityForResult(intent, TIME_CODE);
    }

    /**
     * The switch state, the drawable and cmdResult flip before the command is sent. The value sent
     * is the new state: 1 for on, 0 for off.
     */
    public void setLoopWr(View v){
        int values;
        if(isLoopWr){
            values=0;
            isLoopWr=false;
            findViewById(R.id.loopwr_switch).setBackgroundResource(R.drawable.swich_off);
            cmdResult.setCycleRecord(0);
        }else{
            values = 1;
            isLoopWr=true;
            findViewById(R.id.loopwr_switch).setBackgroundResource(R.drawable.swich_on);
            cmdResult.setCycleRecord(1);
        }
        String[] keys={"cmd", "value"};
        String[] vs={"1123",values+""};
        if(devInfo.getNetType()==1){
            ons.sendLanData(devInfo.getHkid(), getCmd(keys, vs));
        }else{
            ons.sendWanData(devInfo.getDevId(), getCmd(keys, vs));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker closes without a result, for example on back, and then
        // nothing changes.
        if(data==null){
            return;
        }
        int result = data.getExtras().getInt("result");
        // Sensitivity needs both requestCode and resultCode to equal LEVEL_CODE. The time branch
        // below checks only that resultCode equals TIME_CODE.
        if(requestCode==LEVEL_CODE&&resultCode==LEVEL_CODE){
            sensText.setText(sens[result]);
            cmdResult.setMotionLevel(result);
            setLevel(result);
        }
        if(resultCode==TIME_CODE){
            // The returned index updates the label, the stored value and the device. For example,
            // index 2 shows timeValue[2] and sends "cmd=1114;value=2;".
            timeText.setText(timeValue[result]);
            cmdResult.setDetectTime(result);
            setTime(result+"");
        }
    }

    @Override
    public void CallbackFunForCmdRecData(int cmd) {

    }

    @Override
    public void OnCallbackFunForDataServer(String CallId, byte[] buf, int videoheight, int videowidth, int videobps,
                                           int cameraID) {

    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] buf, int size, int check, int Time,
                                                   int DisplayTime, int fcode) {

    }

    @Override
    public void OnCallbackFunForLanDate(String did, String callID, int result, int result_int, int W, String data) {

    }

    @Override
    public void OnCallbackFunForRegionMonServer(int result) {

    }

    @Override
    public void OnCallbackFunForComData(int cmd, int value, int mServerType, String data) {

    }

    @Override
    public void OnCallbackFunForGetItem(byte[] buffer, int lenth) {

    }

}
