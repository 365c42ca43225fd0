/*
 * Shows a two-entry settings menu for one device. The device arrives as a serialized DevInfo. As
 * soon as the screen opens, it asks OnlineService for the device's system info, over WAN or LAN
 * depending on the network type. Tapping an entry opens either the Wi-Fi screen or the
 * access-password screen, and the same DevInfo is passed along. The password screen's result
 * replaces the held DevInfo, which is handed back to the caller when the user leaves by either
 * back path. The static instance lets other screens, such as the Wi-Fi screen, finish this menu.
 */
package com.obvario.com.main;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.ui.xSettingMenuListAdapter;
import com.obvario.com.ui.xToast;

public class MainDeviceSettingMenu extends Activity {

    /**
     * ********************* Variables *********************
     */
    public static MainDeviceSettingMenu instance = null;
    /**
     * Serves as the request code for the password screen and also as the result code that goBack
     * sends back.
     */
    private int SETTING_CODE = 2; //用于保存设置页面的传值

    private TextView titleIdText;
    private ListView menuList;
    private xSettingMenuListAdapter listAdapter;
    private String[] menuItem;
    private DevInfo devInfo;          //通道信息 Variable 记录通道详细信息
    private OnlineService ons;

    /**
     * ********************* override Method *********************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        instance = this;
        // The caller must put a DevInfo under "devInfo", because the next lines read it without a
        // check.
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");   //接收通道信息
        ons = OnlineService.getInstance();
        // Net type 2 uses the two WAN queries keyed only by device id; any other value uses the
        // LAN query, which also needs the hkid.
        if (devInfo.getNetType() == 2) {
            ons.getWanSysDevInfo(devInfo.getDevId(), 108);
            ons.getWanSysDevInfo(devInfo.getDevId(), 0);
        } else {
            ons.getLanSysDevInfo(devInfo.getHkid(), devInfo.getDevId());
        }
        initView();
    }

    /**
     * ********************* initView *********************
     */

    private void initView() {
        // The array order is the row order, but goSetting identifies rows by comparing against
        // these same strings rather than by position.
        menuItem = new String[]{getResources().getString(R.string.Setting_device_wifi_title)
                , getResources().getString(R.string.Setting_device_password)};

        listAdapter = new xSettingMenuListAdapter(this, menuItem);
        menuList = (ListView) findViewById(R.id.setting_menu);
        menuList.setAdapter(listAdapter);
        menuList.setOnItemClickListener(new ListViewItemClickListener());

        titleIdText = (TextView) findViewById(R.id.title_id);
        titleIdText.setText(devInfo.getDevId());
    }

    /**
     * ********************* InnerClass *********************
     */

    class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> Adapter, View view, int postion, long id) {
            goSetting(postion);
        }
    }

    /**
     * ********************* extra method *********************
     */

    private void goSetting(int postion) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);   //传送通道信息
        intent.putExtras(mBundle);
        // For the Wi-Fi row, a running heartbeat timer only shows a toast; otherwise WAN devices
        // get a not-supported toast, and only LAN devices open the Wi-Fi screen.
        if (menuItem[postion].equals(getResources().getString(R.string.Setting_device_wifi_title))) {
            if (ons.heartBeatTimer != null) {
                xToast.makeText(this, R.string.str_godevice).show();
            } else {
                if (devInfo.getNetType() == 2) {
                    xToast.makeText(this, R.string.Setting_wannotsupport).show();
                    return;
                }
                intent.setClass(this, MainDeviceSettingWifi.class);
                startActivity(intent);
            }
        }
        // The password screen is started for a result so that onActivityResult can take back a
        // possibly updated DevInfo.
        if (menuItem[postion].equals(getResources().getString(R.string.Setting_device_password))) {
            intent.putExtra("devid", devInfo.getDevId());
            intent.setClass(this, MainSettingAccessPwdActivity.class);
            intent.putExtra("title", getResources().getString(R.string.Setting_accesspwd));
            startActivityForResult(intent, SETTING_CODE);
        }
    }

    /**
     * 返回功能
     */
    public void goBack(View v) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("devInfo", devInfo);   //传送通道信息
        intent.putExtras(mBundle);
        // The caller receives 2 as the result code, not RESULT_OK.
        setResult(SETTING_CODE, intent);
        finish();
    }

    /**
     * 屏蔽重写返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through goBack makes sure the DevInfo is returned; returning true
        // stops the default finish, which would carry no result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The started screen must return an intent carrying "devInfo", since data and its extras
        // are read without a check.
        devInfo = (DevInfo) data.getExtras().getSerializable("devInfo");   //接收通道信息
    }
}
