/*
 * Base for the device list screen: onCreate inflates the layout, binds the pull-to-refresh
 * container, the swipe-menu list and the title, and builds a SwipeMenuCreator that is kept in the
 * public creator field.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenu;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuCreator;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuItem;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;

public class BaseDeviceActivity extends Activity{

    public TextView idTv;
    public SwipeMenuListView devLv;
    public SwipeRefreshLayout mSwipeLayout;
    public SwipeMenuCreator creator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        initView();
    }

    private void initView(){
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.list_center_layout);
        devLv = (SwipeMenuListView) findViewById(R.id.dev_lv);
        idTv = (TextView) findViewById(R.id.title_id);
        initSwipeList();
    }

    private void initSwipeList(){
        // Each call adds one red delete button to the menu it is given; the creator is only stored
        // in the field and this class does not pass it to devLv.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            deleteItem.setWidth(DensityUtil.dip2px(BaseDeviceActivity.this, 80));
            // The title comes from the File_delete string resource, so it follows the app's
            // locale.
            deleteItem.setTitle(R.string.File_delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };
}
    @Override
    protected void onResume() {
        super.onResume();
    }
}
