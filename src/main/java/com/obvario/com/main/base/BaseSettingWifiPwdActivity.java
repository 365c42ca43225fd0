/*
 * Base for the password change screen: onCreate inflates the layout and binds the three password
 * fields (pwd_text, pwd_sec_text and pwd_old_text), their labels and the title into public fields.
 * No input is read or checked in this class.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cam.ac.com.R;

public class BaseSettingWifiPwdActivity extends Activity{

    public TextView oldPwdTv;
    public TextView secPwdTv;
    public TextView pwdTv;
    public TextView titleTv;

    public EditText pwdEdit;
    public EditText secPwdEdit;
    public EditText oldPwdEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        initView();
    }

    private void initView(){
        pwdEdit = (EditText) findViewById(R.id.pwd_text);
        secPwdEdit = (EditText) findViewById(R.id.pwd_sec_text);
        oldPwdEdit = (EditText) findViewById(R.id.pwd_old_text);
        pwdTv = (TextView) findViewById(R.id.pwd_tv);
        secPwdTv = (TextView) findViewById(R.id.pwd_sec_tv);
        oldPwdTv = (TextView) findViewById(R.id.pwd_old_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }
}
