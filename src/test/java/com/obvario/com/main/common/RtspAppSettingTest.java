/*
 * Robolectric tests of the RTSP-mode app settings screen against DashCamServer, a shared
 * in-process device. DashCamServer keeps a settings map keyed by command number, canned replies,
 * an SD folder, a version, a Wi-Fi password and a card size. setUp resets that shared device, and
 * each test can preset settings or replies before open() starts the screen and waits for the first
 * read to finish. The device answers asynchronously, so every effect is checked by polling with
 * Drive.until. The select helper routes a ViewOfSettingSelect row choice back to the screen that
 * asked for it.
 */
package com.obvario.com.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cam.ac.com.R;
import com.obvario.com.bean.Result;
import com.obvario.com.main.Drive;
import com.obvario.com.main.MainActivity;
import com.obvario.com.main.MainAppSettingInfoActivity;
import com.obvario.com.main.ViewOfSettingSelect;
import com.obvario.com.net.DashCamServer;

@RunWith(RobolectricTestRunner.class)
public class RtspAppSettingTest {

	private DashCamServer cam;

	@Before
	public void setUp() throws Exception {
		// One device is shared by every test, so reset clears whatever an earlier test changed.
		cam = DashCamServer.shared();
		cam.reset();
	}

	/** The settings screen as MainActivity opens it in RTSP mode, once it shows the device's state. */
	private RtspAppSettingActivity open() throws Exception {
		MainActivity main = Drive.main(true, "F20WF");
		main.goAppSetting(null);
		final RtspAppSettingActivity a = Drive.next(main, RtspAppSettingActivity.class);
		// Ready once the version read from the device is shown and the settings wait dialog has
		// closed.
		Drive.until(() -> cam.version.equals(a.verText.getText().toString()) && !a.settingDialog.isShowing());
		return a;
	}

	private static boolean on(View v) {
		// A switch counts as on only when its background came from swich_on.
		return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.swich_on;
	}

