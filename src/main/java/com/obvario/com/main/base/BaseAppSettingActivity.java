/*
 * Base for the app settings screen: onCreate inflates the layout, creates a loading dialog and
 * binds the switches, text views and option label arrays into public fields for subclasses.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.ui.xLoadingDialog;

public class BaseAppSettingActivity extends Activity {


    public TextView idText;
    public TextView fpsText;
    public TextView resolutionText;
    public TextView verText;
    public ImageView micSwitch;
    public ImageView ssidSwitch;
    public ImageView timeSwitch;
    public Dialog settingDialog;

    public String[] resolution;
    public String[] fps;
    public String[] hsFps;

    /**
     * Static but not final, so any class can change these shared values; RESOLURION_CODE and
     * FPS_CODE equal resolution_CODE and fps_CODE in ViewOfSettingSelect.
     */
    public static int Setting_CODE = 3;
    public static int RESOLURION_CODE = 1;
    public static int FPS_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);

        // Created here but not shown; it is up to callers when to display it.
        settingDialog = xLoadingDialog.createLoadingDialog(this);

        initView();
    }

    private void initView(){
        timeSwitch = (ImageView) findViewById(R.id.time_switch);
        micSwitch = (ImageView) findViewById(R.id.mic_switch);
        ssidSwitch = (ImageView) findViewById(R.id.ssid_switch);
        idText = (TextView) findViewById(R.id.title_id);
        fpsText = (TextView) findViewById(R.id.fps_text);
        resolutionText = (TextView) findViewById(R.id.resolution_text);
        verText = (TextView) findViewById(R.id.ver_text);

        resolution = new String[]{"1080P", "720P", "WVGA"};
        fps = new String[]{"60FPS", "30FPS", "25FPS"};
        // The order differs from fps, so the same index gives a different label: index 0 is 60FPS
        // in fps but 25FPS in hsFps.
        hsFps = new String[]{"25FPS", "30FPS"};



    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
