/*
 * Robolectric tests that walk the device list's settings screens, the Wi-Fi setup and the
 * access-password change, for one camera in P2P mode. ShadowOnlineService stands in for the
 * network library: it records each command string in its static `sent` list and reads the static
 * `mac` and `ip` fields. The tests play the camera's side by calling OnlineService's callback
 * methods directly. Each test starts from the device list that setUp opens, and the camera's row
 * only becomes tappable after tapIcon feeds a LAN discovery callback. The shadow's static fields
 * outlive a test, so setUp clears `sent` and tearDown puts `mac` and `ip` back.
 */
package com.obvario.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.ShadowOnlineService;
import cam.ac.com.R;
import com.hk.cam.Util.SharedPreferencesMaganger;

@RunWith(RobolectricTestRunner.class)
public class MainDeviceSettingTest {

	/**
	 * Application context, used to read back the passwords SharedPreferencesMaganger has stored
	 * for the camera.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Singleton whose callback methods the tests invoke in place of the native library.
	 */
	private final OnlineService ons = OnlineService.getInstance();
	private MainDeviceListActivity list;

	@Before
	public void setUp() {
		// `sent` is static and shared by all test classes, so commands from an earlier test would
		// otherwise satisfy the contains checks below.
		ShadowOnlineService.sent.clear();
		// The Wi-Fi test expects this mac to appear verbatim in both the scan command and the
		// SetLanWifi command.
		ShadowOnlineService.mac = "00:11:22:33:44:55";
		MainDeviceListTest.store("PCAM0001");
		// false opens the main menu in P2P mode, the same flag MainVideoTest uses for its P2P
		// camera.
		MainActivity main = Drive.main(false, "PCAM0001");
		// A null view stands in for the button click that normally calls goDevice.
		main.goDevice(null);
		list = Drive.next(main, MainDeviceListActivity.class);
	}

	@After
	public void tearDown() {
		// Restores the shared static shadow state, because the Wi-Fi test empties `ip` and later
		// test classes expect the default.
		ShadowOnlineService.mac = "";
		ShadowOnlineService.ip = "127.0.0.1";
	}

	/** The device found on the LAN, then its row icon. */
	private void tapIcon() {
		// Discovery record: camera id, video codec, LAN handle 7 and audio codec. The handle 7
		// reappears in the expected "DoLanGetWifiSid 7 ..." command.
		ons.CallbackFunForLanDate("PCAM0001", "H264", 7, 0, 0, "G711");
		// Row 0 is the only camera in the list, so its icon opens that camera's settings menu.
		list.devLv.getChildAt(0).findViewById(R.id.icon).performClick();
	}

	@Test
	public void wifiScanIsListedAndTheChosenNetworkSent() throws Exception {
		// the camera tells no address: its Wi-Fi mac still comes from its Wi-Fi info
		ShadowOnlineService.ip = "";
		tapIcon();
		MainDeviceSettingMenu menu = Drive.next(list, MainDeviceSettingMenu.class);
		((ListView) menu.findViewById(R.id.setting_menu)).performItemClick(null, 0, 0);
		MainDeviceSettingWifi wifi = Drive.next(menu, MainDeviceSettingWifi.class);

		// The scan request carries the discovery handle 7 and the shadow's mac.
		wifi.searchWifi(null);
		assertTrue(ShadowOnlineService.sent.contains("DoLanGetWifiSid 7 00:11:22:33:44:55"));
		// A "301" record lists networks as name;auth;encryption. This answer holds one network.
		ons.CallbackFunForLanDate("301", "OnlyNet;WPA2PSK;AES", 0, 0, 0, "");
		ListView nets = (ListView) wifi.findViewById(R.id.wifi_list);
		assertEquals(1, nets.getAdapter().getCount());
		// Two networks joined by ':'. The count becomes 2, not 3, so each answer replaces the list
		// instead of adding to it.
		ons.CallbackFunForLanDate("301", "Home;WPA2PSK;AES:Office;WPAPSK;TKIP", 0, 0, 0, "");
		assertEquals(2, nets.getAdapter().getCount());
		assertEquals(View.GONE, wifi.findViewById(R.id.getwifi_pb).getVisibility());
		// Position 1 is "Office", so its WPAPSK and TKIP go into the command asserted below.
		nets.performItemClick(null, 1, 1);
		((EditText) wifi.findViewById(R.id.setting_wifi_pwd_edit)).setText("secret99");
		wifi.setting(null);
		assertTrue(ShadowOnlineService.sent.contains("SetLanWifi 1 1 sid=Office;pswd=secret99;"
				+ "mac=00:11:22:33:44:55;satype=WPAPSK;entype=TKIP;"));

		// A success dialog follows the send. Its OK button finishes the Wi-Fi, menu and list
		// screens, and the looper idle lets the queued finish calls run.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Drive.str(R.string.wifi_config_success_title), shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isFinishing() && menu.isFinishing() && list.isFinishing());
	}

