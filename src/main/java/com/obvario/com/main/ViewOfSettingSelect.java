/*
 * Selection screen that lists the option strings passed in the "info" extra, marks the one named
 * by the "name" extra, and returns the index of the tapped row to the caller. The "function" extra
 * picks the result code and the back label. A tap stores the index, updates the adapter's marked
 * name and calls select, which sets the result and finishes.
 */
package com.obvario.com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.ui.xSelectListAdapter;

/**
 * 选择界面
 **/

public class ViewOfSettingSelect extends Activity {

    private TextView backTv;
    private ListView selectList;
    private xSelectListAdapter listAdapter;

    private String function;
    private String name;
    private String options[];
    private int result;

    /**
     * The codes overlap: resolution and sens both use 1, and fps and time both use 2, so the
     * caller must know which function it asked for before it reads the result.
     */
    public static final int resolution_CODE = 1;
    public static final int fps_CODE = 2;
    public static final int sens_CODE = 1;
    public static final int time_CODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_select);
        options = getIntent().getStringArrayExtra("info");
        function = getIntent().getStringExtra("function");
        name = getIntent().getStringExtra("name");
        backTv = (TextView) findViewById(R.id.back_tv);
        // 初始化ListView
        listAdapter = new xSelectListAdapter(this, options, name);
        selectList = (ListView) findViewById(R.id.setting_select_list);
        selectList.setAdapter(listAdapter);
        selectList.setOnItemClickListener(new ListViewItemClickListener());
        if (function.equals("sens") || function.equals("time")) {
            backTv.setText(R.string.App_back);
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * 设置修改后的结果，回传
     *
     * @param v
     */
    public void select(View v) {
        Intent intent = new Intent();
        // A function outside these four sets no result code, so the caller gets the default
        // cancelled result.
        if (function.equals("sens")) {
            setResult(sens_CODE, intent);
        }
        if (function.equals("time")) {
            setResult(time_CODE, intent);
        }
        if (function.equals("resolution")) {
            setResult(resolution_CODE, intent);
        }
        if (function.equals("fps")) {
            setResult(fps_CODE, intent);
        }
        // The extra is put on the same Intent object already handed to setResult.
        intent.putExtra("result", result);
        finish();
    }

    // 返回键监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Finishes without calling setResult, so no selection is returned.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true; // return true;拦截事件传递,从而屏蔽back键。
        }
        return super.onKeyDown(keyCode, event);
    }

    class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
                                long id) {
            // Tapping the third row, for example, returns result 2; the adapter's name is set
            // first, so the list redraws with that option marked.
            result = postion;
            listAdapter.name = options[postion];
            listAdapter.notifyDataSetChanged();
            select(null);
        }

    }

}
