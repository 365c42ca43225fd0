/*
 * Shows the live stream of one camera device taken from the intent extras, with controls to
 * capture, record, switch between normal and detect modes, mute and change volume. onCreate
 * registers this activity as the OnlineService callback, reads the device and its last status
 * snapshot, builds the layout and sends an opening command over LAN or WAN. onStart stops any
 * stream and, one second later, a background task opens the call. Frames and device replies arrive
 * on OnlineService callbacks: the first frame sizes the view, and the replies update the shared
 * fields recordState, mode and cmdResult, which goBack returns to the caller. The static
 * Global.isChangeSrccen flag decides which calls open or close a stream.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.data.Account;
import com.obvario.com.main.base.BaseVideoActivity;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.xAlarmToast;
import com.obvario.com.ui.xProgressDialog;
import com.hk.cam.Util.Global;
import com.hk.cam.Util.SharedPreferencesMaganger;

/**
 * Implements the service's data callback interface so that frames and device replies reach this
 * screen; the SurfaceHolder.Callback methods are empty, so surface events change nothing here.
 */
public class MainVideo_n extends BaseVideoActivity implements IVideoDataCallCack, SurfaceHolder.Callback {

    /**
     * Service singleton, fetched in initCallBack; onStart and the timeout thread fetch it again so
     * that the callbacks point at this activity.
     */
    private OnlineService ons;
    private DevInfo devInfo;
    /**
     * Device status snapshot passed in by the intent, changed locally by record, changeMode and
     * the reply callbacks, returned by goBack and replaced by the settings screen result in
     * onActivityResult.
     */
    private Result cmdResult;
    /**
     * Id returned by callLanVideo or callWanVideoEx; stopVideo sets it to null only when the close
     * call returns something other than -1, so after a failed close the id is kept.
     */
    private String callID;
    private String time;
    /**
     * False until the UI runnable posted by initPlayer has run; while it is false, every frame
     * callback calls initPlayer again, so frames that arrive before then each post another layout
     * runnable.
     */
    private boolean VideoInited = false;
    private boolean pbShow = true;
    /**
     * 1 selects normal mode; any other value selects detect mode, and 21 is shown as actively
     * detecting by showMode and isDetect.
     */
    private int mode = 0;
    /**
     * Seconds shown by timeText; the tick handler resets it to 0 once it reaches 600.
     */
    private int recordTime = 0;
    /**
     * 1 while recording, which keeps the tick handler rescheduling itself; noRecord, alarmSdFull,
     * recordState(0) in mode 21 and onDestroy set it back to 0.
     */
    private int recordState;// 录像状态
    /**
     * Time of the last handled 1116 reply; replies within 200 ms of it are dropped.
     */
    private long isReceiveCallBack_1116 = 0;
    /**
     * Time of the last handled 1111 reply; replies within 100 ms of it are dropped.
     */
    private long isReceiveCallBack_1111 = 0;
    /**
     * Time of the last handled CallbackFunForCmdRecData value; values within one second of it are
     * dropped.
     */
    private long lastCmdRecDataTime = 0;
    private AudioManager audiomanage;
    /**
     * Guards startCountTime so that only one tick chain runs; noRecord, noDetect and
     * recordState(0) in mode 21 clear it.
     */
    private boolean isRecordCountTime = false;
    /**
     * Seconds since the last frame: each frame callback resets it, and DelayTimerThread counts it
     * up once per second.
     */
    private int timeoutCount = 0;
    private boolean isMauleyRecord = false;
    /**
     * Loop condition of DelayTimerThread; stopVideo, showUpdatePwdDialog and onDestroy clear it,
     * which ends that loop on its next tick.
     */
    private boolean isTimeout = true;
    /**
     * mHandler message 1 starts the record counter only while this is true.
     */
    private boolean isRecordTimeout = true;//录像超时
    private TextView nosignalText;
    /**
     * Frames are drawn only while this is true; it also gates the LAN rediscovery in
     * OnCallbackFunForLanDate.
     */
    private boolean isPlayVideo = false;
    /**
     * Counts timeout refreshes; on the tick after it reaches 3, the disconnect dialog is shown and
     * the count returns to 0.
     */
    private int refreshCount = 0;
    /**
     * Seconds without frames before DelayTimerThread refreshes the connection; 10 on LAN, and
     * getData raises it to 20 for WAN.
     */
    private int timeoutMax = 10;
    private DisplayMetrics dm;
    /**
     * Device version, checked through its decimal string: a value such as 412 becomes "412",
     * starts with "4", and so shows the battery icon and hides the capture button.
     */
    private int ver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run first, because it sets ons, which the next calls use.
        initCallBack();
        audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The video and audio data servers are registered with the service before any call is
        // opened.
        ons.regionVideoDataServer();
        ons.regionAudioDataServer();
        ons.callLanAudioListen(audiomanage);
        // Both extras are required: initView reads devInfo, and getData reads cmdResult.
        devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
        cmdResult = (Result) this.getIntent().getSerializableExtra("result");
        // initView runs before getData because getData uses nosignalText, which initView looks up.
        initView();
        getData();

    }

    private void initCallBack() {
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
    }

    /**
     * Applies the cached status snapshot to the UI and sends the opening command to the device.
     */
    private void getData() {

        recordState = cmdResult.getIsRecord();
        mode = cmdResult.getMode();

        ver = cmdResult.getVer();
        // A signal value of 0 shows the no-signal notice and hides the record button and spinner.
        if (cmdResult.getIsSignal() == 0) {
            nosignalText.setVisibility(View.VISIBLE);
            recImg.setVisibility(View.GONE);
            hideProgressBar();
        }
        // Net type 1 addresses the device by hkid over LAN; any other type uses the device id over
        // WAN. The command is 1117 when the service heartbeat timer exists, otherwise 1116.
        if (devInfo.getNetType() == 1) {
            if (ons.heartBeatTimer != null) {
                ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
            } else {
                ons.sendLanData(devInfo.getHkid(), "cmd=1116;");
            }
        } else {
            // 外网超时上限加长
            timeoutMax = 20;
            if (ons.heartBeatTimer != null) {
                ons.sendWanData(devInfo.getDevId(), "cmd=1117;");
            } else {

                ons.sendWanData(devInfo.getDevId(), "cmd=1116;");
            }
        }
        // Only versions whose string starts with "4" or "6" show the battery; a version starting
        // with "4" also hides the capture button.
        if (String.valueOf(ver).startsWith("4") || String.valueOf(ver).startsWith("6")) {

            if (String.valueOf(ver).startsWith("4")) {
                findViewById(R.id.cap_img).setVisibility(View.INVISIBLE);
            }
            System.out.println("ver=" + ver);
            showBattery();
            // Maps the power level from the snapshot onto the battery icon through showPower.
            this.showPower(cmdResult.getPower());
        }
        // An SD value of 2 raises the SD-full alarm, which blocks capture and record.
        if (cmdResult.getIsHaveSd() == 2) {
            alarmSdFull();
        }

        System.out.println("recordState=" + recordState + ",mode=" + mode);
        // Runs last, so the UI reflects the recordState and mode read above.
        showMode();

    }

    /**
     * Posts message 0 to recordTimeHandler once per second while recordState is 1, and advances
     * recordTime itself, resetting it to 0 at 600.
     */
    class RecordTimeThread extends Thread {
        Message msg;

        public void run() {

            while (recordState == 1) {
                try {

                    msg = new Message();
                    msg.what = 0;
                    recordTimeHandler.sendMessage(msg);
                    // An interrupt is only logged and the loop goes on, so only recordState 0 ends
                    // the thread.
                    sleep(1000);
                    recordTime++;

                    if (recordTime == 600) {
                        recordTime = 0;
                    }
                    if (recordState == 0) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Self-rescheduling tick: each message 0 shows recordTime, increments it and queues the next
     * message 0 one second later, so a single message starts a chain that lasts until recordState
     * is 0. Example: recordTime 599 is shown, becomes 600, and the next tick resets it to 0 before
     * showing it.
     */
    Handler recordTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (recordState != 0) {
                        if (recordTime == 600) {
                            recordTime = 0;
                        }

                        timeText.setText(convertTime(recordTime));
                        recordTime++;
                        msg = new Message();
                        msg.what = 0;
                        // The chain continues on this handler with what 0; removeMessages(0) in
                        // startCountTime and in recordState(0) breaks it.
                        recordTimeHandler.sendEmptyMessageDelayed(0, 1000);

                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Any message starts a PlayVideoAsyncTask; onStart posts one with a one-second delay, and
     * onStop removes the pending ones.
     */
    Handler PlayVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new PlayVideoAsyncTask().execute();
            super.handleMessage(msg);
        }
    };

    /**
     * Message 1 confirms recording, message 2 re-enables the capture toast two seconds after a
     * capture, and message 3 plays the DevInfo carried in obj, as posted by the LAN callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isRecordTimeout) {
                        xAlarmToast.makeText(MainVideo_n.this, R.string.Video_recording, true);
                        // Closes the progress dialog that record shows when recording starts.
                        dialog.dismiss();
                        recordTime = 0;
                        startCountTime();
                    }
                    break;
                case 2:
                    toastVisible = false;
                    break;
                case 3:
                    playVideo((DevInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs playVideo off the UI thread; playVideo sends its own UI work through runOnUiThread.
     */
    class PlayVideoAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            playVideo();
            return null;
        }
    }

    /**
     * Joins parallel key and value arrays into "k=v;" pairs: {"cmd","value"} with {"1111","1"}
     * gives "cmd=1111;value=1;". v must be at least as long as k.
     */
    private String getCmd(String[] k, String[] v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < k.length; i++) {
            sb.append(k[i] + "=" + v[i] + ";");
        }
        return sb.toString();
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // Screen size, used to size the video area.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        nosignalText = (TextView) findViewById(R.id.nosignal_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams battery_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Landscape gives the display the full screen size, makes it exclusive and hides the
        // overlay.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;

            _displayManager.setExclusive(true);
            super.showOverlay(false);
        } else {
            // In portrait, screens 800, 768 or 1200 px wide get a height of 440 dp and all others
            // get 220 dp; a 720 px screen, for example, gets dip2px(220).
            if (dm.widthPixels == 800 || dm.widthPixels == 768 || dm.widthPixels == 1200) {
                params.height = DensityUtil.dip2px(this, 440);
            } else {
                params.height = DensityUtil.dip2px(this, 220);
            }

            // In portrait the width is taken from heightPixels, not widthPixels.
            params.width = dm.heightPixels;

            _displayManager.setExclusive(true);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        _displayManager.setLayoutParams(params);
        // 竖屏电量图标
        battery_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The battery icon is aligned right, with a 20 dp right margin.
        battery_params.setMargins(0, 0, DensityUtil.dip2px(this, 20), 0);
        findViewById(R.id.battery_lv).setLayoutParams(battery_params);

        // 设置标题当前设备id
        String idText = getResources().getString(R.string.DeviceManager_currentdevice);
        // The title string is a format pattern filled with the device id.
        idTitleText.setText(String.format(idText, devInfo.getDevId()));

    }

    /**
     * Toggles the stored mute preference, applies it to the service and swaps the button icon;
     * playVideo reads the same preference when the stream starts.
     */
    public void mute(View v) {
        if (SharedPreferencesMaganger.getMute(this)) {
            ons.setMute(false);
            SharedPreferencesMaganger.setMute(this, false);
            v.setBackgroundResource(R.drawable.btn_vol);
        } else {
            ons.setMute(true);
            SharedPreferencesMaganger.setMute(this, true);
            v.setBackgroundResource(R.drawable.btn_mute);
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // The stored mute state is applied to the service and the volume icon on the UI thread
        // each time playback starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesMaganger.getMute(MainVideo_n.this)) {
                    ons.setMute(true);
                    findViewById(R.id.vol_img).setBackgroundResource(R.drawable.btn_mute);
                } else {
                    ons.setMute(false);
                    findViewById(R.id.vol_img).setBackgroundResource(R.drawable.btn_vol);
                }
            }
        });
        // The spinner is shown on every call, even when the gate below blocks a new call.
        showProgressBar();

        // isPlayVideo lets frames be drawn, and clearing VideoInited makes the next frame run
        // initPlayer again.
        isPlayVideo = true;
        VideoInited = false;
        // Global.isChangeSrccen gates opening a stream: only the first call after it has been
        // cleared opens one. goBack, ProgressOnKey, the disconnect dialogs, updatePwd and
        // playVideo(DevInfo) clear it. While it is set, stopVideo leaves the current call open.
        if (Global.isChangeSrccen == false) {

            Global.isChangeSrccen = true;
            // Here every net type except 2 uses LAN, whereas playVideo(DevInfo) uses LAN only for
            // type 1.
            if (devInfo.getNetType() != 2) {
                callID = ons.callLanVideo(devInfo.getDevId(), devInfo.getHkid(),
                        devInfo.getVideotype(), 0,
                        devInfo.getVideotype().equals("MPEG4") ? 1 : 0);
            } else {
                Log.v("wan", ".....");
                // A WAN call needs the device id, password and video type; if any is null, the
                // method returns with the gate already set and no call opened.
                if (devInfo.getDevId() == null || devInfo.getPassword() == null
                        || devInfo.getVideotype() == null) {
                    return;
                }
                // The WAN password comes from the preferences through getAccPwd, not from devInfo.
                callID = ons.callWanVideoEx(devInfo.getDevId(), getAccPwd(),
                        devInfo.getVideotype(), devInfo.getVideotype().equals("MPEG4") ? 1 : 0);
            }

        }
    }

    /**
     * Stops the current stream and adopts the new device. Net type 1 uses LAN and any other value
     * uses WAN. The final argument is always 0 here. Global.isChangeSrccen is cleared so the old
     * call is closed, and set again for the new one, whose frames are shown.
     */
    private void playVideo(final DevInfo devInfo) {
        Global.isChangeSrccen = false;
        stopVideo();
        Global.isChangeSrccen = true;
        isPlayVideo = true;
        this.devInfo = devInfo;
        boolean isWan = true;
        if (devInfo.getNetType() == 1) {
            isWan = false;
        }
        System.out.println("PlayVideo>>>" + devInfo.getDevId() + " " + isWan);
        if (isWan) {
            callID = ons.callWanVideoEx(devInfo.getDevId(), getAccPwd(), devInfo.getVideotype(), 0);
        } else {
            callID = ons.callLanVideo(devInfo.getDevId(), devInfo.getHkid(), devInfo.getVideotype(),
                    0, 0);
        }
    }

    /**
     * Clears the play flags first so that later frames are dropped, then closes the call that
     * matches the device's net type.
     */
    private void stopVideo() {
        VideoInited = false;
        isTimeout = false;
        isPlayVideo = false;
        Log.d("OnlioeSerivce", "stopVideo..");
        // With no device, nothing is closed.
        if (devInfo != null) {
            Log.e("OnlioeSerivce", "isChangeSrccen:" + Global.isChangeSrccen);
            if (Global.isChangeSrccen) {
                return;
            }
            if (devInfo.getNetType() == 1) {
                if (callID != null) {
                    Log.e("guo..", "" + callID);
                    // callID is cleared only when the close succeeds, so a failed close keeps it.
                    if (ons.closeLanVideo(callID) != -1) {
                        callID = null;
                    }
                }
            } else {
                Log.d("OnlioeSerivce", "stopVideo.." + callID);

                if (callID != null && ons.closeWanVideo(devInfo.getDevId(), callID) != -1) {

                    callID = null;

                }
            }
        }
        // Reached only when the gate was clear or the device was null; the early return above
        // skips it.
        VideoBit = null;
    }

    private int videoHi, videoWi;
    /**
     * Height of the first frame, stored by initPlayer; onConfigurationChanged uses it to pick the
     * portrait height.
     */
    private int videoHeight;

    /**
     * 音视频数据回调
     */
    @Override
    public void OnCallbackFunForDataServer(String CallId, byte[] Buf, int mFrameWidth,
                                           int mFrameHeight, int Size, int mTime) {

        // Every frame resets the timeout counter, including frames that are not drawn.
        timeoutCount = 0;
        if (isPlayVideo) {
            // The first frame after playVideo sizes the view and hides the spinner.
            if (!VideoInited) {
                initPlayer(mFrameHeight);
                isPlayVideo = true;

            }
            // Frames are drawn on the callback thread through the current display.
            _displayManager.currentDisplay().displayVideo(Buf, mFrameWidth, mFrameHeight, 0);

        }
    }

    /**
     * Stores the frame height, then on the UI thread sets the portrait height: frames 1080, 720 or
     * 360 high get 220 dp and all others 300 dp, so a 480-high frame gets 300 dp. It then enables
     * the settings button, hides the spinner, sets VideoInited and dismisses the dialog.
     */
    private void initPlayer(int mFrameHeight) {
        videoHeight = mFrameHeight;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (mFrameHeight == 1080 || mFrameHeight == 720 || mFrameHeight == 360) {
                        params.height = DensityUtil.dip2px(MainVideo_n.this, 220);
                    } else {
                        params.height = DensityUtil.dip2px(MainVideo_n.this, 300);
                    }
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    _displayManager.setLayoutParams(params);
                }
                settingBtnTv.setTextColor(getResources().getColor(R.color.btn_bg_text));
                settingBtn.setClickable(true);
                hideProgressBar();
                VideoInited = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * 视频设置界面
     *
     * @param v
     */
    public void goVideoSetting(View v) {
        // Blocked while recording. Otherwise it passes devInfo and cmdResult with request code 1,
        // and onActivityResult reads the returned result.
        if (recordState == 1) {
            xAlarmToast.makeText(this, R.string.Video_needstop, true);
        } else {
            Intent i = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("devInfo", devInfo);
            mBundle.putSerializable("result", cmdResult);
            i.putExtras(mBundle);
            i.setClass(this, MainVideoSettingActivity.class);
            startActivityForResult(i, 1);
        }
    }

    /**
     * 捕捉按钮
     *
     * @param v
     */
    public void captrue(View v) {
        // Capture is refused when the SD card is full, when there is no SD card (value 0) or while
        // recording.
        if (!isSdFull) {
            if (cmdResult.getIsHaveSd() == 0) {
                xAlarmToast.makeText(this, R.string.Video_havesd, true);
            } else if (recordState == 1) {
                xAlarmToast.makeText(this, R.string.Video_needstop, true);
            } else {
                // toastVisible debounces the button: taps within two seconds are ignored until
                // mHandler message 2 clears it.
                if (toastVisible == false) {
                    // Builds "cmd=1110;" and sends it by net type.
                    String[] key = new String[]{"cmd"};
                    String[] value = new String[]{"1110"};
                    if (devInfo.getNetType() == 1) {
                        ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
                    } else {
                        ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
                    }
                    xAlarmToast.makeText(this, R.string.Video_captrue_success, true);
                    toastVisible = true;
                    mHandler.sendEmptyMessageDelayed(2, 2000);

                }
            }
        }

    }

    /**
     * 录像按键
     *
     * @param v
     */
    public void record(View v) {
        // In mode 1 it toggles recording; in any other mode it toggles detection between 20 and
        // 21. Nothing happens while the SD card is full.
        if (!isSdFull) {
            if (mode == 1) {
                if (cmdResult.getIsHaveSd() == 0) {
                    xAlarmToast.makeText(this, R.string.Video_havesd, true);
                } else {
                    // Starting a recording sets the state to 1 at once and shows the dialog; when
                    // the heartbeat timer exists, a task two seconds later sets the counter to 2
                    // and calls recordState(1), which dismisses the dialog and starts counting.
                    if (recordState == 0) {
                        recordState = 1;
                        recordTime = 0;
                        dialog.show();
                        isRecord();
                        isMauleyRecord = true;
                        xAlarmToast.makeText(this, R.string.Video_recording, true);
                        if (ons.heartBeatTimer != null) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    recordTime = 2;
                                    recordState(1);

                                }
                            }, 2000);

                        }
                    } else {
                        // Stopping runs noRecord, which sets recordState to 0 before the command
                        // is built below.
                        isMauleyRecord = false;
                        xAlarmToast.makeText(this, R.string.Video_recordstop, true);
                        noRecord();
                        if (ons.heartBeatTimer != null) {
                            recordState(0);
                        }

                    }
                    String[] key = new String[]{"cmd", "value"};
                    String[] value = new String[2];
                    value[0] = "1111";
                    // The value comes from recordState after the toggle: a start sends
                    // "cmd=1111;value=1;" and a stop sends "cmd=1111;value=0;".
                    value[1] = recordState == 1 ? "1" : "0";

                    if (devInfo.getNetType() == 1) {
                        ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
                    } else {
                        ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
                    }
                }

            } else {
                String[] key;
                String[] value;
                System.out.println("mode=" + mode);
                // Mode 20 becomes 21 and shows detecting; any other value, 21 included, becomes
                // 20.
                if (mode == 20) {

                    key = new String[]{"cmd", "value"};
                    value = new String[]{"1121", "21"};
                    mode = 21;

                    isDetect();
                } else {
                    key = new String[]{"cmd", "value"};
                    value = new String[]{"1121", "20"};
                    mode = 20;

                }

                if (devInfo.getNetType() == 1) {
                    ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
                } else {
                    ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
                }
                // A recording still running is stopped locally, and the device gets both the
                // stop-record and the mode-20 commands.
                if (recordState == 1) {
                    noRecord();
                    if (devInfo.getNetType() == 1) {
                        ons.sendLanData(devInfo.getHkid(), "cmd=1111;value=0;");
                        ons.sendLanData(devInfo.getHkid(), "cmd=1121;value=20;");
                    } else {
                        ons.sendWanData(devInfo.getDevId(), "cmd=1111;value=0;");
                        ons.sendWanData(devInfo.getDevId(), "cmd=1121;value=20;");
                    }
                }
                // After a switch to 20, the UI shows the idle detect state.
                if (mode == 20) {
                    noDetect();
                }
            }
            // 同步本地cmdResult
            cmdResult.setIsRecord(recordState);
            cmdResult.setMode(mode);

        }
    }

    /**
     * 返回键
     *
     * @param v
     */
    public void goBack(View v) {
        // Clears the gate so that the next playVideo opens a stream, then returns result code 1
        // with cmdResult and devInfo.
        Global.isChangeSrccen = false;
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("result", cmdResult);
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        setResult(1, intent);
        finish();
    }


    /**
     * 模式切换
     *
     * @param v
     */
    public void changeMode(View v) {

        // Works only while not recording. normal_btn switches from any mode other than 1 to 1;
        // detect_btn switches from 1 to 20.
        if (recordState == 0) {
            if (mode != 1) {
                if (v.getId() == R.id.normal_btn) {
                    mode = 1;
                    recordState = 0;
                    noRecord();
                    normalMode();
                    xAlarmToast.makeText(this, R.string.App_setting_success, true);
                }

            } else {
                if (v.getId() == R.id.detect_btn) {
                    mode = 20;
                    recImg.setBackgroundResource(R.drawable.video_rec);
                    tipText.setText(R.string.Video_rec_detect);
                    detectMode();
                    xAlarmToast.makeText(this, R.string.App_setting_success, true);
                }
            }
            // The mode command is sent on every tap while not recording, including a tap on the
            // current mode's button: mode 1 with normal_btn sends "cmd=1121;value=1;".
            cmdResult.setMode(mode);

            String[] key = new String[]{"cmd", "value"};
            String[] value = new String[]{"1121", mode + ""};
            if (devInfo.getNetType() == 1) {
                ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
            } else {
                ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
            }
        } else {
            xAlarmToast.makeText(this, R.string.Video_needstop, true);
        }

    }

    /**
     * Shows the battery icon only for versions starting with "4" or "6".
     */
    private void showBattery() {
        if (String.valueOf(ver).startsWith("4") || String.valueOf(ver).startsWith("6")) {
            batteryImg.setVisibility(View.VISIBLE);
        } else {
            batteryImg.setVisibility(View.GONE);
        }
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread; mode 1 shows the recording
     * state, and other modes show the detect state, with 21 as detecting.
     */
    private void showMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    normalMode();
                    if (recordState == 1) {
                        isRecord();
                    } else {
                        noRecord();
                    }
                } else {
                    detectMode();
                    if (mode == 21) {
                        isDetect();
                    } else {
                        noDetect();
                    }
                }
            }
        });


    }

    /**
     * Sets the state to 1, shows the time layout and starts a tick chain only if none runs,
     * removing pending ticks first so that two chains never overlap.
     */
    private void startCountTime() {
        Log.e(">>>>>", "startCountTime..." + isRecordCountTime);
        recordState = 1;
        videoTipLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setText(convertTime(recordTime));
        if (!isRecordCountTime) {
            isRecordCountTime = true;
            recordTimeHandler.removeMessages(0);
            recordTimeHandler.sendEmptyMessage(0);
        }
    }

    private void isRecord() {
        recImg.setBackgroundResource(R.drawable.video_stop);
        videoTipLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the counter, state and chain flag, so the next startCountTime begins a new chain, and
     * stops the record indicator flicker.
     */
    private void noRecord() {
        recordTime = 0;
        recordState = 0;
        isRecordCountTime = false;
        recImg.setBackgroundResource(R.drawable.video_rec);
        tipText.setText(R.string.Video_rec_record);
        videoTipLayout.setVisibility(View.VISIBLE);
        stopFlick(recFlag);
        timeLayout.setVisibility(View.GONE);
        timeText.setText("");
    }

    /**
     * Shows the stop icon and the detecting tip.
     */
    private void isDetect() {
        recImg.setBackgroundResource(R.drawable.video_stop);
        videoTipLayout.setVisibility(View.VISIBLE);
        tipText.setText(R.string.Video_detecting);
    }

    /**
     * Clears the chain flag and shows the idle detect icon and tip.
     */
    private void noDetect() {
        isRecordCountTime = false;
        recImg.setBackgroundResource(R.drawable.video_rec);
        videoTipLayout.setVisibility(View.VISIBLE);
        tipText.setText(R.string.Video_rec_detect);
    }

    /*
     * 普通模式
     */
    private void normalMode() {
        // Highlights the normal button and greys the detect button.
        normalBtn.setBackgroundResource(R.drawable.video_mode_s);
        normalBtn.setTextColor(getResources().getColor(R.color.white));
        modeText.setText(getResources().getString(R.string.DeviceSetting_mode_normalmode));

        detectBtn.setBackgroundResource(R.drawable.video_mode_d);
        detectBtn.setTextColor(getResources().getColor(R.color.grgray));
    }

    /*
     * 检测模式
     */
    private void detectMode() {
        // Highlights the detect button and greys the normal button; the time layout is hidden
        // because detect mode shows no counter.
        normalBtn.setBackgroundResource(R.drawable.video_mode_d);
        normalBtn.setTextColor(getResources().getColor(R.color.grgray));
        modeText.setText(getResources().getString(R.string.DeviceSetting_mode_detectmode));

        detectBtn.setBackgroundResource(R.drawable.video_mode_s);
        detectBtn.setTextColor(getResources().getColor(R.color.white));
        timeLayout.setVisibility(View.GONE);

    }


    @Override
    protected void onStop() {
        Log.d("OnlioeSerivce", "onStop..");
        // Pending play and mHandler messages are removed so that no playback or toast fires after
        // the screen stops.
        PlayVideoHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        settingBtnTv.setTextColor(getResources().getColor(R.color.grgray));
        settingBtn.setClickable(false);
        stopVideo();
        // stopVideo runs before the display is cleared, so no new frame is drawn afterwards.
        _displayManager.currentDisplay().clear();
        super.onStop();
    }
    @Override
    protected void onStart() {
        System.out.println("onStart。。");
        // Registers this activity as the callback receiver again, stops any stream and schedules
        // playback one second later.
        initCallBack();
        stopVideo();
        PlayVideoHandler.sendEmptyMessageDelayed(0, 1000);
        super.onStart();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Levels 0 to 4 map to full, medium, low, empty and change icons, and level 0 changes the icon
     * only for versions 4 and 6. Any other value leaves the icon as it is.
     */
    private void showPower(int value) {
        switch (value) {
            case 0:
                if (String.valueOf(ver).startsWith("4") || String.valueOf(ver).startsWith("6")) {
                    batteryImg.setBackgroundResource(R.drawable.icon_battery_full);
                }
                break;
            case 1:
                batteryImg.setBackgroundResource(R.drawable.icon_battery_med);
                break;
            case 2:
                batteryImg.setBackgroundResource(R.drawable.icon_battery_low);
                break;
            case 3:
                batteryImg.setBackgroundResource(R.drawable.icon_battery_empty);
                break;
            case 4:
                batteryImg.setBackgroundResource(R.drawable.icon_battery_change);
                break;
        }

    }

    /**
     * DVR内存满
     */
    private void alarmSdFull() {
        // isSdFull blocks capture and record; the snapshot is marked full and the warning text
        // flickers.
        isSdFull = true;
        recordState = 0;
        cmdResult.setFull(true);
        noRecord();

        sdFullText.setVisibility(View.VISIBLE);
        startFlick(sdFullText);

    }

    /**
     * Reverses alarmSdFull; onActivityResult calls it when the settings result has cycle record
     * set to 1.
     */
    private void stopAlareSdFull() {
        sdFullText.setVisibility(View.GONE);
        stopFlick(sdFullText);
        isSdFull = false;
        cmdResult.setFull(false);
    }




    /**
     * Width and Height hold the screen size read at the last configuration change.
     */
    private int Left, Top, Width, Height;
    private RectF RectOfScale;
    private Rect RectOfRegion;
    private Bitmap VideoBit;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        Height = dm.heightPixels;
        RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Landscape takes the full screen, makes the display exclusive and hides the overlay.
        // Portrait shows the controls, sizes the height from videoHeight as initPlayer does, and
        // removes message 1 from the base class handler.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            imagebtn_params.height = Height;
            imagebtn_params.width = Width;

            _displayManager.setExclusive(true);
            showOverlay(false);
            showBattery();
        } else {
            findViewById(R.id.video_control).setVisibility(View.VISIBLE);
            rightControl.setVisibility(View.VISIBLE);
            showBattery();

            if (videoHeight == 1080 || videoHeight == 720 || videoHeight == 360) {
                imagebtn_params.height = DensityUtil.dip2px(this, 220);

            } else {
                imagebtn_params.height = DensityUtil.dip2px(MainVideo_n.this, 300);
            }
            imagebtn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            _displayManager.setLayoutParams(imagebtn_params);
            super.mHandler.removeMessages(1);
        }
        // Both branches end here, so the landscape params are also centered and applied.
        imagebtn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        _displayManager.setLayoutParams(imagebtn_params);

        super.onConfigurationChanged(newConfig);
    }

    // 修改密码dialog
    private void showUpdatePwdDialog() {
        // Ends the timeout loop, so that waiting for a new password does not trigger a refresh.
        isTimeout = false;
        timeoutCount = 0;
        final Dialog d = new Dialog(this, R.style.dialog);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.dialog_update_pwd, null);

        d.setContentView(R.layout.dialog_update_pwd);

        // Cancel leaves the screen through goBack, whereas touching outside only closes the
        // dialog.
        d.setCanceledOnTouchOutside(true);
        d.show();
        // The views are looked up through the dialog window after show, because the content is set
        // on the dialog.
        EditText pwdText = (EditText) d.getWindow().findViewById(R.id.updatepwd_edit);

        Button updatePwdBtn = (Button) d.getWindow().findViewById(R.id.updatepwd_btn);
        Button updatepwdCancalBtn = (Button) d.getWindow().findViewById(R.id.updatepwd_cancal_btn);

        updatePwdBtn.setOnClickListener(new updateBtnListener(d, pwdText));
        updatepwdCancalBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();

                goBack(null);
            }
        });
    }

    /**
     * Dismisses its dialog and passes the typed text to updatePwd.
     */
    class updateBtnListener implements View.OnClickListener {
        int position;
        Dialog dialog;
        EditText pwdText;

        public updateBtnListener(Dialog d, EditText pwdText) {
            dialog = d;
            this.pwdText = pwdText;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            updatePwd(pwdText.getText().toString());
        }

    }


    /**
     * Preferences must be written before playVideo, because the WAN login reads the password from
     * them through getAccPwd. The gate is cleared and the refused call closed, so playVideo opens
     * the stream again.
     */
    private void updatePwd(String newPwd) {
        devInfo.setPassword(newPwd);
        Account a = new Account(this);
        a.update(devInfo.getDevId(), newPwd);
        SharedPreferencesMaganger.setPwd(this, devInfo.getDevId(), newPwd);
        Global.isChangeSrccen = false;
        stopVideo();
        playVideo();
    }

    /**
     * Reads the password stored in the preferences under the current device id.
     */
    private String getAccPwd() {
        return SharedPreferencesMaganger.getPwd(this, devInfo.getDevId());
    }

    /**
     * 录像状态
     *
     * @param state
     */


    private void recordState(int state) {
        // Handles a record state, either from a reply or from the record delay. For 1, counting
        // starts only when the SD value is 1 or 2, and 2 is stored as 1. For other states, mode 21
        // stops the counter and shows detecting; otherwise noRecord runs only below 590, so a stop
        // at 595 leaves the recording UI in place.
        dialog.dismiss();
        if (state == 1) {
            System.out.println("开始>>>>>" + state + ".modo=" + mode);
            if (cmdResult.getIsHaveSd()==1||cmdResult.getIsHaveSd()==2) {
                cmdResult.setIsHaveSd(1);
                isRecord();
                startCountTime();
                videoTipLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
            } else {
                xAlarmToast.makeText(this, R.string.Video_havesd, true);
            }


        } else {
            if (mode == 21) {
                recordTimeHandler.removeMessages(0);
                recordState = 0;
                isRecordCountTime = false;
                recordTime = 0;
                timeLayout.setVisibility(View.GONE);
                timeText.setText("");
                isDetect();
            } else {

                if (recordTime < 590) {
                    noRecord();
                }
            }

        }
    }

    /**
     * 通用数据回调
     *
     * @param Type
     * @param Result
     */
    @Override
    public void OnCallbackFunForComData(final int Type, final int Result, int AttachValueBufSize,
                                        String AttachValueBuf) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Type 105 with result 3 closes the progress dialog and asks for a new password.
                if (Type == 105) {
                    if (Result == 3) {
                        xProgressDialog.close();
                        showUpdatePwdDialog();
                    }
                }

            }
        });


        // Parses "key=value;" pairs, for example "devid=X;status=1;devtype=MPEG4;". A pair without
        // "=" or a non-numeric status throws, and the catch discards all remaining pairs. The net
        // type is always forced to 2 (WAN), and playback switches only when status is 1. The
        // password and hkid are kept from the current device. This part runs on the callback
        // thread, not the UI thread.
        if (Type == 119) {
            try {
                // AttachValueBuf must be non-null; a null would throw here and be caught below.
                Log.i("", "......getState>>" + AttachValueBuf.length());
                String[] pairs = AttachValueBuf.split(";");
                DevInfo devInfo = new DevInfo();
                devInfo.setPassword(MainVideo_n.this.devInfo.getPassword());
                devInfo.setHkid(MainVideo_n.this.devInfo.getHkid());
                for (int i = 0; i < pairs.length; i++) {
                    String key = pairs[i].split("=")[0];
                    String value = pairs[i].split("=")[1];
                    if (key.equals("devid")) {
                        devInfo.setDevId(value);
                    }
                    if (key.equals("status")) {
                        devInfo.setStatus(Integer.parseInt(value));
                    }
                    if (key.equals("devtype")) {
                        devInfo.setVideotype(value);
                    }
                    if (key.equals("audiotype")) {
                        devInfo.setAudioType(value);
                    }
                    devInfo.setNetType(2);
                }
                if (devInfo.getStatus() == 1) {
                    playVideo(devInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Ticks once per second. When timeoutCount reaches timeoutMax, it stops the video, asks the
     * service to refresh over LAN or query the WAN state, and starts a fresh thread; this one then
     * ends because isTimeout is false.
     */
    class DelayTimerThread extends Thread {
        @Override
        public void run() {
            try {
                timeoutCount = 0;
                isTimeout = true;
                while (isTimeout) {
                    sleep(1000);
                    if (timeoutCount == timeoutMax) {
                        stopVideo();
                        isTimeout = false;
                        timeoutCount = 0;
                        refreshCount++;

                        // Set again so that the LAN rediscovery or the type 119 reply can restart
                        // playback.
                        isPlayVideo = true;
                        initCallBack();
                        sleep(1000);
                        if (devInfo.getNetType() == 1) {
                            ons.refreshLanEX();
                        } else {
                            ons.getState(devInfo.getDevId());
                        }

                        DelayTimerThread dt = new DelayTimerThread();
                        dt.start();

                    } else {
                        // refreshCount is not reset by frames, so the tick after the third refresh
                        // in this screen's life shows the disconnect dialog.
                        if (refreshCount == 3) {
                            VideoDiconnect();
                            refreshCount = 0;
                        }
                        timeoutCount++;
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private int VideoFrameWidth = -1;
    private int VideoFrameHeight = -1;

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
                                                   int mFrameHeight, int mEncode, int mTime, int Size) {

    }

    /**
     * No surface work is done; frames are drawn through _displayManager.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 局域网设备回调
     */
    @Override
    public void OnCallbackFunForLanDate(final String devid, final String devType,
                                        final int hkid, final int channal, final int stats,
                                        final String audioType) {

        // Two independent checks. The first reacts to the current device being found on the LAN;
        // the second treats the callback as a device reply.
        if (devInfo != null) {
            if (devid.equals(devInfo.getDevId())) {
                // While playing, the device is played again 500 ms later through mHandler message
                // 3, with a DevInfo built from the callback fields.
                if (isPlayVideo == true) {
                    try {
                        Message msg = new Message();
                        msg.obj = new DevInfo(devid, hkid, devType, audioType, 1, 1);
                        msg.what = 3;
                        mHandler.sendMessageDelayed(msg, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A reply is recognized when audioType, with ";(null)" removed, equals the device id.
            // It is then handled only when devid is "302", with channal matched against the
            // command codes this screen sends and hkid as the value.
            if (audioType.replace(";(null)", "").equals(devInfo.getDevId())) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (devid.equals("302")) {
                            switch (channal) {

                                case 1116:
                                    long nowTime = System.currentTimeMillis();
                                    if (nowTime - isReceiveCallBack_1116 >= 200) {

                                        if (recordState == 1) {


                                            // Values above 600 are reduced by 600, so 645 gives
                                            // 45; smaller values are used as they are.
                                            if (hkid > 600) {
                                                recordTime = hkid - 600;
                                            } else {
                                                recordTime = hkid;
                                            }

                                            System.out.println("1116>>>>>" + hkid);
                                            startCountTime();

                                        } else {
                                            recordTime = 0;
                                        }

                                        isReceiveCallBack_1116 = nowTime;
                                    }
                                    break;
                                case 1111:
                                    nowTime = System.currentTimeMillis();
                                    // hkid is the record state passed to recordState.
                                    if (nowTime - isReceiveCallBack_1111 >= 100) {

                                        recordState(hkid);
                                        isReceiveCallBack_1111 = nowTime;
                                    }
                                    break;
                                case 1121:
                                    // The device's mode replaces the local one and is written to
                                    // the snapshot before the UI is redrawn.
                                    mode = hkid;
                                    cmdResult.setMode(mode);
                                    showMode();
                                    break;
                                case 1120:
                                    System.out.println("1120>>>>>" + hkid);
                                    // 0 means no SD card, 2 raises the full alarm, and any other
                                    // value marks a card as present.
                                    if (hkid == 0) {
                                        xAlarmToast.makeText(MainVideo_n.this, R.string.Video_havesd, true);
                                        cmdResult.setIsHaveSd(0);
                                    } else if (hkid == 2) {
                                        alarmSdFull();
                                    } else {
                                        cmdResult.setIsHaveSd(1);
                                    }
                                    break;
                                case 1134:
                                    // 0 shows the no-signal notice and hides the record button, 1
                                    // reverses that, and other values are ignored.
                                    switch (hkid) {
                                        case 0:

                                            nosignalText.setVisibility(View.VISIBLE);
                                            recImg.setVisibility(View.GONE);
                                            break;
                                        case 1:

                                            nosignalText.setVisibility(View.GONE);
                                            recImg.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    break;
                                case 1132:
                                    showPower(hkid);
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
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

    }


    /**
     * Back clears the gate and closes the screen; it returns true for every key, so the dialog
     * consumes all key events.
     */
    class ProgressOnKey implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {


                Global.isChangeSrccen = false;
                finish();
            }
            return true;
        }

    }

    @Override
    public void CallbackFunForCmdRecData(final int value) {
        System.out.println(value);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long when = System.currentTimeMillis();

                // At most one value is handled per second, and later values within that second are
                // dropped even if they differ. 2 raises the SD alarm, 0 and 1 set the SD state,
                // and 110 shows the network dialog.
                if (when - lastCmdRecDataTime >= 1000) {
                    if (value == 2) {
                        alarmSdFull();
                    }
                    if (value == 0) {
                        cmdResult.setIsHaveSd(0);
                    }
                    if (value == 1) {
                        cmdResult.setIsHaveSd(1);
                    }

                    if (value == 110) {
                        NetDiconnect();
                    }
                    lastCmdRecDataTime = when;
                }
            }
        });

    }

    /**
     * Back leaves the screen, and the volume keys step the music stream by one. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(null);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            changeVolume(0);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            changeVolume(1);
        }

        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || super.onKeyDown(keyCode, event);
    }

    /**
     * Flag 0 lowers and flag 1 raises the music stream by one step, clamped between 0 and the
     * maximum, so a raise at the maximum leaves it unchanged. The flags argument 0 shows no system
     * volume UI.
     */
    private void changeVolume(int flag) {
        int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (flag == 0) {
            currentVolume--;
        }
        if (flag == 1) {
            currentVolume++;
        }

        if (currentVolume < 0) {
            currentVolume = 0;
        }
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        }
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    @Override
    protected void onDestroy() {
        // Ends the timeout loop and the record tick chain, and closes the progress dialog.
        timeoutCount = 0;
        recordState = 0;
        isTimeout = false;

        xProgressDialog.close();
        VideoInited = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any returned intent replaces cmdResult with the settings result, and a null intent keeps
        // the old one. Clearing VideoInited makes the next frame size the view again.
        VideoInited = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    cmdResult = (Result) bundle.getSerializable("result");
                    if (cmdResult.getCycleRecord() == 1) {
                        stopAlareSdFull();
                    }
                }
            }
        });


    }

    private Dialog NetDiconnectDialog;

    /**
     * Builds a new dialog on each call and keeps it in NetDiconnectDialog; OK clears the gate and
     * closes the screen, and Cancel only closes the dialog.
     */
    private void VideoDiconnect() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NetDiconnectDialog = new AlertDialog.Builder(MainVideo_n.this)
                        .setMessage(getResources().getString(R.string.Video_diconnect))
                        .setPositiveButton(R.string.App_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NetDiconnectDialog.dismiss();
                                        Global.isChangeSrccen = false;
                                        finish();
                                    }
                                })

                        .setNegativeButton(R.string.App_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();

                // Any exception from show is ignored.
                try {
                    if (!NetDiconnectDialog.isShowing()) {
                        NetDiconnectDialog.show();
                    }
                } catch (Exception e) {

                }

            }
        });


    }

    /**
     * Same as VideoDiconnect with the network message, shown for command value 110.
     */
    private void NetDiconnect() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NetDiconnectDialog = new AlertDialog.Builder(MainVideo_n.this)
                        .setMessage(getResources().getString(R.string.Video_net_diconnect))
                        .setPositiveButton(R.string.App_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NetDiconnectDialog.dismiss();

                                        Global.isChangeSrccen = false;
                                        finish();
                                    }
                                })

                        .setNegativeButton(R.string.App_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();

                try {
                    if (!NetDiconnectDialog.isShowing()) {
                        NetDiconnectDialog.show();
                    }
                } catch (Exception e) {

                }

            }
        });


    }

    /**
     * With no signal it shows the notice instead of the spinner.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (cmdResult.getIsSignal() == 0) {
                    nosignalText.setVisibility(View.VISIBLE);
                } else {
                    pbShow = true;
                    loadingPb.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Hides the spinner on the UI thread and records that it is hidden.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pbShow = false;
                loadingPb.setVisibility(View.GONE);
            }
        });
    }

}
