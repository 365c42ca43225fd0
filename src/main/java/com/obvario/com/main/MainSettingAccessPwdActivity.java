/*
 * Lets the user change a device's access password and waits for the device to confirm it.
 * setting() checks three things in order: the two new entries match, the old password matches the
 * stored WAN password, and the new one has at least 4 characters. Only then does it call
 * setAccessPswdEX. If that call returns 0, the loading dialog is shown and mHandler gets a delayed
 * timeout message. Answers come back on OnCallbackFunForComData: cmd 115 either fails the request
 * or stores the password and calls getState; cmd 119 carries the password that ends the wait. Both
 * answers and the timeout share LoadingDialog and mHandler, so whichever ends the wait must
 * dismiss one and clear the other.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.main.base.BaseSettingWifiPwdActivity;
import com.obvario.com.ui.xLoadingDialog;
import com.obvario.com.ui.xToast;
import com.hk.cam.Util.SharedPreferencesMaganger;

public class MainSettingAccessPwdActivity extends BaseSettingWifiPwdActivity implements IVideoDataCallCack{
    private Dialog updatePwdDialog = null;
    private Dialog LoadingDialog;
    DevInfo devInfo;
    String devid;
    private OnlineService ons;
    private AlertDialog ErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and reused. setting() shows it, and the first of a failed 115 answer,
        // a 119 answer with a pwd entry, or the timeout dismisses it.
        LoadingDialog = xLoadingDialog.createLoadingDialog(MainSettingAccessPwdActivity.this);
        devid = getIntent().getStringExtra("devid");
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
        titleTv.setText(getIntent().getStringExtra("title"));
        oldPwdTv.setText(getString(R.string.Setting_accesspwd_old));
        pwdTv.setText(getString(R.string.Setting_accesspwd_input));
        secPwdTv.setText(getString(R.string.Setting_accesspwd_input_sec));
        ons = OnlineService.getInstance();
        // Registers this screen as the receiver on the shared OnlineService instance, so the
        // answers to setAccessPswdEX reach OnCallbackFunForComData below.
        ons.setCallBackData(this);
    }

    public void setting(View v){
        System.out.println("setting access password of " + devid);
        // The old password is checked before the length, so a short new password is only reported
        // once the old one is correct. For example, "abc" typed twice with the right old password
        // is rejected because 3 < 4.
        if(!pwdEdit.getText().toString().equals(secPwdEdit.getText().toString())){
            xToast.makeText(this, getResources().getString(R.string.Setting_accesspwd_input_err)).show();
        }else {
            if (!checkOldPwd()) {
                xToast.makeText(this, R.string.Setting_accesspwd_old_error).show();
            } else {
                if (pwdEdit.getText().toString().length() < 4) {
                    Toast.makeText(this, R.string.Setting_accesspwd_short, Toast.LENGTH_LONG).show();
                } else if (ons.setAccessPswdEX(devid, oldPwdEdit.getText().toString(), pwdEdit.getText().toString()) == 0) {
                    LoadingDialog.show();
                    // time out after 10 seconds without an answer
                    mHandler.sendEmptyMessageDelayed(0, 1000 * 10);
                } else {
                    xToast.makeText(this, getResources().getString(R.string.Setting_accesspwd_fail)).show();
                }
            }
        }
    }

    private void showDidlog(){
        updatePwdDialog = new AlertDialog.Builder(MainSettingAccessPwdActivity.this).setTitle(R.string.Setting_accesspwd_success).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBack(null);
            }
        }).create();
        if(!updatePwdDialog.isShowing()){
            updatePwdDialog.show();
        }
    }

    /**
     * Back goes through goBack() so the caller still receives result code 1. Other keys get the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack(View v){
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        setResult(1, intent);
        finish();
    }

    private boolean checkOldPwd(){
        boolean b = false;
        // The typed old password is compared against the WAN password stored for devid. Only a
        // result of 1 counts as a match. The 119 handler keeps that stored value current.
        if(ons.doCheckAccessPwd(oldPwdEdit.getText().toString(), SharedPreferencesMaganger.getWanPwd(MainSettingAccessPwdActivity.this, devid))== 1){
            b = true;
        }
        return b;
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

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. Exceptions thrown by show()
     * are caught and dropped. The OK button only closes the dialog.
     */
    private void ErrorDialog(final int msg){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ErrorDialog = new android.app.AlertDialog.Builder(MainSettingAccessPwdActivity.this)
                        .setTitle(msg)
                        .setNegativeButton(R.string.App_ok, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){

                            }
                        }).create();
                try{
                    if(!ErrorDialog.isShowing()){
                        ErrorDialog.show();
                    }
                }catch(Exception e){}
            }
        });
    }

    @Override
    public void OnCallbackFunForComData(int cmd, int value, int mServerType, String data) {
        // A value of 1 saves the new password locally and calls getState. The loader and timeout
        // stay active until the 119 answer. Any other value ends the wait here with a failure
        // toast.
        if(cmd==115){ // 设置密码
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    switch (value) {
                        case 1:
                            SharedPreferencesMaganger.setPwd(MainSettingAccessPwdActivity.this, devid, pwdEdit.getText().toString());
                            ons.getState(devid);
                            break;

                        default:
                            LoadingDialog.dismiss();
                            mHandler.removeCallbacksAndMessages(null);
                            xToast.makeText(MainSettingAccessPwdActivity.this, getResources().getString(R.string.Setting_accesspwd_fail)).show();
                            break;
                    }

                }
            });
        }
        if(cmd==119){ // 获取密码
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Data is parsed as ";"-separated key=value pairs. For example, "a=1;pwd=xyz;"
                    // gives the entries "a=1" and "pwd=xyz", and the second one matches with value
                    // "xyz". An entry without "=" throws on index 1, is caught and is skipped. If
                    // no pwd entry arrives, the loader stays until the timeout fires.
                    String[] arrey = data.split(";");
                    Log.i("", "......getState>>" + arrey.length);
                    for (int j = 0; j < arrey.length; j++) {
                        try {
                            String key = arrey[j].split("=")[0];
                            String values = arrey[j].split("=")[1];
                            if (key.equals("pwd")) {
                                LoadingDialog.dismiss();
                                mHandler.removeCallbacksAndMessages(null);
                                SharedPreferencesMaganger.setWanPwd(MainSettingAccessPwdActivity.this, devid, values);
                                // The dialog's OK goes back with the result.
                                showDidlog();
                                // Stops at the first pwd entry, so the success dialog is shown
                                // only once per answer.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Message 0 is posted by setting() with a 10-second delay. removeCallbacksAndMessages(null) in
     * the answer handlers cancels it, so the timeout only fires when no answer ended the wait.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    // The loader is dismissed before the timeout error dialog is shown.
                    LoadingDialog.dismiss();
                    ErrorDialog(R.string.Video_net_timeout);
                    break;
            }
        }
    };

    @Override
    public void OnCallbackFunForGetItem(byte[] buffer, int lenth) {

    }
}
