/*
 * Sets a device's Wi-Fi password. The old-password row is hidden, and the request is sent only
 * after the user confirms a dialog. On OK, the two entries must match and be at least 8 characters
 * long. The text "cmd=1119;pwd=<new>;" is then sent by LAN to the hkid when netType is 1, and by
 * WAN to devId otherwise. The device's answer comes back through OnCallbackFunForLanDate, which
 * drops repeats within 500 ms. A success answer leaves for MainActivity through goMian, which also
 * closes MainAppSettingActivity.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.main.base.BaseSettingWifiPwdActivity;
import com.obvario.com.ui.xToast;

public class MainSettingWifiPwdActivity extends BaseSettingWifiPwdActivity implements IVideoDataCallCack{
    private Dialog updatePwdDialog = null;
    DevInfo devInfo;
    String title;
    String devid;
    private OnlineService ons;
    /**
     * Time in milliseconds of the last accepted 1119 answer. For example, an answer at 10,000 is
     * handled, a repeat at 10,300 is dropped (300 < 500), and one at 10,600 is handled.
     */
    private long isReceiveCallBack_1119 = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The old-password row is hidden because this flow never reads oldPwdEdit.
        findViewById(R.id.oldpwd_layout).setVisibility(View.GONE);
        devid = getIntent().getStringExtra("devid");
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        titleTv.setText(getIntent().getStringExtra("title"));
        oldPwdTv.setText(getString(R.string.Setting_wifipwd_old));
        pwdTv.setText(getString(R.string.Setting_wifipwd_input));
        secPwdTv.setText(getString(R.string.Setting_wifipwd_input_sec));
    }

    private void showDidlog(){
        updatePwdDialog = new AlertDialog.Builder(MainSettingWifiPwdActivity.this)
                .setTitle(R.string.wifi_pwd_success_title)
                .setMessage(R.string.wifi_pwd_success)
                .setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validation runs only when OK is pressed, after the dialog has appeared. A
                // mismatch or a short password only shows a toast, so the user must tap the
                // setting button again. For example, "abcdefg" is rejected because 7 < 8.
                if(!pwdEdit.getText().toString().equals(secPwdEdit.getText().toString())){
                    xToast.makeText(MainSettingWifiPwdActivity.this, getResources().getString(R.string.Setting_accesspwd_input_err)).show();
                }else{
                    if(pwdEdit.getText().toString().length()<8){
                        xToast.makeText(MainSettingWifiPwdActivity.this, getResources().getString(R.string.Setting_device_wifi_short)).show();
                    }else{
                        int res;
                        // netType 1 selects the LAN path addressed by hkid. Any other value goes
                        // over WAN by devId.
                        if(devInfo.getNetType()== 1){
                            res =ons.sendLanData(devInfo.getHkid(), "cmd=1119;pwd=" + pwdEdit.getText().toString() + ";");
                        }else{
                            res = ons.sendWanData(devInfo.getDevId(),"cmd=1119;pwd=" + pwdEdit.getText().toString() + ";");
                        }
                        // Only -1 is reported as a failure. Any other return waits for the answer
                        // in OnCallbackFunForLanDate, without a loader or timeout.
                        if(res== -1){
                            xToast.makeText(MainSettingWifiPwdActivity.this, getResources().getString(R.string.App_setting_fail)).show();
                        }

                    }
                }
            }
        }).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

            }
        }).create();
        if(!updatePwdDialog.isShowing()){
            updatePwdDialog.show();
        }
    }

    /**
     * Every tap builds a new confirmation dialog, so no dialog state carries over between
     * attempts.
     */
    public void setting(View v){
        showDidlog();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requires MainAppSettingActivity.instance to be set. That screen is closed and MainActivity
     * is started with devInfo and the ssid that the first menu had.
     */
    public void goMian(){
        MainAppSettingActivity.instance.finish();
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        intent.putExtra("ssid", getIntent().getStringExtra("ssid"));
        intent.setClass(MainSettingWifiPwdActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * setResult is never called, so a caller waiting for a result gets RESULT_CANCELED with no
     * data.
     */
    public void goBack(View v){
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        finish();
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
    public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType) {
        // Callbacks within 500 ms of the last 1119 answer are dropped. The timestamp starts at 0,
        // so the first answer always passes.
        long cur = System.currentTimeMillis();
        // ignore repeated answers arriving within 500 ms
        if((cur - isReceiveCallBack_1119) < 500) {
            return;
        }
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Only devid "302" with channal 1119 is handled. In that case hkid 0 means the
                // same password, 2 means failure, and any other value means success.
                if(devid.equals("302")){
                    switch (channal) {
                        case 1119:
                            if(hkid==0){
                                xToast.makeText(MainSettingWifiPwdActivity.this,R.string.Setting_wifi_same).show();
                            }else if(hkid==2){
                                xToast.makeText(MainSettingWifiPwdActivity.this,R.string.Setting_wifi_password_fail).show();
                            }else{
                                xToast.makeText(MainSettingWifiPwdActivity.this,R.string.Setting_wifi_success).show();
                                goMian();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        // Updated only by a 1119 answer, so other callbacks do not hide the one that follows.
        if(devid.equals("302") && channal == 1119){
            // Set on the callback thread after the UI work is posted, so the runnable already
            // queued still runs for this answer.
            isReceiveCallBack_1119 = cur;
        }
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
