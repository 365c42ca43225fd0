/*
 * Shows a one-row list for the camera's Wi-Fi network and, when the device is online, asks it for
 * its current status to choose the list mode. onCreate builds the list in mode 0. If the caller
 * says the device is online, getData fetches status XML on a worker thread and rebuilds the list
 * on the UI thread with the status stored under key 2006. Pull-to-refresh repeats that fetch when
 * the online service reports a connection, and stops the spinner two seconds later through
 * mHandler. goBack hands the shown SSID back with result code 1.
 */
package com.obvario.com.main.common;

import ac10.Studio.Core.OnlineService;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cam.ac.com.R;

import com.obvario.com.main.base.BaseDeviceActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenu;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;
import com.obvario.com.ui.xDevListAdapterForRtsp;
import com.obvario.com.ui.xml.ParseXml;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RtspDeviceListActivity extends BaseDeviceActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Single-element array holding the SSID shown as the list's only row; initView rewrites
	 * element 0 each time it runs.
	 */
	private String[]					devid;
	private OnlineService				ons;
	private boolean						isOnline			=true;
	private String						ssid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.list_add_btn).setVisibility(View.GONE);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.black, android.R.color.darker_gray,
				android.R.color.black, android.R.color.darker_gray);
		
		// initView replaces this extra with the phone's current Wi-Fi name as soon as it runs
		// below.
		ssid 	 = getIntent().getStringExtra("ssid");
		isOnline = getIntent().getBooleanExtra("isOnline",true);
		devid 	 = new String[1];
		devid[0]=ssid;
		
		ons = OnlineService.getInstance();
		initView(0);
		if(isOnline){
			getData();
		}
	}

	private xDevListAdapterForRtsp adapter;
	/**
	 * Builds a new adapter on each call, so a status reply from getData swaps in an adapter with
	 * the new mode and the current isOnline flag.
	 */
	private void initView(int mode){
		ssid 	   = getWifiSsid();
		devid[0]   = ssid;
		
		mSwipeLayout.setRefreshing(false);
		adapter = new xDevListAdapterForRtsp(this, devid, null);
		adapter.setMode(mode);
		adapter.setOnline(isOnline);
		devLv.setAdapter(adapter);
		devLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the row closes the screen without setting a result, unlike goBack.
				finish();
			}
			
		});
		devLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				return false;
			}
		});
	}

	
	/**
	 * 返回按键
	 * @param v
	 */
	public void goBack(View v){
		Intent intent =new Intent();
		Bundle mBundle =new Bundle();;
		mBundle.putString("ssid",ssid);
		intent.putExtras(mBundle);
		setResult(1, intent);
		finish();
	}
	
	private void getData(){
		new Thread(){
			@Override
			public void run() {
				String xml = HttpUtils.submitGetData(HttpUtils.GetCurrentStatus);
				ParseXml parse = new  ParseXml();
				// The parsed map is read on the UI thread, where only key 2006 has an effect and
				// other keys are skipped.
				final Map<Integer,Integer> statusMap = parse.parse(xml);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Iterator iter = statusMap.entrySet().iterator();
						while (iter.hasNext()) {  
							Map.Entry entry = (Map.Entry) iter.next();
							int cmd = (Integer) entry.getKey();
							int status = (Integer) entry.getValue();
							switch(cmd){
							case 2006:
								initView(status);
								break;
							default:
								break;
							}
						}
					}
				});
			}
		}.start();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSwipeLayout.setRefreshing(false);
				break;
			}
		}

	};
	
	@Override
	public void onRefresh() {
		if(ons.isOnline()){
			// Set before getData so the adapter rebuilt from the reply is marked online.
			isOnline = true;
			getData();
		}
		// Message 0 stops the refresh spinner two seconds after the pull, whether or not a fetch
		// was started.
		mHandler.sendEmptyMessageDelayed(0, 2000);
		
	}
	
	/**
	 * Matches the current connection's network id against the saved network list to find its SSID.
	 * It falls back to "unknown id" when the Wi-Fi service or a matching entry is missing.
	 */
	private String  getWifiSsid(){
		 String ssid = "unknown id";     
         WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
           
        if(mWifiManager == null) {  
            return ssid;   
        }  
           
        WifiInfo info = mWifiManager.getConnectionInfo();  
        List<WifiConfiguration> netConfigList;  
           
        netConfigList = mWifiManager.getConfiguredNetworks();  
        int networdId = info.getNetworkId();  
          
        // the list is null while Wi-Fi is switched off
        if(netConfigList != null) {
            for(WifiConfiguration wifiConfiguration : netConfigList) {  
                if(wifiConfiguration.networkId == networdId) {  
                    ssid = wifiConfiguration.SSID;
                    break;
                }  
            }  
        }
        // Android stores text SSIDs in double quotes, so "\"Cam\"" becomes Cam.
        if(ssid.contains("\"")){
        	ssid = ssid.replace("\"", "");
        }
        return ssid;  
	}
	
	
}
