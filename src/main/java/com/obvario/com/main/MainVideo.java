/*
 * Shows a live video stream from one device and lets the user capture a snapshot, toggle recording
 * and switch between normal and detect modes, sending every command as a "key=value;" string over
 * LAN when the device's net type is 1 and over WAN otherwise. onCreate registers this activity as
 * the OnlineService callback, reads the device and its last command result from the intent,
 * queries state with commands 1116 and 1117 and starts a watchdog thread. onResume starts the call
 * and onPause closes it. Frames, command replies and status reports come back through the callback
 * methods, which keep the shared fields recordState, mode, recordTime and cmdResult in step with
 * the screen. cmdResult is handed to the settings screen and returned to the caller on exit.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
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

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.data.Account;
import com.obvario.com.main.base.BaseVideoActivity;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.xAlarmToast;
import com.obvario.com.ui.xProgressDialog;
import com.hk.cam.Util.SharedPreferencesMaganger;

public class MainVideo extends BaseVideoActivity implements IVideoDataCallCack, SurfaceHolder.Callback {

    /**
     * Display size read in onConfigurationChanged.
     */
    private int Width;
    private int Height;
    /**
     * Holder of the surface that ClearScreenForCall paints black.
     */
    private SurfaceHolder mSurfaceHolder;
    private DisplayMetrics dm;
    /**
     * Set to null on stopVideo.
     */
    private Bitmap VideoBit;
    private Rect RectOfRegion;
    private RectF RectOfScale;
    /**
     * Reset to false on each new call and after the settings screen returns, so the next frame
     * runs initPlayer and hides the progress bar.
     */
    private boolean VideoInited = false;

    private int videoWi;
    private int videoHi;
    private int Top;
    private int Left;

    /**
     * Handle returned by the last LAN or WAN call, needed to close that call; null when no call is
     * open.
     */
    private String callID;
    private OnlineService ons;
    private DevInfo devInfo;
    private String time;
    /**
     * Device state shared with the settings screen and the caller: SD presence (0 none, 1 present,
     * 2 full), recording flag and mode.
     */
    private Result cmdResult;

    /**
     * 1 is normal mode, 20 is detect mode idle and 21 is detect mode actively detecting, matching
     * the values sent with command 1121.
     */
    private int mode = 0;
    /**
     * Seconds shown on the recording timer, advanced by RecordTimeThread or set from a 1116 reply.
     */
    private int recordTime = 0;
    /**
     * 1 while recording, 0 otherwise; RecordTimeThread runs only while this is 1.
     */
    private int recordState;

    /**
     * Time in milliseconds of the last accepted 1116 reply, used to drop repeats that arrive
     * within two seconds.
     */
    private long isReceiveCallBack_1116 = 0;
    /**
     * Time in milliseconds of the last accepted 1111 reply, with the same two-second window.
     */
    private long isReceiveCallBack_1111 = 0;
    /**
     * Time in milliseconds of the last accepted CallbackFunForCmdRecData report, with a one-second
     * window.
     */
    private long lastCmdRecDataTime = 0;
    /**
     * True while a RecordTimeThread is counting, so startCountTime does not start a second one.
     */
    private boolean isRecordCountTime = false;
    private RecordTimeThread recordTimeThread;

    /**
     * Watchdog seconds since the last frame; each frame resets it to 0.
     */
    private int timeoutCount = 0;

    private boolean isMauleyRecord = false;

    private Dialog NetDiconnectDialog;

    /**
     * Keeps the current DelayTimerThread looping; clearing it ends that thread after its current
     * one-second sleep.
     */
    private boolean isTimeout = true;

    private boolean isRecordTimeout = true;

    /**
     * True while a call is wanted; gates both frame display and watchdog counting.
     */
    private boolean isPlayVideo = false;

    /**
     * Number of watchdog refreshes done; at 3 the disconnect dialog is shown.
     */
    private int refreshCount = 0;

    /**
     * Seconds without frames before the watchdog refreshes the device: 10 on LAN, raised to 30 on
     * WAN in getData.
     */
    private int timeoutMax = 10;

    /**
     * Created with the activity on the main thread, so RecordTimeThread can update timeText
     * through it.
     */
    Handler recordTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    timeText.setText(convertTime(recordTime));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Message 2 arrives two seconds after a capture and clears toastVisible, which re-enables the
     * capture button.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Confirms a started recording: closes the wait dialog, restarts the count at
                    // 0 and starts the timer.
                    if (isRecordTimeout) {
                        xAlarmToast.makeText(MainVideo.this, R.string.Video_recording, true);
                        dialog.dismiss();
                        recordTime = 0;
                        startCountTime();
                    }
                    break;

                case 2:
                    toastVisible = false;
                    break;
            }
        }

    };

    /**
     * OnlineService is a shared instance, so setting the callback here routes all its frames and
     * replies to this screen until another screen sets its own.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ons = OnlineService.getInstance();
        ons.regionVideoDataServer();
        ons.setCallBackData(this);

        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
        cmdResult = (Result) getIntent().getSerializableExtra("result");
        initView();
        // Must run after initView and after devInfo and cmdResult are read, since it uses both the
        // device and the views.
        getData();
        new DelayTimerThread().start();
        System.out.println(cmdResult.getIsHaveSd());
        // 2 is the same value CallbackFunForCmdRecData treats as a full card, so a card already
        // full on entry is flagged at once.
        if (cmdResult.getIsHaveSd() == 2) {
            alarmSdFull();
        }
    }

    /**
     * Asks the device for its state with commands 1116 and 1117; replies arrive later through
     * OnCallbackFunForLanDate, so showMode first draws the locally held mode and recordState. LAN
     * addresses the device by hkid, WAN by devId.
     */
    private void getData() {
        if (devInfo.getNetType() == 1) {
            ons.sendLanData(devInfo.getHkid(), "cmd=1116;");
            ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
        } else {
            timeoutMax = 30;
            ons.sendWanData(devInfo.getDevId(), "cmd=1116;");
            ons.sendWanData(devInfo.getDevId(), "cmd=1117;");
        }
        System.out.println("recordState=" + recordState + ",,mode=" + mode);
        showMode();
    }

    /**
     * Joins parallel key and value arrays into the device command format; value must be at least
     * as long as key. Example: keys {"cmd","value"} and values {"1111","1"} give
     * "cmd=1111;value=1;".
     */
    private String getCmd(String key[], String value[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < key.length; i++) {
            sb.append(key[i] + "=" + value[i] + ";");
        }
        return sb.toString();
    }


    /**
     * Sizes the video display: full screen in landscape (controls overlay hidden), a fixed 220 dp
     * high strip in portrait, centred either way.
     */
    private void initView() {
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
            _displayManager.setExclusive(true);
            super.showOverlay(false);
        } else {
            params.height = DensityUtil.dip2px(this, 220);
            params.width = dm.heightPixels;
            _displayManager.setExclusive(true);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        _displayManager.setLayoutParams(params);
        String id = getResources().getString(R.string.DeviceManager_currentdevice);
        idTitleText.setText(String.format(id, devInfo.getDevId()));

    }

    /**
     * Starts a call for the current device and keeps its callID for stopVideo; LAN uses the hkid,
     * WAN the password stored on devInfo. The progress bar stays up until the first frame reaches
     * OnCallbackFunForDataServer.
     */
    private void playVideo() {
        showProgressBar();
        isPlayVideo = true;
        VideoInited = false;
        if (devInfo.getNetType() == 1) {
            Log.v("lan", ".....");
            callID = ons.callLanVideo(devInfo.getDevId(), devInfo.getHkid(), devInfo.getVideotype(), 0, 0);
        } else {
            Log.v("wan", ".....");
            callID = ons.callWanVideoEx(devInfo.getDevId(), devInfo.getPassword(), devInfo.getVideotype(), 0);
        }
    }

    /**
     * Replaces the current call with one to the given device, closing the old call first. For WAN
     * it takes the password from saved preferences via getAccPwd, which reads this.devInfo, so the
     * assignment must come before that call.
     */
    private void playVideo(DevInfo devInfo) {
        this.stopVideo();
        isPlayVideo = true;
        this.devInfo = devInfo;
        boolean isWan = devInfo.getNetType() != 1;
        System.out.println("PlayVideo>>>" + devInfo.getDevId() + ' ' + isWan);
        if (isWan) {
            callID = ons.callWanVideoEx(devInfo.getDevId(), getAccPwd(), devInfo.getVideotype(), 0);
        } else {
            callID = ons.callLanVideo(devInfo.getDevId(), devInfo.getHkid(), devInfo.getVideotype(), 0, 0);
        }
    }

    /**
     * Closes the open call with the API matching the device's net type, then paints the surface
     * black and drops callID so a repeated stop sends no second close. isPlayVideo false also
     * pauses the watchdog.
     */
    private void stopVideo() {
        VideoInited = false;
        isPlayVideo = false;
        if (devInfo != null) {
            if (devInfo.getNetType() == 1) {
                if (callID != null) {
                    ons.closeLanVideo(callID);
                }
            } else {
                if (callID != null)
                    ons.closeWanVideo(devInfo.getDevId(), callID);
            }
        }
        VideoBit = null;
        ClearScreenForCall();
        callID = null;
    }

    private void initPlayer() {
        hideProgressBar();
    }

    /**
     * Posts two black frames in a row, so the frame shown next is black whichever buffer the
     * surface swaps to.
     */
    private void ClearScreenForCall() {
        Canvas canvas = mSurfaceHolder.lockCanvas(null);
        if (null != canvas) {
            canvas.drawColor(Color.BLACK);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
            canvas = mSurfaceHolder.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Blocked while recording; otherwise opens settings with request code 1 and the current device
     * and state, which come back in onActivityResult.
     */
    public void goVideoSetting(View v) {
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
     * Sends command 1110 only when the card is not full, is present (getIsHaveSd() not 0), nothing
     * is recording and no capture was sent in the last two seconds.
     */
    public void captrue(View v) {
        if (!isSdFull) {
            if (cmdResult.getIsHaveSd() == 0) {
                xAlarmToast.makeText(this, R.string.Video_havesd, true);
            } else {
                if (recordState == 1) {
                    xAlarmToast.makeText(this, R.string.Video_needstop, true);
                } else {
                    if (!toastVisible) {
                        String key[] = new String[]{"cmd"};
                        String value[] = new String[]{"1110"};
                        if (devInfo.getNetType() == 1) {
                            ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
                        } else {
                            ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
                        }
                        xAlarmToast.makeText(this, R.string.Video_captrue_success, true);
                        toastVisible = true;
                        // toastVisible stays true until message 2 clears it, so taps within two
                        // seconds send nothing.
                        mHandler.sendEmptyMessageDelayed(2, 2000);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the card is full. In normal mode (1) it toggles recording and sends 1111
     * with value 1 or 0; in any other mode it toggles detection between 20 and 21 with 1121. The
     * new recordState and mode are written back to cmdResult at the end.
     */
    public void record(View v) {
        if (!isSdFull) {
            if (mode == 1) {
                if (cmdResult.getIsHaveSd() == 0) {
                    xAlarmToast.makeText(this, R.string.Video_havesd, true);
                } else {
                    if (recordState == 0) {
                        // Recording state is set before the command is built, so the value sent
                        // below is 1 here and 0 after noRecord.
                        recordState = 1;
                        recordTime = 0;
                        // The wait dialog stays open until a 1111 reply or handler message 1
                        // dismisses it.
                        dialog.show();
                        isRecord();
                        isMauleyRecord = true;
                        xAlarmToast.makeText(this, R.string.Video_recording, true);

                    } else {
                        isMauleyRecord = false;
                        xAlarmToast.makeText(this, R.string.Video_recordstop, true);
                        noRecord();
                    }
                    String key[] = new String[]{"cmd", "value"};
                    String value[] = new String[]{"1111", recordState == 1 ? "1" : "0"};
                    if (devInfo.getNetType() == 1) {
                        ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
                    } else {
                        ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
                    }
                }
            } else {
                System.out.println("mode=" + mode);
                String key[];
                String value[];
                // Example: from mode 20 this sends "cmd=1121;value=21;" and shows the detecting
                // tip; from 21 or any other mode it sends "cmd=1121;value=20;".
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
                // A running recording is stopped on the device with 1111 value 0 and 1121 value 20
                // before detection continues.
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
                if (mode == 20) {
                    noDetect();
                }
            }
            cmdResult.setIsRecord(recordState);
            cmdResult.setMode(mode);
        }
    }


    /**
     * Returns result code 1 with the possibly changed state and device, then closes the screen.
     */
    public void goBack(View v) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("result", cmdResult);
        mBundle.putSerializable("devInfo", devInfo);
        intent.putExtras(mBundle);
        setResult(1, intent);
        finish();
    }

    /**
     * Allowed only when not recording. The normal button selects mode 1, any other view selects
     * 20, and the chosen mode is sent as 1121, for example "cmd=1121;value=20;".
     */
    public void changeMode(View v) {
        if (recordState == 0) {
            if (v.getId() == R.id.normal_btn) {
                mode = 1;
                recordState = 0;
                noRecord();
                normalMode();
            } else {
                mode = 20;
                recImg.setBackgroundResource(R.drawable.video_rec);
                tipText.setText(R.string.Video_rec_detect);
                detectMode();
            }
            cmdResult.setMode(mode);
            String key[] = new String[]{"cmd", "value"};
            String value[] = new String[]{"1121", mode + ""};
            if (devInfo.getNetType() == 1) {
                ons.sendLanData(devInfo.getHkid(), getCmd(key, value));
            } else {
                ons.sendWanData(devInfo.getDevId(), getCmd(key, value));
            }
            xAlarmToast.makeText(this, R.string.App_setting_success, true);
        } else {
            xAlarmToast.makeText(this, R.string.Video_needstop, true);
        }
    }

    /**
     * Redraws the mode buttons and the record or detect tip from mode and recordState, posted to
     * the UI thread so it can be called from any thread.
     */
    private void showMode() {
        runOnUiThread(new Runnable() {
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
     * Shows the timer from recordTime and starts counting unless a thread already counts;
     * recordState is set first because the thread loops only while it is 1.
     */
    private void startCountTime() {
        recordState = 1;
        videoTipLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setText(convertTime(recordTime));
        if (!isRecordCountTime)
            (recordTimeThread = new RecordTimeThread()).start();
    }

    private void isRecord() {
        recImg.setBackgroundResource(R.drawable.video_stop);
        videoTipLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting recordState and isRecordCountTime ends the running timer thread within a second
     * and lets the next startCountTime start a new one.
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
     * Used when mode becomes 21.
     */
    private void isDetect() {
        recImg.setBackgroundResource(R.drawable.video_stop);
        videoTipLayout.setVisibility(View.VISIBLE);
        tipText.setText(R.string.Video_detecting);
    }

    /**
     * Clearing isRecordCountTime lets a later startCountTime start a new timer thread.
     */
    private void noDetect() {
        isRecordCountTime = false;
        recImg.setBackgroundResource(R.drawable.video_rec);
        videoTipLayout.setVisibility(View.VISIBLE);
        tipText.setText(R.string.Video_rec_detect);
    }

    private void normalMode() {
        normalBtn.setBackgroundResource(R.drawable.video_mode_s);
        normalBtn.setTextColor(getResources().getColor(R.color.white));
        modeText.setText(getResources().getString(R.string.DeviceSetting_mode_normalmode));
        detectBtn.setBackgroundResource(R.drawable.video_mode_d);
        detectBtn.setTextColor(getResources().getColor(R.color.grgray));
    }

    private void detectMode() {
        normalBtn.setBackgroundResource(R.drawable.video_mode_d);
        normalBtn.setTextColor(getResources().getColor(R.color.grgray));
        modeText.setText(getResources().getString(R.string.DeviceSetting_mode_detectmode));
        detectBtn.setBackgroundResource(R.drawable.video_mode_s);
        detectBtn.setTextColor(getResources().getColor(R.color.white));
        timeLayout.setVisibility(View.GONE);
    }

    /**
     * The call is closed whenever the screen leaves the foreground; onResume opens a new one.
     */
    protected void onPause() {
        _displayManager.currentDisplay().clear();
        stopVideo();
        super.onPause();
    }

    /**
     * Re-takes the OnlineService callback, since another screen may have set its own while this
     * one was paused.
     */
    protected void onResume() {
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        playVideo();
        super.onResume();
    }

    /**
     * Marks the card full in both the local flag and cmdResult, stops the recording display and
     * flashes the warning; capture and record do nothing while isSdFull is set.
     */
    private void alarmSdFull() {
        isSdFull = true;
        recordState = 0;
        cmdResult.setFull(true);
        noRecord();
        sdFullText.setVisibility(View.VISIBLE);
        startFlick(sdFullText);
    }

    /**
     * Reverses alarmSdFull.
     */
    private void stopAlareSdFull() {
        sdFullText.setVisibility(View.GONE);
        stopFlick(sdFullText);
        isSdFull = false;
        cmdResult.setFull(false);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Applies the same sizing as initView on rotation. In portrait it also shows the controls
     * again and removes pending message 1 from the base class handler, which is a different
     * handler from the one declared here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        Height = dm.heightPixels;
        RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imagebtn_params.height = Height;
            imagebtn_params.width = Width;
            _displayManager.setExclusive(true);
            showOverlay(false);

        } else {
            findViewById(R.id.video_control).setVisibility(View.VISIBLE);
            rightControl.setVisibility(View.VISIBLE);
            imagebtn_params.height = DensityUtil.dip2px(this, 220);
            imagebtn_params.width = dm.heightPixels;
            _displayManager.setExclusive(true);
            super.mHandler.removeMessages(1);
        }
        imagebtn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        _displayManager.setLayoutParams(imagebtn_params);
        super.onConfigurationChanged(newConfig);
    }

    private void ScreenChange(int iChangeTo) {
        boolean IsNeedDraw = false;

        if ((iChangeTo == 0) || (iChangeTo == 1)) {

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = dm.heightPixels;
            lp.height = DensityUtil.dip2px(this, 220);
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();

            RectOfScale = new RectF(0, 0, surfaceView.getHeight(), DensityUtil.dip2px(this, 220));
            if (iChangeTo == 1) IsNeedDraw = true;
        } else if ((iChangeTo == 2) || (iChangeTo == 3)) {
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();

            RectOfRegion = null;
            RectOfScale = new RectF(0, 0, dm.widthPixels, dm.heightPixels);

            if (iChangeTo == 2) IsNeedDraw = true;
        }

        if (IsNeedDraw) {
            Canvas canvas = mSurfaceHolder.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            if (VideoBit != null) {
                canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
            }
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    class ProgressOnKey implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return true;
        }

    }

    /**
     * Asks for a new device password. Clearing isTimeout ends the watchdog loop, so no refresh
     * runs while the dialog is open; cancelling leaves the screen through goBack.
     */
    private void showUpdatePwdDialog() {
        isTimeout = false;
        timeoutCount = 0;
        Dialog d = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_update_pwd, null);
        d.setContentView(R.layout.dialog_update_pwd);
        d.setCanceledOnTouchOutside(true);
        d.show();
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
     * Closes the dialog and passes the typed text to updatePwd.
     */
    class updateBtnListener implements View.OnClickListener {

        Dialog dialog;
        EditText pwdText;
        int position;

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
     * The new password is stored with the device entry and used for the next playback attempt.
     * The refused call is closed first.
     */
    private void updatePwd(String newPwd) {
        devInfo.setPassword(newPwd);
        new Account(this).update(devInfo.getDevId(), newPwd);
        stopVideo();
        playVideo();
    }

    /**
     * Password saved in preferences for the current devInfo's id, used for WAN calls made by
     * playVideo(DevInfo).
     */
    private String getAccPwd() {
        return SharedPreferencesMaganger.getPwd(this, devInfo.getDevId());

    }

    /**
     * Posts a redraw of the timer each second and advances recordTime while it is still the
     * current timer thread.
     */
    class RecordTimeThread extends Thread {
        Message msg;

        public void run() {
            isRecordCountTime = true;
            // The loop ends within about a second after noRecord or onDestroy sets recordState to
            // 0, or after a newer thread replaces this one (stop and start within a second).
            // isRecordCountTime keeps startCountTime from starting a second thread.
            while (recordState == 1 && recordTimeThread == this) {
                try {
                    msg = new Message();
                    msg.what = 0;
                    recordTimeHandler.sendMessage(msg);
                    this.sleep(1000);
                    if (recordTimeThread == this)
                        recordTime++;
                    // Wraps the count: after 609 the next increment gives 610, which resets to 0.
                    if (recordTime == 610) {
                        recordTime = 0;
                    }
                    if (recordState == 0)
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Refreshes the device lookup when no frame arrived within timeoutMax seconds.
    class DelayTimerThread extends Thread {
        /**
         * Each tick checks for a full timeout first, then counts. Example with timeoutMax 10 and
         * no frames: ticks 1 to 10 raise timeoutCount from 0 to 10, and tick 11 triggers the
         * refresh.
         */
        public void run() {
            try {
                timeoutCount = 0;
                isTimeout = true;
                while (isTimeout) {
                    this.sleep(1000);
                    // Nothing is counted while the screen is paused (isPlayVideo false).
                    if (!isPlayVideo)
                        continue;
                    // A refresh ends this thread and starts a fresh one, which resets timeoutCount
                    // to 0 and isTimeout to true; LAN refreshes the device list, WAN asks for
                    // device state, answered as type 119.
                    if (timeoutCount == timeoutMax) {
                        refreshCount++;
                        isTimeout = false;
                        if (devInfo.getNetType() == 1) {
                            ons.refreshLan();
                        } else {
                            ons.getState(devInfo.getDevId());
                        }
                        new DelayTimerThread().start();
                    } else {
                        timeoutCount++;
                        // After the third refresh, the next counting tick of the new thread shows
                        // the disconnect dialog and starts the count of refreshes over.
                        if (refreshCount == 3) {
                            VideoDiconnect();
                            refreshCount = 0;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void OnCallbackFunForDataServer(String CallID, byte[] m_Buf, int m_FrameWidth, int m_FrameHeight, int m_Size, int m_Time) {
        timeoutCount = 0;
        if (!VideoInited) {
            initPlayer();
        }
        if (isPlayVideo) {
            _displayManager.currentDisplay().displayVideo(m_Buf, m_FrameWidth, m_FrameHeight, 0);
        }
    }


    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
                                                   int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int Size) {

    }

    @Override
    public void OnCallbackFunForLanDate(final String devid, String devType, final int hkid, final int channal, final int stats, String audioType) {
        if (devInfo != null) {
            if (audioType.replace(";(null)", "").equals(devInfo.getDevId())) {
                if (devid.equals(devInfo.getDevId()) && isPlayVideo) {
                    try {
                        Thread.sleep(1000);
                        playVideo(new DevInfo(devid, hkid, devType, audioType, 1, 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only reports whose devid is "302" carry command replies; channal holds
                        // the command number and hkid its value.
                        if (devid.equals("302")) {
                            long now;
                            switch (channal) {
                                case 1111:
                                    now = System.currentTimeMillis();
                                    // Repeats within 2000 ms are dropped: a reply accepted at
                                    // 10000 ms blocks one at 11500 ms but not one at 12000 ms.
                                    if (now - isReceiveCallBack_1111 >= 2000) {
                                        System.out.println("1111>>>>>" + hkid);
                                        recordTime = 0;
                                        cmdResult.setIsRecord(hkid);
                                        // Value 1 means recording started; it is shown only when
                                        // cmdResult says a card is present, otherwise the no-card
                                        // toast appears.
                                        if (hkid == 1) {
                                            if (cmdResult.getIsHaveSd() == 1) {
                                                dialog.dismiss();
                                                recordState = 1;
                                                isRecord();
                                                startCountTime();
                                                videoTipLayout.setVisibility(View.GONE);
                                                timeLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                xAlarmToast.makeText(MainVideo.this, R.string.Video_havesd, true);
                                            }
                                        } else {
                                            // Any other value stops the recording display; in mode
                                            // 21 the detecting tip is kept instead of a full
                                            // reset.
                                            timeLayout.setVisibility(View.GONE);
                                            timeText.setText("");
                                            if (mode == 21) {
                                                isDetect();
                                            } else {
                                                noRecord();
                                            }
                                        }
                                        isReceiveCallBack_1111 = now;
                                    }
                                    break;
                                // Value 0 reports no card and 1 a card present.
                                case 1120:
                                    System.out.println("1120>>>>>" + hkid);
                                    if (hkid == 0) {
                                        xAlarmToast.makeText(MainVideo.this, R.string.Video_havesd, true);
                                        cmdResult.setIsHaveSd(0);
                                    } else {
                                        cmdResult.setIsHaveSd(1);
                                    }
                                    break;
                                // The 1116 reply carries the elapsed recording seconds in hkid, so
                                // while recording the timer resumes from the device's count.
                                case 1116:
                                    long when = System.currentTimeMillis();
                                    if (when - isReceiveCallBack_1116 >= 2000) {
                                        if (recordState == 1) {
                                            recordTime = hkid;
                                            System.out.println("1116>>>>>" + hkid);
                                            startCountTime();
                                        } else {
                                            recordTime = 0;
                                        }
                                        isReceiveCallBack_1116 = when;
                                    }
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
    public void OnCallbackFunForComData(final int type, final int result, int len, String info) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (type == 105) {
                    if (result == 3) {
                        xProgressDialog.close();
                        showUpdatePwdDialog();
                    }

                }
            }

        });
        if (type == 119) {
            try {
                Log.i("", "......getState>>" + info.length());
                String[] fields = info.split(";");
                DevInfo devInfo = new DevInfo();
                // The reply carries no password or LAN handle, so the current device's are kept.
                devInfo.setPassword(MainVideo.this.devInfo.getPassword());
                devInfo.setHkid(MainVideo.this.devInfo.getHkid());
                for (int i = 0; i < fields.length; i++) {
                    // A field without "=" or with an empty value throws here; the catch below ends
                    // parsing, so that reply starts no playback.
                    String key = fields[i].split("=")[0];
                    String value = fields[i].split("=")[1];
                    if (key.equals("devid"))
                        devInfo.setDevId(value);
                    if (key.equals("status"))
                        devInfo.setStatus(Integer.parseInt(value));
                    if (key.equals("devtype"))
                        devInfo.setVideotype(value);
                    if (key.equals("audiotype"))
                        devInfo.setAudioType(value);
                    // The parsed device is always treated as WAN.
                    devInfo.setNetType(2);
                }
                // Playback switches to the parsed device only when it reports status 1.
                if (devInfo.getStatus() == 1)
                    playVideo(devInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
    }

    @Override
    public void CallbackFunForCmdRecData(final int value) {
        System.out.println(value);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long when = System.currentTimeMillis();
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
     * Back returns through goBack, so the caller always gets the updated result. Other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        recordState = 0;
        isTimeout = false;
        stopVideo();
        xProgressDialog.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        VideoInited = false;
        runOnUiThread(new Runnable() {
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

    /**
     * Shown after three watchdog refreshes. OK closes the screen, Cancel only closes the dialog,
     * and any exception from show is swallowed.
     */
    private void VideoDiconnect() {
        runOnUiThread(new Runnable() {
            public void run() {
                NetDiconnectDialog = new AlertDialog.Builder(MainVideo.this).setMessage(getResources().getString(R.string.Video_diconnect)).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetDiconnectDialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
                try {
                    if (!NetDiconnectDialog.isShowing())
                        NetDiconnectDialog.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Same as VideoDiconnect with the network message, shown for report value 110.
     */
    private void NetDiconnect() {
        runOnUiThread(new Runnable() {
            public void run() {
                NetDiconnectDialog = new AlertDialog.Builder(MainVideo.this).setMessage(getResources().getString(R.string.Video_net_diconnect)).setPositiveButton(R.string.App_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetDiconnectDialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.App_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
                try {
                    if (!NetDiconnectDialog.isShowing())
                        NetDiconnectDialog.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Posted to the UI thread because playVideo can run from callback threads.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingPb.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called through initPlayer from the frame callback thread, hence the post to the UI thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingPb.setVisibility(View.GONE);
            }
        });

    }

}