	/** Picks row position on the select screen a has just opened and hands its result back. */
	private static void select(Activity a, int position) {
		// Peeked before Drive.next starts the screen, because receiveResult needs the same
		// request.
		Intent started = shadowOf(a).peekNextStartedActivity();
		ViewOfSettingSelect s = Drive.next(a, ViewOfSettingSelect.class);
		ListView lv = (ListView) s.findViewById(R.id.setting_select_list);
		lv.performItemClick(null, position, position);
		// Picking a row must finish the select screen by itself.
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	@Test
	public void showsTheDeviceSettingsAndEachChoiceSetsTheDevice() throws Exception {
		// 2008 at 1 shows the time switch off, 2002 at 1 shows 720P, and 2019 at 2 shows 25FPS, as
		// asserted below.
		cam.settings.put(2008, 1);
		cam.settings.put(2002, 1);
		cam.settings.put(2019, 2);
		final RtspAppSettingActivity a = open();
		assertTrue(!on(a.timeSwitch) && on(a.micSwitch) && on(a.ssidSwitch));
		assertEquals("720P", a.resolutionText.getText().toString());
		assertEquals("25FPS", a.fpsText.getText().toString());

		// The time switch sets 2008 to 0 and turns on, so the device's 0 means on here.
		a.settingOsd(null);
		Drive.until(() -> on(a.timeSwitch));
		assertEquals(0, (int) cam.settings.get(2008));
		// The mic switch is inverted the same way: 2007 becomes 1 and the switch turns off.
		a.settingMic(null);
		Drive.until(() -> !on(a.micSwitch));
		assertEquals(1, (int) cam.settings.get(2007));

		// 1080P offers 30/25 only: its first entry, 30FPS, is the device's level 1
		a.goResolution(null);
		select(a, 0);
		// Row 0 of resolution sets 2002 to 0 (1080P).
		Drive.until(() -> cam.settings.get(2002) == 0 && !a.settingDialog.isShowing());
		assertEquals("30FPS", a.fpsText.getText().toString());
		a.goFps(null);
		select(a, 0);
		Drive.until(() -> cam.settings.get(2019) == 1 && !a.settingDialog.isShowing());

		a.showSsid(null);
		RtspFileTest.ok();
		Drive.until(() -> cam.settings.get(3034) == 1 && !a.settingDialog.isShowing());
		Drive.idleFor(600); // the screen closes 500 ms after the SSID is set
		assertTrue(a.isFinishing());
	}

	@Test
	public void cardActionsAndClockReachTheDevice() throws Exception {
		// A 4096 MB card with the mic preset off (2007 at 1) for the restore check below.
		cam.totalMb = 4096;
		cam.settings.put(2007, 1);
		final RtspAppSettingActivity a = open();
		// The private cmdResult only gains its total memory once the card read has answered, so
		// the info screen is opened after that.
		Drive.until(() -> ((Result) ReflectionHelpers.getField(a, "cmdResult")).getTotalMemory() != null);
		a.moneryInfo(null);
		MainAppSettingInfoActivity info = Drive.next(a, MainAppSettingInfoActivity.class);
		String mb = Drive.str(R.string.Setting_card_info_mb);
		assertEquals(String.format(mb, 4096), info.moneryTotalText.getText().toString());
		// the card's four files take under 1 MB
		assertEquals(String.format(mb, 4095), info.moneryFreeText.getText().toString());

		a.update(null);
		RtspFileTest.ok();
		Drive.until(() -> Drive.str(R.string.Setting_update_nofile).equals(Drive.toast()));
		// A firmware file whose first line is the new version. After update, verText shows that
		// line.
		Files.write(new File(cam.sd, "FIRMWARE.BIN").toPath(), "DC-FW-2.0.0\n".getBytes());
		a.update(null);
		RtspFileTest.ok();
		Drive.until(() -> "DC-FW-2.0.0".equals(a.verText.getText().toString()));
		assertEquals(Drive.str(R.string.Setting_update_success), Drive.toast());

		a.formatSdcard(null);
		RtspFileTest.ok();
		Drive.until(() -> { // the card's folders are made anew by the format
			String[] m = new File(cam.sd, "MOVIE").list(), p = new File(cam.sd, "PHOTO").list();
			return m != null && p != null && m.length + p.length == 0;
		});

		// Restore sets 2007 back to 0, and the screen reads the switch state from the device
		// again.
		assertTrue(!on(a.micSwitch));
		a.restore(null);
		RtspFileTest.ok();
		Drive.until(() -> on(a.micSwitch)); // read back from the device
		assertEquals(0, (int) cam.settings.get(2007));

		a.settingSyncTime(null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		int[] picked = { 2021, 11, 28, 21, 45 };
		for (int k = 0; k < ids.length; k++)
			((NumberPicker) d.findViewById(ids[k])).setValue(picked[k]);
		RtspFileTest.ok();
		// The device's private clock is read by reflection. Picker values 11 and 28 reappear as
		// month and day, so the month picker counts from 1.
		Drive.until(() -> "2021-11-28 21:45".equals(((LocalDateTime) ReflectionHelpers.callInstanceMethod(cam, "clock"))
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
	}

	@Test
	public void wifiPasswordRulesAndTheDevicesAnswers() throws Exception {
		final RtspAppSettingActivity a = open();
		a.settingWifiPwf(null);
		final RtspSettingWifiPwdActivity w = Drive.next(a, RtspSettingWifiPwdActivity.class);
		// Seven characters are too short. Eight that differ from the confirmation give the
		// mismatch toast, so eight is long enough.
		String[][] refused = { { "1234567", "1234567" }, { "abcdefgh", "abcdefgx" } };
		int[] toasts = { R.string.Setting_device_wifi_short, R.string.Setting_accesspwd_input_err };
		for (int k = 0; k < refused.length; k++) {
			w.pwdEdit.setText(refused[k][0]);
			w.secPwdEdit.setText(refused[k][1]);
			w.setting(null);
			assertEquals(Drive.str(toasts[k]), Drive.toast());
		}
		// Spaces, # and & are accepted and stored exactly as typed.
		w.pwdEdit.setText("my pass#1&2");
		w.secPwdEdit.setText("my pass#1&2");
		w.setting(null);
		Drive.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("my pass#1&2", cam.wifiPwd);
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Drive.str(R.string.Setting_wifi_success), shadowOf(done).getMessage().toString());

		// Sending the same password again gives the "same" toast, and afterwards both the Wi-Fi
		// screen and the settings screen finish.
		w.setting(null);
		Drive.until(() -> Drive.str(R.string.Setting_wifi_same).equals(Drive.toast()));
		RtspFileTest.ok();
		assertTrue(w.isFinishing() && a.isFinishing());
	}

	@Test
	public void readsEachVideoSettingApartAndOpensWhenTheRecordStateIsNoNumber() throws Exception {
		// 3033, 3029 and 3031 preset the cycle record, motion time and motion level, which come
		// back in the result below.
		cam.settings.put(3033, 1);
		cam.settings.put(3029, 2);
		cam.settings.put(3031, 2);
		// The record state answers with a non-number value, and the screen must still open.
		cam.replies.put(3037, "<Function><Cmd>3037</Cmd><Status>0</Status><Value>busy</Value></Function>");
		final RtspAppSettingActivity a = open();
		assertTrue(on(a.timeSwitch) && on(a.micSwitch) && on(a.ssidSwitch));

		a.goBack(null);
		// The 600 ms idle lets the delayed close run so its result intent is set.
		Drive.idleFor(600);
		Result r = (Result) shadowOf(a).getResultIntent().getSerializableExtra("result");
		assertEquals(1, r.getCycleRecord());
		assertEquals(2, r.getMotionTime());
		assertEquals(2, r.getMotionLevel());
	}

	@Test
	public void aRefusedClockIsShownAsAFailure() throws Exception {
		// Status -1 on 3006 is the device refusing the clock, which shows the App_setting_fail
		// toast.
		cam.replies.put(3006, "<Function><Cmd>3006</Cmd><Status>-1</Status></Function>");
		RtspAppSettingActivity a = open();
		a.settingSyncTime(null);
		RtspFileTest.ok();
		Drive.until(() -> Drive.toast() != null);
		assertEquals(Drive.str(R.string.App_setting_fail), Drive.toast());
	}
}
