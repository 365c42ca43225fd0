/*
 * Hub screen for one camera. It reads an ssid and an RTSP flag from its launch intent and then,
 * through the shared OnlineService singleton, either opens an RTSP connection or logs in over LAN.
 * Each go* button handler uses isRtsp to pick the RTSP screen or the LAN/WAN screen, and passes
 * ssid, cmdResult and devInfo along as extras. A device picked in the device list comes back
 * through onActivityResult, which stores devInfo and asks the device for its settings. Replies to
 * that request fill cmdResult in OnCallbackFunForLanDate, where the version reply also starts or
 * stops the heartbeat.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.NetReceiver;
import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.RtspService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.main.common.RtspAppSettingActivity;
import com.obvario.com.main.common.RtspDeviceListActivity;
import com.obvario.com.main.common.RtspFileActivity;
import com.obvario.com.main.common.RtspVideoActivity_new;
import com.obvario.com.ui.xToast;
import com.hk.cam.Util.Global;
import com.hk.cam.Util.SharedPreferencesMaganger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as OnlineService's data callback. setCallBackData(this) is repeated in onCreate, onResume
 * and onActivityResult, so after each of those steps the callbacks reach this instance.
 */
public class MainActivity extends Activity implements IVideoDataCallCack {

    /**
     * 通用Tag
     */
    private final static String TAG = "Main Service";
    /**
     * 控制命令操作对象
     */
    private OnlineService ons;
    /**
     * Dialog退出符
     */
    private Dialog ExitDialog;
    /**
     * 消息(对话框)回调状态码
     */
    private int DEV_CODE = 1;
    /**
     * Request code for the settings and video screens. onActivityResult has no branch for it,
     * because it acts only when resultCode equals DEV_CODE.
     */
    private int SETTING_CODE = 3;
    /**
     * In LAN/WAN mode this must be non-null, since onCreate and goAppSetting call startsWith on
     * it. In RTSP mode onActivityResult replaces it with the ssid the device list returns.
     */
    private String ssid;
    /**
     * Set once from the "isrtsp" extra. It selects the RTSP or LAN/WAN path in onCreate, in every
     * go* handler, in onResume, in onActivityResult and in CallbackFunForCmdRecData.
     */
    private boolean isRtsp = false;

    /**
     * Settings cache for the current device. onCreate creates it empty, OnCallbackFunForLanDate
     * fills it one field per reply, and the device list's result replaces it. It goes to child
     * screens as the "result" extra.
     */
    private Result cmdResult;
    //连接已有设备

    private DevInfo devInfo;

    /**
     * 后台服务标志,为True代表已绑定
     */
    private boolean isBound;

