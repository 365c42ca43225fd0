/*
 * Runs the RTSP-mode live view, its video-setting screen and the device list against the shared
 * DashCamServer. Tests stage the device through cam.battery, cam.settings keyed by command number,
 * cam.totalMb and cam.replies (raw XML answers). They then read results back from the server
 * (settings, recordSince, card file counts) and from the screen's alarm toasts through alarm().
 * video() keeps the opened live view in a field, so tearDown can pause it after each test.
 */
package com.obvario.com.main.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import ac10.Studio.Core.OnlineService;

import com.obvario.com.main.Drive;
import com.obvario.com.main.MainActivity;
import com.obvario.com.main.ViewOfSettingSelect;
import com.obvario.com.net.DashCamServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cam.ac.com.R;

/** The dash-cam live view, its video settings and the device list, as the main menu opens them in RTSP mode. */
@RunWith(RobolectricTestRunner.class)
public class RtspVideoTest {

	private DashCamServer cam;
	/**
	 * JUnit makes a new instance per test, so this stays null in tests that never call video().
	 */
	private RtspVideoActivity_new video;

	@Before
	public void setUp() throws Exception {
		cam = DashCamServer.shared();
		cam.reset();
	}

	/** Pauses the live view, which ends its stream watchdog thread. */
	@After
	public void tearDown() {
		// Null in tests that do not open the live view, such as the device-list test; idling lets
		// work posted by onPause run before the next test.
		if (video != null) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(video);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private RtspVideoActivity_new video() {
		MainActivity main = Drive.main(true, "F20WF");
		main.goVideo(null);
		return video = Drive.next(main, RtspVideoActivity_new.class);
	}

	/** The text of the latest alarm toast (xAlarmToast), or null. */
	private static String alarm() {
		Toast t = ShadowToast.getLatestToast();
		// Alarm toasts carry a custom view, and the text is read from its tvAlarmMsg; the latest
		// toast must have that view, or the lookup fails.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvAlarmMsg)).getText().toString();
	}

	private int files(String dir) {
		// Counts entries in a card directory; the directory must exist.
		return new File(cam.sd, dir).list().length;
	}

	@Test
	public void recordStartsAndStopsOnTheDevice() throws Exception {
		// A battery level of 2 is expected to show icon_battery_low on the live view.
		cam.battery = 2;
		final RtspVideoActivity_new v = video();
		Drive.idleFor(2000);
		Drive.until(() -> v.batteryImg.getBackground() != null
				&& shadowOf(v.batteryImg.getBackground()).getCreatedFromResId() == R.drawable.icon_battery_low);

		v.record(null);
		// recordSince is non-zero on the server while recording is on.
		Drive.until(() -> cam.recordSince != 0 && Drive.str(R.string.Video_recording).equals(alarm()));
		assertEquals(View.VISIBLE, v.timeLayout.getVisibility());
		// A timer reading 00:00:01 to 00:00:09 shows the clock has started ticking.
		Drive.until(() -> v.timeText.getText().toString().matches("00:00:0[1-9]"));

		// No photo while recording.
		v.captrue(null);
		assertEquals(Drive.str(R.string.Video_needstop), alarm());

		Drive.idleFor(1000);
		v.record(null);
		Drive.until(() -> cam.recordSince == 0 && Drive.str(R.string.Video_recordstop).equals(alarm()));
		assertEquals(View.GONE, v.timeLayout.getVisibility());
		// Stopping leaves three videos on the card, counting the new recording.
		assertEquals(3, files("MOVIE"));
	}

	@Test
	public void captureTakesAPhotoOnTheCard() throws Exception {
		RtspVideoActivity_new v = video();
		v.captrue(null);
		Drive.until(() -> Drive.str(R.string.Video_captrue_success).equals(alarm()));
		assertEquals(3, files("PHOTO"));
	}

	@Test
	public void normalButtonLeavesDetectMode() throws Exception {
		// Setting 2006 at 1 puts the camera in detect mode; changeMode(normalBtn) must set it back
		// to 0.
		cam.settings.put(2006, 1);
		final RtspVideoActivity_new v = video();
		Drive.idleFor(2000);
		Drive.until(() -> Drive.str(R.string.DeviceSetting_mode_detectmode).equals(v.modeText.getText().toString()));

		v.changeMode(v.normalBtn);
		Drive.until(() -> Drive.str(R.string.App_setting_success).equals(alarm()));
		assertEquals(0, (int) cam.settings.get(2006));
		assertEquals(Drive.str(R.string.DeviceSetting_mode_normalmode), v.modeText.getText().toString());
	}

	/** Opens ViewOfSettingSelect as s started it, taps row pos, and hands its result back to s. */
	private void pick(RtspVideoSettingActivity s, int pos) {
		ViewOfSettingSelect sel = Drive.next(s, ViewOfSettingSelect.class);
		ListView list = (ListView) sel.findViewById(R.id.setting_select_list);
		list.performItemClick(null, pos, pos);
		// Handing back the select screen's own start intent lets Robolectric match it to the
		// request code s used, so s's result handler sees the chosen row.
		shadowOf(s).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	@Test
	public void videoSettingsChangeTheDevice() throws Exception {
		// Detect mode, 5 min, high sensitivity, loop recording off, and a full card.
		cam.settings.put(2006, 1);
		cam.settings.put(3029, 2);
		cam.settings.put(3031, 0);
		cam.settings.put(3033, 1);
		// A card size of 0 MB makes the live view show the full-card warning.
		cam.totalMb = 0;
		final RtspVideoActivity_new v = video();
		Drive.idleFor(2000);
		Drive.until(() -> v.sdFullText.getVisibility() == View.VISIBLE
				&& Drive.str(R.string.DeviceSetting_mode_detectmode).equals(v.modeText.getText().toString()));

		v.goVideoSetting(null);
		// The start intent is kept so the setting screen's result can be returned to v at 367.
		Intent toSetting = shadowOf(v).peekNextStartedActivity();
		final RtspVideoSettingActivity s = Drive.next(v, RtspVideoSettingActivity.class);
		// Time index 2 and sensitivity 0 on the server show as timeValue[2] and sens[0].
		assertEquals(s.timeValue[2], s.timeText.getText().toString());
		assertEquals(s.sens[0], s.sensText.getText().toString());

		s.setLoopWr(null);
		Drive.until(() -> Drive.str(R.string.App_setting_success).equals(Drive.toast()));
		// Loop recording 3033 flips from 1 (off) to 0 (on), and the switch shows swich_on.
		assertEquals(0, (int) cam.settings.get(3033));
		assertEquals(R.drawable.swich_on, shadowOf(s.loopSwitch.getBackground()).getCreatedFromResId());

		// Clearing toasts ensures the toast awaited at 357 comes from the time change, not the
		// earlier loop-recording success.
		ShadowToast.reset();
		s.goSelsetTime(null);
		pick(s, 1);
		Drive.until(() -> cam.settings.get(3029) == 1 && Drive.toast() != null);
		// Row 1 in the time list sets 3029 to 1 and shows timeValue[1].
		assertEquals(s.timeValue[1], s.timeText.getText().toString());

		s.goSelsetSens(null);
		pick(s, 2);
		Drive.until(() -> cam.settings.get(3031) == 2);
		assertEquals(s.sens[2], s.sensText.getText().toString());

		// Back with loop recording on clears the full-card alarm.
		s.goBack(null);
		shadowOf(v).receiveResult(toSetting, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(View.GONE, v.sdFullText.getVisibility());
	}

	@Test
	public void deviceListShowsTheCameraAndItsMode() throws Exception {
		cam.settings.put(2006, 1);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration c = new WifiConfiguration();
		// Android reports SSIDs wrapped in double quotes, so the quotes are part of the value.
		c.SSID = "\"F20WF\"";
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(wm.addNetwork(c));
		shadowOf(wm).setConnectionInfo(info);

		MainActivity main = Drive.main(true, "F20WF");
		main.goDevice(null);
		final RtspDeviceListActivity d = Drive.next(main, RtspDeviceListActivity.class);
		Drive.until(() -> Drive.str(R.string.DeviceManager_detect_on).equals(
				((TextView) row(d).findViewById(R.id.detect_text)).getText().toString()));
		// Only the one camera on this Wi-Fi is listed, with detect on because 2006 is 1.
		assertEquals(1, d.devLv.getAdapter().getCount());
		assertEquals("F20WF", ((TextView) row(d).findViewById(R.id.devid)).getText().toString());

		// Off the camera's Wi-Fi the row shows it offline.
		OnlineService.getInstance().closeConnect();
		main.goDevice(null);
		View off = row(Drive.next(main, RtspDeviceListActivity.class));
		assertEquals(Drive.str(R.string.DeviceManager_offline), ((TextView) off.findViewById(R.id.state_text)).getText().toString());
		assertEquals(R.drawable.offline_icon, shadowOf(off.findViewById(R.id.state_img).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.detect_offline_icon, shadowOf(off.findViewById(R.id.detect_img).getBackground()).getCreatedFromResId());
	}

	private static View row(RtspDeviceListActivity d) {
		// Builds row 0 anew from the adapter, so the view reflects the adapter's current data.
		return d.devLv.getAdapter().getView(0, null, d.devLv);
	}

	@Test
	public void aCameraAnsweringAmissLeavesTheLiveViewUsable() throws Exception {
		String noNumber = "<Function><Cmd>0</Cmd><Status>0</Status><Value>busy</Value></Function>";
		// Value "busy" replaces a number in the two replies, and 2020 answers with Status -1.
		cam.replies.put(2016, noNumber); // record time
		cam.replies.put(2003, noNumber); // segment length
		cam.replies.put(2020, "<Function><Cmd>2020</Cmd><Status>-1</Status></Function>"); // detection refused
		cam.settings.put(2006, 1);
		cam.battery = 2;
		final RtspVideoActivity_new v = video();
		Drive.idleFor(2000);
		// Mode and battery still come through despite the bad replies.
		Drive.until(() -> Drive.str(R.string.DeviceSetting_mode_detectmode).equals(v.modeText.getText().toString())
				&& v.batteryImg.getBackground() != null
				&& shadowOf(v.batteryImg.getBackground()).getCreatedFromResId() == R.drawable.icon_battery_low);

		v.record(null);
		Drive.until(() -> Drive.str(R.string.App_setting_fail).equals(alarm()) && !v.dialog.isShowing());
		// The refused record command ends with the fail alarm and a closed dialog; the server's
		// 2020 setting reads 1.
		assertEquals(1, (int) cam.settings.get(2020));
	}
}
