/*
 * Settings screen for video that inflates the settings layout and builds two lists of localized
 * labels from string resources, one for sensitivity and one for duration. It also binds the
 * sensitivity and time text views and the loop switch image into public fields.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

/**
 * 视频设置
 */
public class BaseVideoSettingActivity extends Activity {

    public TextView sensText, timeText;
    public String[] sens, timeValue;
    public ImageView loopSwitch;
    public boolean isLoopWr = false;
    /**
     * Fixed codes for the two settings; the static fields that follow start with the same values
     * but can be reassigned.
     */
    public static final int sens_CODE = 1, time_CODE = 2;
    public static int LEVEL_CODE = sens_CODE, TIME_CODE = time_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video);
        initView();
    }

    private void initView() {
        // The order is high, middle, low, so index 0 is the highest sensitivity.
        sens = new String[]{getResources().getString(R.string.Video_setting_hige), getResources().getString(R.string.Video_setting_middle), getResources().getString(R.string.Video_setting_low)};
        // Durations run 1, 3, then 5 minutes.
        timeValue = new String[]{getResources().getString(R.string.Video_setting_1min), getResources().getString(R.string.Video_setting_3min),
                getResources().getString(R.string.Video_setting_5min)};
        sensText = (TextView) findViewById(R.id.sens_text);
        timeText = (TextView) findViewById(R.id.time_text);
        loopSwitch = (ImageView) findViewById(R.id.loopwr_switch);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