    /**
     * 映射服务
     */
    private ServiceConnection conn = new ServiceConnection() {
        // Only logs. isBound stays true here, so a later unBindService still calls unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected()");
            // The cast works because bindService asks for RtspService, whose binder is a MyBinder.
            RtspService.MyBinder binder = (RtspService.MyBinder) service;
            RtspService s = binder.getService();
            // 调用RtspService中的方法：
            s.MyMethod();
            // isBound is set only here, once the binder arrives; unBindService skips unbinding until
            // then.
            isBound = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ssid is null when the extra is absent. The LAN/WAN branch below calls startsWith on it,
        // so that path needs the extra.
        ssid = this.getIntent().getStringExtra("ssid");
        isRtsp = getIntent().getBooleanExtra("isrtsp", false);
        cmdResult = new Result();
        // Registering on the process-wide singleton routes OnCallbackFunForLanDate and
        // CallbackFunForCmdRecData to this activity.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        ons.regionVideoDataServer();
        // Android 7 and later deliver CONNECTIVITY_ACTION only to receivers registered in code:
        // the first menu registers one for the whole app, before its handler is added.
        if (NetReceiver.ehList.isEmpty()) {
            getApplicationContext().registerReceiver(new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        ons.setNetState();

        if (isRtsp) {
            // An exception from initConnect or openConnect is only printed and the screen still
            // opens. In that case setIsRtsp(true) is skipped, because it comes after the call that
            // threw.
            try {
                ons.initConnect();
                ons.openConnect();
                ons.setIsRtsp(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ons.setIsRtsp(false);
            // 连接设备
            if (!Global.isLogin) {
                ons.initLan();
                // The flag is set before login runs. A later MainActivity in the same process
                // therefore skips initLan and login, whatever this login's outcome, until
                // something clears Global.isLogin.
                Global.isLogin = true;
                ons.login("pptsmart", "pptsmart", SharedPreferencesMaganger.getHost(this), ssid.startsWith("P"));
            }
        }
    }

    /**
     * 进入文件管理操作
     *
     * @param v
     */
    public void goFile(View v) {
        // The RTSP file screen gets only the ssid. The LAN/WAN file screen gets cmdResult and
        // devInfo, and devInfo is still null if no device has been chosen yet.
        if (isRtsp) {
            Intent i = new Intent();
            i.putExtra("ssid", ssid);
            i.setClass(this, RtspFileActivity.class);
            startActivity(i);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainFileActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("result", cmdResult);
            mBundle.putSerializable("devInfo", devInfo);
            intent.putExtras(mBundle);
            startActivity(intent);
        }

    }

    /**
     * 进入设备管理操作
     *
     * @param v
     */
    public void goDevice(View v) {
        System.out.println("ssid=" + ssid);
        // Both branches start for result with DEV_CODE, so the chosen device (LAN/WAN) or ssid
        // (RTSP) comes back through onActivityResult.
        if (isRtsp) {
            Intent i = new Intent();
            i.putExtra("ssid", ssid);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("result", cmdResult);
            i.putExtras(mBundle);
            i.putExtra("isOnline", ons.isOnline());
            i.setClass(this, RtspDeviceListActivity.class);
            startActivityForResult(i, DEV_CODE);
        } else {
            Bundle mBundle = new Bundle();
            if (devInfo != null) {
                mBundle.putSerializable("devInfo", devInfo);
            }
            Intent intent = new Intent();
            intent.putExtra("ssid", ssid);
            intent.putExtras(mBundle);
            intent.setClass(this, MainDeviceListActivity.class);
            startActivityForResult(intent, DEV_CODE);
        }

    }


    /**
     * 进入系统设置操作
     *
     * @param v
     */
    public void goAppSetting(View v) {
        if (isRtsp) {
            // RTSP settings open only while OnlineService reports the device online; otherwise an
            // offline toast is shown.
            if (ons.isOnline()) {
                Intent i = new Intent();
                i.putExtra("ssid", ssid);
                i.setClass(this, RtspAppSettingActivity.class);
                startActivity(i);
            } else {
                xToast.makeText(this, this.getResources().getString(R.string.DeviceManager_select_offline)).show();
            }
        } else {
            if (devInfo != null) {
                System.out.println("ssid=" + ssid);
                // Settings open when the stored LAN and WAN access passwords for this device pass
                // doCheckAccessPwd (it returns 1), or when ssid starts with "P". For example, a
                // check result of 0 with ssid "X1" shows the password error, while the same result
                // with ssid "P1" opens settings.
                if (ons.doCheckAccessPwd(SharedPreferencesMaganger.getPwd(this, devInfo.getDevId()), SharedPreferencesMaganger.getWanPwd(this, devInfo.getDevId())) != 1 && !ssid.startsWith("P")) {
                    xToast.makeText(this, R.string.Setting_accesspwd_error).show();
                } else {
                    Intent i = new Intent();
                    Bundle mBundle = new Bundle();
                    i.setClass(this, MainAppSettingActivity.class);
                    i.putExtra("ssid", ssid);
                    mBundle.putSerializable("result", cmdResult);
                    mBundle.putSerializable("devInfo", devInfo);
                    i.putExtras(mBundle);
                    startActivityForResult(i, SETTING_CODE);
                }
            } else {
                xToast.makeText(this, this.getResources().getString(R.string.Main_nodevice)).show();
                return;
            }
        }


    }

    /**
     * 进入视频播放操作
     *
     * @param v
     */
    public void goVideo(View v) {
        if (isRtsp) {
            if (ons.isOnline()) {
                Intent i = new Intent();
                Bundle mBundle = new Bundle();
                i.putExtra("ssid", ssid);
                mBundle.putSerializable("result", cmdResult);
                i.putExtras(mBundle);
                i.setClass(this, RtspVideoActivity_new.class);
                startActivity(i);
            } else {
                xToast.makeText(this, this.getResources().getString(R.string.DeviceManager_select_offline)).show();
            }

        } else {
            if (devInfo != null) {

                // Inside the 192.168.100 subnet the video screen opens at once. Outside it, the
                // password check decides whether a tip dialog is shown first.
                if (!isAP()) {
                    // When checkDefalultAccPwd returns 1, the tip dialog appears and the video
                    // screen opens only from its OK button. Any other value opens the video screen
                    // directly.
                    if (checkDefalultAccPwd(devInfo.getDevId(), SharedPreferencesMaganger.getWanPwd(this, devInfo.getDevId())) == 1) {
                        Dialog updatePwdDialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.str_updatepwd_tip).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent();
                                        Bundle mBundle = new Bundle();
                                        i.setClass(MainActivity.this, MainVideo_n.class);
                                        mBundle.putSerializable("result", cmdResult);
                                        mBundle.putSerializable("devInfo", devInfo);
                                        i.putExtras(mBundle);
                                        startActivityForResult(i, SETTING_CODE);
                                    }
                                }).create();
                        updatePwdDialog.show();

                    } else {
                        Intent i = new Intent();
                        Bundle mBundle = new Bundle();
                        i.setClass(this, MainVideo_n.class);
                        mBundle.putSerializable("result", cmdResult);
                        mBundle.putSerializable("devInfo", devInfo);
                        i.putExtras(mBundle);
                        startActivityForResult(i, SETTING_CODE);
                    }
                } else {
                    Intent i = new Intent();
                    Bundle mBundle = new Bundle();
                    i.setClass(this, MainVideo_n.class);
                    mBundle.putSerializable("result", cmdResult);
                    mBundle.putSerializable("devInfo", devInfo);
                    i.putExtras(mBundle);
                    startActivityForResult(i, SETTING_CODE);
                }


            } else {
                xToast.makeText(this, this.getResources().getString(R.string.Main_nodevice)).show();
                return;
            }
        }

    }

