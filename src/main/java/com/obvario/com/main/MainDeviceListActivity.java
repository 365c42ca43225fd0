/*
 * Lists the saved devices from Account, keeps their online status current from OnlineService
 * callbacks, and lets the user pick, configure, delete or add a device. onCreate registers the
 * activity as the service callback, starts a LAN refresh, and posts message 1 so every device not
 * yet online gets a WAN state query. LAN discovery arrives in OnCallbackFunForLanDate and WAN
 * state replies arrive as type 119 in OnCallbackFunForComData. Both merge into devList through
 * getOnlineDev, and updateDevList then redraws the adapter on the UI thread. Picking an online
 * device returns it to the caller with result code 1.
 */
package com.obvario.com.main;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cam.ac.com.R;

import com.obvario.com.bean.DevInfo;
import com.obvario.com.data.Account;
import com.obvario.com.main.base.BaseDeviceActivity;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenu;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;
import com.obvario.com.ui.xDevListAdapter;
import com.obvario.com.ui.xLoadingDialog;
import com.obvario.com.ui.xToast;
import com.hk.cam.Util.SharedPreferencesMaganger;

import java.util.Iterator;
import java.util.List;

import x.zxing.ui.CaptureActivity;

public class MainDeviceListActivity extends BaseDeviceActivity implements IVideoDataCallCack, SwipeRefreshLayout.OnRefreshListener {

    //自定义加载
    private Dialog LoadingDialog;
    private xDevListAdapter adapter;
    private Dialog addDevDialog;
    /**
     * Currently selected device, set by selectDev and by the settings button. selectDev resets it
     * to null for an offline pick. goBack returns it, and setHeartBeat and the LAN callback read
     * it.
     */
    private DevInfo devInfo;

    /**
     * Loaded from Account by getData. It is the same list the adapter shows, changed by add,
     * delete and status callbacks.
     */
    public List<DevInfo> devList;
    private AlertDialog ErrorDialog;
    private String devid;
    /**
     * Id of a device whose add waits on a WAN state reply. It is set in addDev's non-AP branch and
     * cleared when the matching type 119 reply or its parse error is handled.
     */
    private String addDevid;
    private String ssid;
    /**
     * Static reference to the running screen, set in onCreate.
     */
    public static MainDeviceListActivity instance = null;
    private OnlineService ons;
    private Account devData;
    private int screenWidth;

    /**
     * Request codes for the add screen and the settings screen; REQUEST_CODE below is used for the
     * QR scanner.
     */
    private int ADD_CODE = 1, SETTING_CODE = 2;
    private int REQUEST_CODE = 20140510;


    /**
     * Extra key under which onActivityResult reads the scanner's result string.
     */
    public static final String DataTransportKEY = "qrdata@mail.example";
    /**
     * True from onRefresh until message 0 arrives; while true, row taps are ignored.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        //对命令进行回调获取
        ons = OnlineService.getInstance();
        // Registered before any refresh call, so replies to refreshLanEX and getState reach this
        // activity.
        ons.setCallBackData(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        devData = new Account(this);

        // Device passed in by the caller; its id is shown in idTv.
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
        ssid = getIntent().getStringExtra("ssid");
        if (devInfo != null) {
            devid = devInfo.getDevId();
            if (devid != null) {
                idTv.setText(devid);
            }
        }

        // Must run before the refresh calls, because the callbacks they trigger use adapter and
        // devList.
        initView();
        ons.refreshLanEX();
        // Message 1 runs refreshWanDev on the handler, after devList has been loaded by initView.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Replaces devList with Account's list and returns that same reference, so the adapter and
     * this class share one list.
     */
    private List<DevInfo> getData() {
        devList = devData.GetDevList();
        return devList;
    }


    /**
     * 初始化view
     */
    private void initView() {
        LoadingDialog = xLoadingDialog.createLoadingDialog(this);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.black,
                android.R.color.darker_gray,
                android.R.color.black,
                android.R.color.darker_gray);
        // Each row's settings view triggers SettingOnClickListener, which reads the row index from
        // the view's tag.
        adapter = new xDevListAdapter(this, getData(), SettingOnClickListener);
        devLv.setAdapter(adapter);
        devLv.setMenuCreator(creator);

        devLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (!isRefresh) {
                    selectDev(arg2);
                }
            }
        });

        devLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {


            // 监听菜单
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only menu index 0 (delete) is handled. The row leaves devList only when Account
                // reports the deletion succeeded, using the trimmed id.
                switch (index) {
                    // 删除
                    case 0:
                        // delete
                        if (devData.del(devList.get(position).getDevId().trim())) {
                            devList.remove(position);
                            updateDevList();
                        }
                        break;
                }
                return false;
            }


        });

    }


    /**
     * For an online device (status 1), stops the heartbeat, asks for LAN system info, and sends a
     * LAN command by hkid. It then opens MainDeviceSettingMenu for SETTING_CODE. Off the device's
     * subnet, it first checks the cached WAN password with checkDefalultAccPwd; a result of 1
     * shows a prompt whose OK button opens settings. Offline devices only get a toast.
     */
    private View.OnClickListener SettingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold the row index as a decimal string.
            final int index = Integer.parseInt(v.getTag().toString());
            devInfo = devList.get(index);
            if (devList.get(index).getStatus() == 1) {//已经在线
                ons.stopHeartBeat();
                ons.getLanSysDevInfo(devInfo.getHkid(), devInfo.getDevId());
                ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
                if (!isDeviceIP()) {
                    // Status 1 means the stored WAN password passed doCheckAccessPwd against the
                    // fixed value in checkDefalultAccPwd. The prompt has only an OK button, so
                    // cancelling it leaves settings unopened.
                    int status = checkDefalultAccPwd(devInfo.getDevId(), SharedPreferencesMaganger.getWanPwd(MainDeviceListActivity.this, devInfo.getDevId()));
                    if (status == 1) {
                        Dialog updatePwdDialog = new AlertDialog.Builder(MainDeviceListActivity.this)
                                .setMessage(R.string.str_updatepwd_tip)
                                .setPositiveButton(R.string.App_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                Bundle mBundle = new Bundle();
                                                mBundle.putSerializable("devInfo", devList.get(index));
                                                intent.putExtras(mBundle);
                                                intent.setClass(MainDeviceListActivity.this, MainDeviceSettingMenu.class);
                                                startActivityForResult(intent, SETTING_CODE);
                                            }
                                        })
                                .create();
                        updatePwdDialog.show();
                    } else {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("devInfo", devList.get(index));
                        intent.putExtras(mBundle);
                        intent.setClass(MainDeviceListActivity.this, MainDeviceSettingMenu.class);
                        startActivityForResult(intent, SETTING_CODE);
                    }

                } else {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("devInfo", devList.get(index));
                    intent.putExtras(mBundle);
                    intent.setClass(MainDeviceListActivity.this, MainDeviceSettingMenu.class);
                    startActivityForResult(intent, SETTING_CODE);
                }
            } else {
                xToast.makeText(MainDeviceListActivity.this, R.string.DeviceManager_select_offline).show();
            }

        }
    };


    private boolean isDeviceIP() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        int index = ipAddress.lastIndexOf('.');
        String remoteIP = ipAddress.substring(0, index) + ".1";
        return remoteIP.startsWith("192.168.100");
    }

    /**
     * The dialog is built once and reused. It spans the screen width, is pinned to the top and
     * offset by list_top_layout's height measured at first opening. Each button launches its
     * screen and then dismisses the dialog.
     */
    public void showAddDialog(View v) {
        if (addDevDialog == null) {
            addDevDialog = new Dialog(this, R.style.dialog);
            addDevDialog.setContentView(R.layout.dialog_add_device);
            addDevDialog.setCanceledOnTouchOutside(true);

            RelativeLayout top = (RelativeLayout) this.findViewById(R.id.list_top_layout);
            Window dialogWindow = addDevDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = screenWidth;
            lp.y = top.getHeight();
            dialogWindow.setGravity(Gravity.TOP);

            LinearLayout addBtn = (LinearLayout) addDevDialog.getWindow().findViewById(R.id.add_center_btn_layout);
            LinearLayout qrBtn = (LinearLayout) addDevDialog.getWindow().findViewById(R.id.add_center_QR_layout);

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goAddDevice(v);
                    addDevDialog.dismiss();
                }
            });

            qrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowSysScanView(v);
                    addDevDialog.dismiss();
                }
            });
        }

        addDevDialog.show();
    }

    /**
     * The scan result comes back to onActivityResult under REQUEST_CODE.
     */
    public void ShowSysScanView(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The added device comes back to onActivityResult as a devInfo extra.
     */
    public void goAddDevice(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MainAddDevice.class);
        startActivityForResult(intent, ADD_CODE);
    }

    /**
     * Reports the selected device with result code 1, as selectDev does; with nothing selected it
     * finishes without setting a result.
     */
    public void goBack(View v) {
        if (devInfo != null) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("devInfo", devInfo);
            intent.putExtras(mBundle);
            setResult(1, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack and is reported as handled; every other key gets the default
        // handling.
        boolean supRetVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack(null);
                break;
            default:
                supRetVal = super.onKeyDown(keyCode, event);
                break;
        }
        return supRetVal;
    }

    /**
     * Passes a fixed string and pwd to doCheckAccessPwd and maps a result of 1 to 1 and any other
     * result to -1.
     */
    private int checkDefalultAccPwd(String devid, String pwd) {
        int status = 0;
        status = ons.doCheckAccessPwd("1234", pwd);
        if (status == 1) {
            status = 1;
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Only a device with status 1 can be picked. It stops the heartbeat, returns the device with
     * result code 1 and closes. For an offline device, devInfo is cleared so goBack will not
     * return it.
     */
    private void selectDev(int index) {
        devInfo = devList.get(index);
        if (devInfo != null) {
            if (devInfo.getStatus() == 1) {
                ons.stopHeartBeat();

                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("devInfo", devInfo);
                intent.putExtras(mBundle);
                setResult(1, intent);
                finish();
            } else {
                devInfo = null;
                xToast.makeText(MainDeviceListActivity.this, getResources().getString(R.string.DeviceManager_select_offline)).show();
            }
        }
    }

    /**
     * A duplicate id (exact, untrimmed match) only shows a toast, and nothing is stored. Otherwise
     * the password is saved under the id before any network step. On the fixed subnet the device
     * is inserted at once with status 2. Elsewhere a loading dialog and a 15 * 1000 = 15000 ms
     * timeout are armed, and getState's type 119 reply finishes the add.
     */
    private void addDev(String devid, String password, String name) {
        //find devid is not exist
        for (DevInfo devInfo : devList) {
            if (devInfo.getDevId().equals(devid)) {
                Toast.makeText(MainDeviceListActivity.this, devid + " " + getResources().getString(R.string.DeviceManager_add_exist), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        addDevid = devid;
        SharedPreferencesMaganger.setPwd(this, devid, password);
        if (isAP()) {
            // The direct insert needs no WAN confirmation, so no add stays pending.
            addDevid = null;
            //录入数据库
            final DevInfo devInfo = new DevInfo();
            devInfo.setDevId(devid.trim());
            devInfo.setPassword(password);
            devInfo.setName(name);
            devInfo.setStatus(2);
            devList.add(devInfo);
            devData.insert(devInfo);
            updateDevList();
            ons.refreshLanEX();
        } else {
            LoadingDialog.show();
            mHandler.sendEmptyMessageDelayed(2, 15 * 1000);
            ons.getState(devid);
        }
    }

    /**
     * Drops the last octet and compares the remaining three exactly with the fixed prefix. For
     * example, a.b.c.d becomes a.b.c.
     */
    private boolean isAP() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        int index = ipAddress.lastIndexOf('.');
        ipAddress = ipAddress.substring(0, index);
        return ipAddress.equals("192.168.100");
    }

    /**
     * Used after a WAN add is confirmed. The name defaults to the id and the status starts at 2
     * until a state reply marks it online. refreshWanDev then queries every device not online,
     * including this one.
     */
    private void addWanDev(String devid, String password) {
        //录入数据库
        DevInfo devInfo = new DevInfo();
        devInfo.setDevId(devid.trim());
        devInfo.setPassword(password);
        devInfo.setName(devid);
        devInfo.setStatus(2);
        devList.add(devInfo);
        devData.insert(devInfo);
        updateDevList();
        ons.refreshLanEX();
        refreshWanDev();
    }

    /**
     * Any exception is swallowed, including the one thrown when data is null after a cancelled
     * screen. Add results carry a devInfo extra; scanner results carry a string under
     * DataTransportKEY.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String ID, Password, Name;
        DevInfo devInfo = null;
        try {
            devInfo = (DevInfo) data.getExtras().getSerializable("devInfo");
            Log.v("", "requestCode = " + requestCode);
            if (requestCode == MainAddDevice.ADD_CODE) {
                if (devInfo != null) {
                    Log.v("", devInfo.getDevId());
                    addDev(devInfo.getDevId(), devInfo.getPassword(), devInfo.getName());
                }
            } else if (requestCode == REQUEST_CODE) {
                String dataString = data.getExtras().getString(DataTransportKEY);
                if (isPrivateURI(dataString)) {
                    Uri inputUri = Uri.parse(dataString);
                    ID = inputUri.getQueryParameter("u");
                    Password = inputUri.getQueryParameter("p");
                    Name = ID;
                    addDev(ID, Password, Name);
                }
            }
        } catch (Exception e) {//有一些其他的返回，解释不来的

        }
    }

    private boolean isPrivateURI(String URI) {
        boolean result = false;
        if (URI != null) {
            if (URI.startsWith("p2p://dev/")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Queries every device whose status is not 1; each answer arrives as a type 119 callback.
     */
    private void refreshWanDev() {
        for (DevInfo d : devList) {
            if (d.getStatus() != 1) {
                ons.getState(d.getDevId());
            }
        }
    }

    /**
     * Marks the first listed device with the same id as online on netType. It copies hkid, video,
     * audio and call types from the report and refreshes the list. 500 ms later devOnlineHandler
     * sends it a command.
     */
    private void getOnlineDev(DevInfo devInfo, int netType) {
        System.out.println("" + devInfo.getHkid() + "..");
        if (devList != null) {
            for (DevInfo d : devList) {
                if (devInfo.getDevId().equals(d.getDevId())) {
                    // Any device reported online ends the pull-to-refresh spinner.
                    mSwipeLayout.setRefreshing(false);
                    d.setNetType(netType);
                    d.setStatus(1);
                    d.setHkid(devInfo.getHkid());
                    d.setVideotype(devInfo.getVideotype());
                    d.setAudioType(devInfo.getAudioType());
                    d.setCallNettype(devInfo.getCallNettype());
                    System.out.println("状态：" + devInfo.getDevId() + "....." + devInfo.getHkid());
                    updateDevList();
                    Message msg = new Message();
                    msg.obj = d;
                    devOnlineHandler.sendMessageDelayed(msg, 500);
                    return;
                }
            }

            for (DevInfo d : devList) {
                if (devInfo.getDevId().equals(d.getDevId())) {
                    ons.getState(d.getDevId());
                }
            }
        }

    }

    /**
     * Posts to the UI thread so service callbacks can call it from any thread; the adapter's
     * DataSource is pointed at devList before notifying.
     */
    private void updateDevList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.DataSource = devList;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Acts only when a device is selected. The value's decimal form must be four digits starting
     * with 11: for example, 1105 starts a heartbeat, while 205 or 12000 stops it. With netType 1
     * it beats over LAN by hkid and the MAC from sys info 201; otherwise it beats over WAN by id.
     */
    private void setHeartBeat(int value) {
        if (devInfo != null) {
            System.out.println("setHeartBeat...");
            String ver = String.valueOf(value);
            if (ver.length() == 4 && ver.startsWith("11")) {
                System.out.println("devInfo:" + devInfo.getHkid());
                if (devInfo.getNetType() == 1) {
                    ons.heartBeatLan(devInfo.getHkid(), getWifiMac(ons.getLanSysInfo(201, devInfo.getDevId())));
                } else {
                    ons.heartBeatWan(devInfo.getDevId());
                }
            } else {
                ons.stopHeartBeat();
            }
        }
    }

    /**
     * Scans key=value pairs separated by ';' and returns the value of the first mac key, or ""
     * when there is none. For example, ip=x;mac=AA; gives AA.
     */
    private String getWifiMac(String sysInfo) {
        String value = "";
        String[] data = sysInfo.split(";");
        for (int i = 0; i < data.length; i++) {
            String key = data[i].substring(0, data[i].indexOf("="));
            value = data[i].substring(data[i].indexOf("=") + 1, data[i].length());
            if (key.equals("mac")) {
                return value;
            }
        }
        return "";
    }

    /**
     * Video frame callbacks need no handling on this list screen.
     */
    @Override
    public void OnCallbackFunForDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

    }

    /**
     * Channel 1132 is ignored. When devid is 302, devType carries the device id and hkid carries a
     * value: channel 1133 drives setHeartBeat, and channel 1121 sets the move flag on matching
     * devices. Any other devid is a LAN discovery, turned into an online DevInfo with net type 1
     * and merged on the UI thread.
     */
    @Override
    public void OnCallbackFunForLanDate(String devid, String devType, final int hkid, int channal, int stats, String audioType) {
        if (channal == 1132) {
            return;
        }
        if (devid.equals("302")) {
            switch (channal) {
                case 1133:
                    setHeartBeat(hkid);
                    break;
                default:
                    break;
            }
            if (devList != null) {
                for (DevInfo d : devList) {
                    if (d.getDevId().equals(devType)) {
                        mHandler.sendEmptyMessage(0);
                        switch (channal) {
                            case 1121://移动侦测
                                // A value of 1 clears the move flag; any other value sets it.
                                if (hkid == 1) {
                                    d.setMove(false);
                                } else {
                                    d.setMove(true);
                                }
                                break;
                        }
                    }
                }
                // Runs after the scan whether or not any device matched.
                updateDevList();
            }
        } else {

            if (devInfo != null) {
                if (devInfo.getDevId().equals(devid)) {
                    devInfo.setHkid(hkid);
                }
            }
            final DevInfo onlineDev = new DevInfo(devid, hkid, devType, audioType, 1, 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getOnlineDev(onlineDev, 1);
                }
            });
        }
    }

    @Override
    public void OnCallbackFunForRegionMonServer(int iFlag) {

    }

    /**
     * Message 0 ends the refresh state, 1 runs the WAN refresh, and 2 is the add timeout. The
     * handler is created during field setup, so it runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    isRefresh = false;
                    mSwipeLayout.setRefreshing(false);
                    break;
                case 1:
                    refreshWanDev();
                    break;
                case 2: {
                    LoadingDialog.dismiss();
                    //弹窗提示
                    ErrorDialog(R.string.Video_net_timeout);
                }
                break;
            }
        }
    };

    /**
     * Receives the device from getOnlineDev. It sends the same command over LAN by hkid when
     * netType is 1, otherwise over WAN by id.
     */
    Handler devOnlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DevInfo devInfo = (DevInfo) msg.obj;
            System.out.println("devOnlineHandler=" + devInfo.getHkid() + "..." + devInfo.getDevId());
            if (devInfo.getNetType() == 1) {
                ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
            } else {
                ons.sendWanData(devInfo.getDevId(), "cmd=1117;");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Type 0 with result 0 means login succeeded and registers the WAN service. Type 101
     * re-queries the state of a listed device whose id matches. Type 119 is a state reply, parsed
     * and merged below.
     */
    @Override
    public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, final String AttachValueBuf) {
        if (Type == 0) {
            if (Result == 0) {
                Log.v("", "login success");
                ons.doRegWanService();
            }
        }
        if (Type == 101) {//注册回调
            for (DevInfo d : devList) {
                if (d.getDevId().equals(AttachValueBuf)) {
                    ons.getState(AttachValueBuf);
                }
            }
        }
        if (Type == 119) {//getstate回调

            // Any state reply ends the refresh spinner.
            mHandler.sendEmptyMessage(0);
            // The reply is key=value pairs separated by ';', for example devid=A1;status=1;. pwd
            // handling reads the id parsed so far, so devid must come before pwd.
            String[] parts = AttachValueBuf.split(";");
            Log.i("", "......getState>>" + parts.length);
            final DevInfo devInfo = new DevInfo();
            for (int i = 0; i < parts.length; i++) {
                try {
                    String key = parts[i].split("=")[0];
                    String value = parts[i].split("=")[1];
                    System.out.println("......key>>" + key + "..");
                    if (key.equals("devid")) {
                        devInfo.setDevId(value);
                    }
                    if (key.equals("pwd")) {
                        if (value != null || !value.equals("")) {
                            // For the pending add, removeCallbacksAndMessages(null) drops every
                            // pending mHandler message, not only the timeout.
                            if (devInfo.getDevId().equals(addDevid)) {
                                LoadingDialog.dismiss();
                                mHandler.removeCallbacksAndMessages(null);
                                // The password saved by addDev is checked against the device's
                                // reported pwd. A match adds the device and caches the WAN
                                // password; otherwise an error is shown. The return skips any
                                // fields after pwd.
                                if (ons.doCheckAccessPwd(SharedPreferencesMaganger.getPwd(MainDeviceListActivity.this, addDevid), value) == 1) {
                                    // devList is the adapter's list, so the device is added on the UI thread.
                                    final String addedId = addDevid;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addWanDev(addedId, SharedPreferencesMaganger.getPwd(MainDeviceListActivity.this, addedId));
                                        }
                                    });
                                    SharedPreferencesMaganger.setWanPwd(MainDeviceListActivity.this, addDevid, value);
                                } else {
                                    ErrorDialog(R.string.Setting_accesspwd_error);
                                }
                                addDevid = null;
                                return;
                            } else {
                                // For other devices, the reported pwd is cached as the WAN
                                // password that SettingOnClickListener checks later.
                                SharedPreferencesMaganger.setWanPwd(MainDeviceListActivity.this, devInfo.getDevId(), value);
                            }
                        }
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

                } catch (IndexOutOfBoundsException e) {
                    // A pair with no value ends a pending add as a bad id; for any other device
                    // that pair is skipped and parsing continues.
                    if (devInfo.getDevId().equals(addDevid)) {
                        mHandler.removeCallbacksAndMessages(null);
                        LoadingDialog.dismiss();
                        addDevid = null;
                        //弹窗提示
                        ErrorDialog(R.string.DeviceManager_add_ID_error);
                        return;
                    }
                }
            }

            // A listed device that is not online becomes online over WAN (net type 2) when the
            // reply says status 1, and otherwise gets status 2. For example, status 2 plus a reply
            // of status=1 gives status 1 with net type 2, then getOnlineDev schedules a WAN
            // command.
            for (DevInfo d : devList) {

                if (d.getDevId().equals(devInfo.getDevId())) {
                    if (d.getStatus() != 1) {//非在线状态
                        if (devInfo.getStatus() == 1) {//广域网在线
                            d.setStatus(1);
                            d.setNetType(2);
                        } else {
                            d.setStatus(2);
                        }
                    } else if (d.getStatus() == 0) {//无状态根据SDK的接口判断来显示
                        d.setStatus(2);
                    }
                    // The reply object takes the listed hkid so getOnlineDev copies back the same
                    // value.
                    devInfo.setHkid(d.getHkid());

                    if (devInfo.getStatus() == 1){
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {


                                getOnlineDev(devInfo, d.getNetType());

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a new dialog on the UI thread for each call, titled by the resource id with a single
     * OK button; errors from show are ignored.
     */
    private void ErrorDialog(final int msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorDialog = new AlertDialog.Builder(MainDeviceListActivity.this)
                        .setTitle(msg)

                        .setNegativeButton(R.string.App_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                try {
                    if (!ErrorDialog.isShowing()) {
                        ErrorDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void CallbackFunForCmdRecData(int value) {

    }

    @Override
    public void onRefresh() {
        // Starts a LAN and a WAN refresh. Taps are blocked until message 0, which arrives after
        // 5000 ms unless a reply ends the spinner earlier.
        ons.refreshLanEX();
        refreshWanDev();
        isRefresh = true;
        mHandler.sendEmptyMessageDelayed(0, 5000);
    }
}
