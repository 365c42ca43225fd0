/*
 * Covers how the device list screen picks, adds and shows devices. Each test starts from a main
 * menu opened for ssid PCAM0001, with the shadow's command log cleared. Devices are stored through
 * Account, and their online state comes from CallbackFunForLanDate. A device added by QR code is
 * stored only after a 119 answer arrives through CallbackFunForComData. Screen results are passed
 * back with receiveResult, because Robolectric does not route them between activities.
 */
package com.obvario.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.ShadowOnlineService;
import cam.ac.com.R;
import com.hk.cam.Util.SharedPreferencesMaganger;
import com.obvario.com.bean.DevInfo;
import com.obvario.com.data.Account;
import x.zxing.ui.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MainDeviceListTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final OnlineService ons = OnlineService.getInstance();
	private MainActivity main;

	@Before
	public void setUp() {
		ShadowOnlineService.sent.clear();
		main = Drive.main(false, "PCAM0001");
	}

	/**
	 * Stores a device directly through Account, named by its id and with password 1234.
	 */
	static void store(String id) {
		DevInfo d = new DevInfo();
		d.setDevId(id);
		d.setPassword("1234");
		d.setName(id);
		new Account(RuntimeEnvironment.getApplication()).insert(d);
	}

	private List<DevInfo> stored() {
		return new Account(app).GetDevList();
	}

	@Test
	public void deviceFoundOnLanIsPickedForTheMainMenu() throws Exception {
		store("PCAM0001");
		main.goVideo(null);
		// With no device chosen, opening video is refused with a toast.
		assertEquals(Drive.str(R.string.Main_nodevice), Drive.toast());
		main.goDevice(null);
		MainDeviceListActivity list = Drive.next(main, MainDeviceListActivity.class);
		assertEquals(1, list.devList.size());
		// offline: refused
		list.devLv.performItemClick(null, 0, 0);
		assertEquals(Drive.str(R.string.DeviceManager_select_offline), Drive.toast());

		// Reported on the LAN with hkid 7, the stored device turns online (status 1).
		ons.CallbackFunForLanDate("PCAM0001", "H264", 7, 0, 0, "G711");
		assertEquals(1, list.devList.get(0).getStatus());
		list.devLv.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(1, shadowOf(list).getResultCode());

		ShadowOnlineService.sent.clear();
		// Passing the list's result to the menu picks the device, and the menu then addresses it
		// by hkid 7 with command 1117.
		shadowOf(main).receiveResult(list.getIntent(), 1, shadowOf(list).getResultIntent());
		assertTrue(ShadowOnlineService.sent.contains("sccLanSendData 7 cmd=1117;"));
		main.goVideo(null);
		// With a device picked, the video button opens MainVideo_n.
		assertEquals(MainVideo_n.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceAddedOnTheCameraNetworkIsStored() throws Exception {
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.100.3"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		main.goDevice(null);
		MainDeviceListActivity list = Drive.next(main, MainDeviceListActivity.class);
		list.showAddDialog(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.add_center_btn_layout).performClick();
		MainAddDevice add = Drive.next(list, MainAddDevice.class);

		add.findViewById(R.id.add_device_add_btn).performClick();
		// An empty id is refused before the password is looked at.
		assertEquals(Drive.str(R.string.DeviceManager_add_idnull), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_device_id_edit)).setText("PCAM0002");
		((EditText) add.findViewById(R.id.add_device_pwd_edit)).setText("567");
		add.findViewById(R.id.add_device_add_btn).performClick();
		// A three-character password is refused, and the four characters typed next are accepted.
		assertEquals(Drive.str(R.string.Setting_accesspwd_short), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_device_pwd_edit)).setText("5678");
		add.findViewById(R.id.add_device_add_btn).performClick();
		assertTrue(add.isFinishing());

		// The add screen's result is passed to the list, which then stores the device and keeps
		// its password in shared preferences under the LAN key.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("PCAM0002", stored().get(0).getDevId());
		assertEquals("5678", SharedPreferencesMaganger.getPwd(app, "PCAM0002"));
		assertEquals(1, list.devList.size());
	}

	@Test
	public void scannedDeviceIsStoredWhenTheServerConfirmsItsPassword() throws Exception {
		store("PCAM0001");
		main.goDevice(null);
		MainDeviceListActivity list = Drive.next(main, MainDeviceListActivity.class);
		// a wrong password is refused, the right one stored, a listed id refused
		scan(list, "p2p://dev/?u=PCAM0003&p=9999");
		// Scanning asks the server for the device's status, and storing waits for the answer.
		assertTrue(ShadowOnlineService.sent.contains("sccGetDevStatus PCAM0003"));
		// The type 119 answer carries the device's password, 4321, which differs from the scanned
		// 9999, so the add is refused with a dialog and nothing is stored.
		ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0003;pwd=4321;status=1");
		assertEquals(Drive.str(R.string.Setting_accesspwd_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, stored().size());

		scan(list, "p2p://dev/?u=PCAM0003&p=4321");
		// System.out is captured around the accepted answer to check the password is not printed;
		// finally restores the stream even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0003;pwd=4321;status=1");
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("4321"));
		assertEquals("PCAM0003", stored().get(1).getDevId());
		// A device added by scan keeps its password as a WAN password, unlike the LAN add in the
		// previous test.
		assertEquals("4321", SharedPreferencesMaganger.getWanPwd(app, "PCAM0003"));

		scan(list, "p2p://dev/?u=PCAM0003&p=4321");
		// Scanning an id already stored is refused with a toast naming it, and nothing is added.
		assertEquals("PCAM0003 " + Drive.str(R.string.DeviceManager_add_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored().size());
	}

	private void scan(MainDeviceListActivity list, String qr) {
		list.showAddDialog(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.add_center_QR_layout).performClick();
		// The QR option starts the scanner, whose result is handed back with RESULT_OK and the
		// scanned text under DataTransportKEY.
		Intent scan = shadowOf(list).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(MainDeviceListActivity.DataTransportKEY, qr));
	}

	/** A device found on the LAN during a pull-to-refresh, told on the library's own thread. */
	@Test
	public void deviceFoundOnLanDuringRefreshIsShownOnline() throws Exception {
		store("PCAM0001");
		main.goDevice(null);
		MainDeviceListActivity list = Drive.next(main, MainDeviceListActivity.class);
		list.mSwipeLayout.setRefreshing(true);
		list.onRefresh();
		// The LAN report is made from a thread other than the main one, as the library makes it,
		// and onLibraryThread must return null.
		assertEquals(null, MainFileTest.onLibraryThread(() -> ons.CallbackFunForLanDate("PCAM0001", "H264", 7, 0, 0, "G711")));
		assertEquals(1, list.devList.get(0).getStatus());
		// Finding a device during a refresh stops the refresh indicator.
		assertFalse(list.mSwipeLayout.isRefreshing());
	}
}