    private boolean isAP() {
        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        if (ipAddress.substring(0, ipAddress.lastIndexOf('.')).startsWith("192.168.100")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls doCheckAccessPwd with a fixed first password and paw. A return of 1 maps to 1; any
     * other return maps to -1.
     */
    private int checkDefalultAccPwd(String devid, String paw) {
        int result = -1;
        if (ons.doCheckAccessPwd("1234", paw) != 1) {
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }

    // 监听物理机退出
    private void ShowExitDialog() {
        // Posted to the UI thread so callers on any thread can use it. Each call builds a new
        // dialog and stores it in ExitDialog, which the button handlers then dismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExitDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.str_app_exit_dialog)
                        .setPositiveButton(R.string.str_app_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExitDialog.dismiss();
                                finish();
                                // System.exit ends the whole process, including OnlineService's
                                // state. The negative button, by contrast, only finishes this
                                // screen.
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(R.string.str_app_runing_backgorund, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 关闭当前界面，进程保留在后台
                                ExitDialog.dismiss();
                                finish();
                            }
                        }).create();
                // Any exception from show is swallowed, so the dialog simply does not appear.
                try {
                    if (!ExitDialog.isShowing()) {
                        ExitDialog.show();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }


    private void bindService() {
        Intent intent = new Intent(this, RtspService.class);
        Log.i(TAG, "bindService()");
        // BIND_AUTO_CREATE creates RtspService if it is not running. isBound turns true only
        // later, when conn's onServiceConnected runs.
        this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /*
     * 释放服务
     */
    private void unBindService() {
        // Unbinds only after onServiceConnected has run, then clears isBound so a second call does
        // nothing.
        Log.i(TAG, "unBindService() start....");
        if (isBound == true) {
            Log.i(TAG, "unBindService() flag");
            this.unbindService(conn);
            isBound = false;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so callbacks come back here after a child
        // screen returns. In RTSP mode it also binds RtspService each time, and onDestroy releases
        // it.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        if (isRtsp) {
            this.bindService();
        }
    }

    /*
     * 启动心跳
     */
    private void setHeartBeat() {
        System.out.println("setHeartBeat...");
        // Only a four-digit version starting with 11 keeps a heartbeat. For example 1105 gives
        // "1105" and a heartbeat, 1205 stops it, and 110 has length 3 and stops it. devInfo must
        // already be set when the version reply arrives.
        String ver = String.valueOf(cmdResult.getVer());
        if (ver.length() == 4 && ver.startsWith("11")) {
            // Net type 1 sends the LAN heartbeat, using the mac read from system info item 204.
            // Any other type sends the WAN heartbeat by device id.
            if (devInfo.getNetType() == 1) {
                ons.heartBeatLan(devInfo.getHkid(), getWifiMac(ons.getLanSysInfo(204, devInfo.getDevId())));
            } else {
                ons.heartBeatWan(devInfo.getDevId());
            }
        } else {
            ons.stopHeartBeat();
        }

    }

    private String getWifiMac(String sysInfo) {
        String mac = "";
        String[] data = sysInfo.split(";");
        for (int i = 0; i < data.length; i++) {
            String key = data[i].substring(0, data[i].indexOf("="));
            String value = data[i].substring(data[i].indexOf("=") + 1,
                    data[i].length());
            if (key.equals("mac")) {
                mac = value;
                break;
            }
        }
        return mac;
    }

    @Override
    public void onDestroy() {
        // The heartbeat stops whenever this screen is destroyed, including when the user chooses
        // to keep running in the background, and RtspService bound in onResume is released.
        ons.stopHeartBeat();
        unBindService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A child that finishes without result data yields null and is ignored.
        if (data != null) {
            Bundle bundle = data.getExtras();
            System.out.println(">..." + resultCode);
            // Compares resultCode, not requestCode, so only a child that returns result code 1
            // changes state, whichever screen started it.
            if (resultCode == DEV_CODE) {
                if (isRtsp) {
                    ssid = bundle.getString("ssid");
                } else {
                    // 返回设备
                    devInfo = (DevInfo) bundle.getSerializable("devInfo");
                    cmdResult = (Result) bundle.getSerializable("result");
                    // A missing "result" extra falls back to an empty Result, so later setters and
                    // child screens never see null.
                    if (cmdResult == null) {
                        cmdResult = new Result();
                    }
                    ons = OnlineService.getInstance();
                    ons.setCallBackData(this);
                    // Both paths send the same settings request. Net type 2 sends it over WAN by
                    // device id; any other type first fetches LAN system info, then sends it over
                    // LAN by hkid.
                    if (devInfo.getNetType() == 2) {
                        ons.sendWanData(devInfo.getDevId(), "cmd=1117;");
                    } else {
                        ons.getLanSysDevInfo(devInfo.getHkid(), devInfo.getDevId());
                        ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
                    }

                }

            }
        }
    }

    /**
     * Frame callbacks are empty: this screen shows no video of its own.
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
    public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
                                        String audioType) {
        // Only replies tagged "302" are handled. channal selects which cmdResult field is set, and
        // hkid carries the value.
        if (devid.equals("302")) {

            switch (channal) {
                case 1111://录像
                    cmdResult.setIsRecord(hkid);
                    break;
                case 1112://监控
                    cmdResult.setIsShowOsd(hkid);
                    break;
                case 1113://分辨率
                    cmdResult.setResolution(hkid);
                    break;
                case 1114://监控检测时间
                    cmdResult.setDetectTime(hkid);
                    break;
                case 1136:
                    cmdResult.setFps(hkid);
                    break;
                // Both this case and 1130 write the same SD field, so whichever reply arrives last
                // wins.
                case 1120://sd卡
                    cmdResult.setIsHaveSd(hkid);
                    break;
                case 1121:// 视频模式
                    cmdResult.setMode(hkid);
                    break;
                case 1118://OSD
                    cmdResult.setIsShowSsid(hkid);
                    break;
                case 1123://循环录像
                    cmdResult.setCycleRecord(hkid);
                    break;
                case 1122://录音
                    cmdResult.setIsMic(hkid);
                    break;
                case 1124:// 动体检测级别
                    cmdResult.setMotionLevel(hkid);
                    break;
                case 1130:
                    cmdResult.setIsHaveSd(hkid);
                    break;
                case 1133://版本
                    // Because setHeartBeat reads the version just stored, this reply can also stop
                    // a running heartbeat.
                    cmdResult.setVer(hkid);
                    //启动心跳
                    setHeartBeat();

                    break;

                case 1132:
                    cmdResult.setPower(hkid);
                    break;
                case 1134:
                    cmdResult.setIsSignal(hkid);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void CallbackFunForCmdRecData(int cmd) {
        // Command 119 reopens the RTSP connection. In LAN/WAN mode, and for any other command,
        // nothing happens.
        if (cmd == 119) {
            if (isRtsp) {
                ons.openConnect();
            }
        }
    }

    /**
     * Back shows the exit dialog and is consumed, so the default back handling never runs. Every
     * other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean supRetVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                break;
            default:
                supRetVal = super.onKeyDown(keyCode, msg);
                break;
        }
        return supRetVal;
    }

    private void exit() {
        ShowExitDialog();
    }

    /**
     * 退出判断
     */
    private Boolean isExit = false;

    /**
     * 双击返回退出程序
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            xToast.makeText(this, R.string.App_exit).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有再次点击返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // On the second press, RTSP mode stops network-state tracking and releases RtspService
            // before finishing. The unBindService in onDestroy then does nothing, because isBound
            // is already false.
            if (isRtsp) {
                ons.removeNetState();
                unBindService();
            }
            finish();
        }
    }

    @Override
    public void OnCallbackFunForRegionMonServer(int mFlag) {

    }

    @Override
    public void OnCallbackFunForComData(int mType, int mResult, int AttachValueBufSize, String AttachValueBuf) {

    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

    }
}
