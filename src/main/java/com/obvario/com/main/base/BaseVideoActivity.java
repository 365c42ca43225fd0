/*
 * Base screen for live video that keeps the display on, binds the video layout's views into public
 * fields, and shows a timed control overlay in landscape. The display manager view reports touches
 * to onTouchStart, which calls showOverlay; that fades in the right-hand controls and battery icon
 * and queues a delayed FADE_OUT message on mHandler. When the message arrives, the handler calls
 * hideOverlay, which fades both views out again. The mShowing flag is shared by both paths so a
 * fade runs only on a real change of state. Helpers for formatting elapsed seconds and blinking a
 * view are also provided.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.ui.xDisplayManagerView;
import com.obvario.com.ui.xLoadingDialog;
import com.obvario.com.ui.xOnDisplayManagerViewListener;

import org.videolan.vlc.WeakHandler;

/**
 * 视频播放主界面
 */
public class BaseVideoActivity extends Activity implements xOnDisplayManagerViewListener {


    public SurfaceView surfaceView;
    public xDisplayManagerView _displayManager;
    public SurfaceHolder surfaceHolder = null;
    public RelativeLayout rightControl,settingBtn;
    public TextView tipText, timeText, idTitleText, modeText, sdFullText,settingBtnTv;
    public ImageView recFlag,capImg,batteryImg,recImg,gpsImg;
    public Button normalBtn, detectBtn;
    public Dialog dialog;
    public LinearLayout videoTipLayout,timeLayout;
    public ProgressBar loadingPb;
    public boolean isSdFull=false;
    private boolean mShowing;
    /**
     * Milliseconds the overlay stays up after the last showOverlay call before FADE_OUT hides it.
     */
    private int OVERLAY_TIMEOUT = 3000;
    private static final int FADE_OUT = 1;
    public boolean toastVisible=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Window window = getWindow();
        // The screen stays on as long as this activity's window is visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    private void initView() {
        _displayManager = (xDisplayManagerView) findViewById(R.id.displayManagerView);
        _displayManager.setLayout(4);
        _displayManager.setDisplayNum(1);
        // Registers this activity so touches on the display manager view reach onTouchStart.
        _displayManager.setOnDisplayManagerViewListener(this);
        _displayManager.setExclusive(true);
        dialog = xLoadingDialog.createLoadingDialog(this);
        surfaceView = (SurfaceView) findViewById(R.id.main_surface);
        rightControl = (RelativeLayout) findViewById(R.id.right_control);
        idTitleText = (TextView) findViewById(R.id.id_tv);
        modeText = (TextView) findViewById(R.id.mode_text);
        videoTipLayout = (LinearLayout) findViewById(R.id.video_tip_layout);
        normalBtn = (Button) findViewById(R.id.normal_btn);
        detectBtn = (Button) findViewById(R.id.detect_btn);
        recImg = (ImageView) findViewById(R.id.rec_img);
        capImg = (ImageView) findViewById(R.id.cap_img);
        tipText = (TextView) findViewById(R.id.video_tip);
        timeText = (TextView) findViewById(R.id.time_tip);
        sdFullText = (TextView) findViewById(R.id.sdfull_text);
        recFlag = (ImageView) findViewById(R.id.record_flag);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        batteryImg=(ImageView) findViewById(R.id.icon_battery);
        gpsImg=(ImageView) findViewById(R.id.icon_gps);
		/*设置*/
        settingBtnTv = (TextView) findViewById(R.id.setting_btn_tv);
        settingBtn=(RelativeLayout) findViewById(R.id.video_setting_btn);
        // The setting button starts non-clickable, so taps on it do nothing until it is made
        // clickable again.
        settingBtn.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and pads each part below 10 with a
     * leading zero; for example 3725 gives 1, 2 and 5 and returns "01:02:05". Hours of 100 or more
     * print with all their digits.
     */
    public String convertTime(int lenght) {
        long hour, minute, second;
        hour = lenght / 60 / 60;
        minute = lenght / 60 % 60;
        second = lenght % 60;
        String houStr = "", minStr = "", seStr = "";
        if (second < 10)
            seStr = "0";

        if (minute < 10)
            minStr = "0";

        if (hour < 10)
            houStr = "0";
        return houStr + hour + ":" + minStr + minute + ":" + seStr
                + second;
    }

    /**
     * Fades the view from opaque to transparent over one second, then reverses, repeating forever,
     * so the view blinks until stopFlick clears the animation.
     */
    public void startFlick(View view) {
        if (null == view) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public void stopFlick(View view) {
        if (null == view) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Acts only in landscape, and there it also hides the video_control view; in portrait nothing
     * changes.
     */
    public void showOverlay(boolean isRtsp) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showOverlay(OVERLAY_TIMEOUT, isRtsp);
            findViewById(R.id.video_control).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if the overlay is already hidden; clearing mShowing lets the next showOverlay
     * fade the views in again.
     */
    private void hideOverlay(boolean fromUser) {
        if (mShowing) {
            rightControl.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            rightControl.setVisibility(View.INVISIBLE);
            batteryImg.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            batteryImg.setVisibility(View.INVISIBLE);
            mShowing = false;
        }
    }

    /**
     * Ignores the view it is given and behaves like showOverlay(true).
     */
    public void showOverlay(View view) {
        showOverlay(true);
    }

    /**
     * The fade-in runs only when the overlay is hidden, but the timer is reset on every call, so
     * the overlay hides timeout milliseconds after the most recent call. A timeout of 0 queues no
     * FADE_OUT, so the overlay stays until something else hides it.
     */
    private void showOverlay(int timeout, boolean isRtsp) {

        if (!mShowing) {
            mShowing = true;
            rightControl.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            rightControl.setVisibility(View.VISIBLE);
            batteryImg.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            batteryImg.setVisibility(View.VISIBLE);
        }
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            // Dropping any pending FADE_OUT first keeps an older message from hiding the overlay
            // early.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public void onTouchStart() {
        showOverlay(true);
    }

    /**
     * Routes delayed overlay messages back to the activity, and the owner may already be gone by
     * the time a message arrives.
     */
    private static class VideoPlayerHandler extends WeakHandler<BaseVideoActivity> {
        public VideoPlayerHandler(BaseVideoActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseVideoActivity activity = getOwner();
            if (activity == null) // WeakReference could be GC'ed early
                return;
            switch (msg.what) {
                case FADE_OUT:
                    activity.hideOverlay(false);
                    break;
            }
        }
    }

    /**
     * Created during field initialisation with this activity as owner, so it exists before
     * onCreate runs.
     */
    public final Handler mHandler = new VideoPlayerHandler(this);
}