	@Test
	public void accessPasswordChangeIsCheckedSentAndStored() throws Exception {
		// the server's state answer gives the default password, so the icon warns first
		ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0001;pwd=1234;status=2");
		tapIcon();
		// The stored password 1234 came from the status answer, and the icon shows this tip before
		// the menu opens.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Drive.str(R.string.str_updatepwd_tip), shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainDeviceSettingMenu menu = Drive.next(list, MainDeviceSettingMenu.class);
		((ListView) menu.findViewById(R.id.setting_menu)).performItemClick(null, 1, 1);
		MainSettingAccessPwdActivity pwd = Drive.next(menu, MainSettingAccessPwdActivity.class);

		// The confirmation differs from the new password, so input_err is shown and nothing is
		// sent.
		enter(pwd, "1234", "5678", "5679");
		assertEquals(Drive.str(R.string.Setting_accesspwd_input_err), Drive.toast());
		// The old password must match the 1234 from the status answer, so 4321 is refused.
		enter(pwd, "4321", "5678", "5678");
		assertEquals(Drive.str(R.string.Setting_accesspwd_old_error), Drive.toast());
		// Three characters are refused as too short, while the four-character "5678" below is
		// accepted.
		enter(pwd, "1234", "567", "567");
		assertEquals(Drive.str(R.string.Setting_accesspwd_short), ShadowToast.getTextOfLatestToast());
		// None of the three refusals reached the library.
		assertTrue(ShadowOnlineService.sent.stream().noneMatch(s -> s.startsWith("DoSetAccessPswdEX")));

		// The command carries the camera id, the new password, then the old one.
		enter(pwd, "1234", "5678", "5678");
		assertTrue(ShadowOnlineService.sent.contains("DoSetAccessPswdEX PCAM0001 5678 1234"));
		// Cleared so the next check sees only what follows the camera's acceptance.
		ShadowOnlineService.sent.clear();
		// A "115" answer with value 1 is an acceptance. The new password is stored and a status
		// request follows.
		ons.CallbackFunForComData(115, 1, 0, "");
		assertEquals("5678", SharedPreferencesMaganger.getPwd(app, "PCAM0001"));
		assertTrue(ShadowOnlineService.sent.contains("sccGetDevStatus PCAM0001"));
		// The status answer echoes the new password, which is also kept as the WAN password.
		ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0001;pwd=5678;status=1");
		assertEquals("5678", SharedPreferencesMaganger.getWanPwd(app, "PCAM0001"));
		assertEquals(Drive.str(R.string.Setting_accesspwd_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(pwd).getResultCode());
		assertTrue(pwd.isFinishing());
	}

	/**
	 * Fills the old, new and confirm fields, then calls setting as the save button does.
	 */
	private void enter(MainSettingAccessPwdActivity pwd, String old, String next, String again) {
		pwd.oldPwdEdit.setText(old);
		pwd.pwdEdit.setText(next);
		pwd.secPwdEdit.setText(again);
		pwd.setting(null);
	}

	@Test
	public void accessPasswordStaysOutOfTheLogAndARefusalEndsTheWait() throws Exception {
		ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0001;pwd=4321;status=1");
		tapIcon();
		MainDeviceSettingMenu menu = Drive.next(list, MainDeviceSettingMenu.class);
		((ListView) menu.findViewById(R.id.setting_menu)).performItemClick(null, 1, 1);
		MainSettingAccessPwdActivity pwd = Drive.next(menu, MainSettingAccessPwdActivity.class);
		// System.out is swapped so anything the save prints can be searched, and the finally block
		// restores it even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			enter(pwd, "4321", "8642", "8642");
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("8642"));
		// The latest dialog is the wait shown while the camera answers.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// the camera refuses: the wait ends with the refusal, no timeout follows it
		ons.CallbackFunForComData(115, 0, 0, "");
		assertEquals(Drive.str(R.string.Setting_accesspwd_fail), Drive.toast());
		assertFalse(loading.isShowing());
		// After 10 s of idle time no further dialog appears, so the refusal cancelled any pending
		// timeout.
		int shown = ShadowDialog.getShownDialogs().size();
		Drive.idleFor(10000);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// accepted on a retry: the password the camera hands back is not logged either
		enter(pwd, "4321", "8642", "8642");
		ons.CallbackFunForComData(115, 1, 0, "");
		ons.CallbackFunForComData(119, 0, 0, "devid=PCAM0001;pwd=8642;status=1");
		assertEquals("8642", SharedPreferencesMaganger.getWanPwd(app, "PCAM0001"));
		// Something was logged under the empty tag, so the loop below checks real entries rather
		// than passing over none.
		assertFalse(ShadowLog.getLogsForTag("").isEmpty());
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains("8642"));
	}
}
