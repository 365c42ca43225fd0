/*
 * Base for the storage info screen: onCreate inflates the layout and binds four text views, a
 * total and a free figure for the momory_ ids and for the phone_ ids, into public fields that
 * subclasses fill in.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cam.ac.com.R;

public class BaseMoneryInfoActivity extends Activity {

    public TextView moneryTotalText;
    public TextView moneryFreeText;
    public TextView phoneTotalText;
    public TextView phoneFreeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app_info);
        initView();
    }

    private void initView(){
        moneryTotalText = (TextView) findViewById(R.id.momory_total_text);
        moneryFreeText = (TextView) findViewById(R.id.momory_free_text);
        phoneTotalText = (TextView) findViewById(R.id.phone_total_text);
        phoneFreeText = (TextView) findViewById(R.id.phone_free_text);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
