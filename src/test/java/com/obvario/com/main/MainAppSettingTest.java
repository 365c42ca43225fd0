/*
 * Drives the P2P device settings screen from the main menu, using MainVideoTest's helpers to reset
 * state, open the menu and play camera answers by command number. Each user action is checked by
 * the text the shadowed OnlineService logs in sent. It is also checked by the toasts, dialogs,
 * switch images and result intents the screens produce. settings() must run before anything reads
 * main. ok() confirms the latest alert dialog and idles the looper so posted work runs.
 */
package com.obvario.com.main;

import static ac10.Studio.Core.ShadowOnlineService.sent;
import static com.obvario.com.main.MainVideoTest.LAN;
import static com.obvario.com.main.MainVideoTest.answer;
import static com.obvario.com.main.MainVideoTest.bg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ac10.Studio.Core.ShadowOnlineService;
import cam.ac.com.R;

import com.obvario.com.bean.Result;

/** P2P device settings: switches, storage info, pausing the camera while open, Wi-Fi password. */
@RunWith(RobolectricTestRunner.class)
public class MainAppSettingTest {
	private MainActivity main;

	@Before
	public void setUp() {
		MainVideoTest.reset();
		// Card sizes the shadow reports; the storage screen shows them with " MB" appended.
		ShadowOnlineService.size = "29800";
		ShadowOnlineService.leftsize = "12345";
	}

	/**
	 * Each call opens a fresh main menu and keeps it in main, so later steps can return to it.
	 */
	private MainAppSettingActivity settings() {
		main = MainVideoTest.main();
		main.goAppSetting(null);
		return Drive.next(main, MainAppSettingActivity.class);
	}

	@Test
	public void osdSwitchFollowsTheCameraAndStorageShowsTheCardSizes() {
		MainAppSettingActivity s = settings();
		s.settingOsd(null);
		assertTrue(sent.contains(LAN + "cmd=1112;value=1;"));
		// The switch turns on as soon as the command is sent, before the camera answers.
		assertEquals(R.drawable.swich_on, bg(s.timeSwitch));
		// The success toast is posted with a delay, and advancing the paused looper by 500 ms
		// shows it.
		Drive.idleFor(500);
		assertEquals(Drive.str(R.string.App_setting_success), Drive.toast());
		// The camera's answer of 0 to command 1112 overrides the switch state set locally.
		answer(1112, 0);
		assertEquals(R.drawable.swich_off, bg(s.timeSwitch));
		// the Wi-Fi password is only set on the camera's own access point
		s.settingWifiPwf(null);
		assertEquals(Drive.str(R.string.Setting_wannotsupport), Drive.toast());
		assertNull(shadowOf(s).peekNextStartedActivity());

		s.moneryInfo(null);
		MainAppSettingInfoActivity info = Drive.next(s, MainAppSettingInfoActivity.class);
		assertEquals("29800 MB", info.moneryTotalText.getText().toString());
		assertEquals("12345 MB", info.moneryFreeText.getText().toString());
	}

	@Test
	public void resolutionAndFpsChoicesGoToTheCamera() {
		MainAppSettingActivity s = settings();
		s.goResolution(null);
		// Index 1 of the resolution list is sent as value 1 and shown as 720P; index 1 of the fps
		// list is sent as 30 and shown as 30FPS.
		MainVideoTest.pick(s, 1);
		assertTrue(sent.contains(LAN + "cmd=1113;value=1;"));
		assertEquals("720P", s.resolutionText.getText().toString());
		s.goFps(null);
		MainVideoTest.pick(s, 1);
		assertTrue(sent.contains(LAN + "cmd=1136;value=30;"));
		assertEquals("30FPS", s.fpsText.getText().toString());
	}

	@Test
	public void cardFormatAndFirmwareUpdateNeedACardAndFollowTheCamerasAnswer() {
		MainAppSettingActivity s = settings();
		s.formatSdcard(null);
		// Until a card is reported present, formatting is refused with a toast.
		assertEquals(Drive.str(R.string.Video_havesd), Drive.toast());
		// An answer of 1 to 1120 reports a card, so the next format goes ahead after confirmation.
		answer(1120, 1);
		s.formatSdcard(null);
		ok();
		assertTrue(sent.contains("DoLocalMonFormatSD 3"));
		// The progress dialog stays open until the camera answers 1125.
		assertTrue(s.settingDialog.isShowing());
		sent.clear();
		answer(1125, 1);
		assertEquals(Drive.str(R.string.Setting_card_format_success), Drive.toast());
		assertFalse(s.settingDialog.isShowing());
		// After a successful format the screen queries the camera again with command 1117.
		assertTrue(sent.contains(LAN + "cmd=1117;"));
		s.update(null);
		ok();
		assertTrue(sent.contains("SetLanSysInfo 3 106 null"));
		// An answer of 0 to 1126 means no update file; the dialog closes and a toast explains.
		answer(1126, 0);
		assertEquals(Drive.str(R.string.Setting_update_nofile), Drive.toast());
		assertFalse(s.settingDialog.isShowing());

		// factory restore: the camera is told, then one dialog says it restarts
		int shown = ShadowDialog.getShownDialogs().size();
		s.restore(null);
		ok();
		assertTrue(sent.contains("SetLanSysInfo 3 202 "));
		// Two new dialogs appear: the confirmation and the reboot message.
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(Drive.str(R.string.Setting_restore_success_reboot),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void recordingAndDetectionPauseWhileOpenAndResumeOnBack() {
		MainAppSettingActivity s = settings();
		answer(1121, 1);
		// With recording reported on (1111 = 1), the open screen sends 1111 with value 0, and
		// leaving it sends value 1 again.
		answer(1111, 1);
		assertTrue(sent.contains(LAN + "cmd=1111;value=0;"));
		s.goBack(null);
		assertTrue(sent.contains(LAN + "cmd=1111;value=1;"));
		// Result code 1 carries a serialized Result back to the menu.
		assertEquals(1, shadowOf(s).getResultCode());
		// the menu learns that recording runs again, and keeps its resolution (1080P)
		Result back = (Result) shadowOf(s).getResultIntent().getSerializableExtra("result");
		assertEquals(1, back.getIsRecord());
		assertEquals(0, back.getResolution());

		main.goAppSetting(null);
		s = Drive.next(main, MainAppSettingActivity.class);
		// An answer of 21 to 1121 makes the screen send 20 while it is open and send 21 again on
		// back.
		answer(1121, 21);
		assertTrue(sent.contains(LAN + "cmd=1121;value=20;"));
		s.goBack(null);
		assertTrue(sent.contains(LAN + "cmd=1121;value=21;"));
	}

	@Test
	public void wifiPasswordIsCheckedAndTheCameraAnswerLeadsBackToTheMenu() throws Exception {
		// A non-empty ip from the shadow lets the Wi-Fi password screen open, where the first test
		// was refused.
		ShadowOnlineService.ip = "192.168.100.2";
		MainAppSettingActivity s = settings();
		s.settingWifiPwf(null);
		MainSettingWifiPwdActivity w = Drive.next(s, MainSettingWifiPwdActivity.class);
		assertEquals(Drive.str(R.string.Setting_accesspwd_input_err), confirm(w, "abcdefgh", "abcdefgX"));
		// Seven matching characters are too short; the eight used below are accepted.
		assertEquals(Drive.str(R.string.Setting_device_wifi_short), confirm(w, "abcdefg", "abcdefg"));
		sent.clear();
		confirm(w, "abcdefgh", "abcdefgh");
		// Only this command is logged after sent.clear(), so it is the first entry.
		assertEquals(LAN + "cmd=1119;pwd=abcdefgh;", sent.get(0));
		answer(1119, 0);
		// An answer of 0 is reported as the password being unchanged.
		assertEquals(Drive.str(R.string.Setting_wifi_same), Drive.toast());
		// answers closer than 500 ms to the last one are dropped
		Thread.sleep(510);
		answer(1119, 1);
		assertEquals(Drive.str(R.string.Setting_wifi_success), Drive.toast());
		// A successful change closes both the password screen and the settings screen and starts a
		// new main menu.
		assertTrue(s.isFinishing());
		assertTrue(w.isFinishing());
		// the menu it opens works as the first one: its settings open
		MainActivity again = MainVideoTest.withCamera(Drive.next(w, MainActivity.class));
		again.goAppSetting(null);
		Drive.next(again, MainAppSettingActivity.class);
	}

	/** Types the password twice and presses OK in the confirmation dialog; the toast shown, if any. */
	private static String confirm(MainSettingWifiPwdActivity w, String pwd, String again) {
		w.pwdEdit.setText(pwd);
		w.secPwdEdit.setText(again);
		w.setting(null);
		// The checks and the sending happen only after the dialog's OK, so the toast is read after
		// confirming.
		ok();
		return Drive.toast();
	}

	private static void ok() {
		// Clicks the positive button of the most recent alert dialog, then idles so the handlers
		// it posted run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void restoreWithoutDeviceInfoAndHidingTheSsidLeaveAsBackDoes() {
		ShadowOnlineService.ip = "192.168.100.2";
		MainAppSettingActivity s = settings();
		// the camera has nothing to tell of itself when the restore is confirmed
		ShadowOnlineService.ip = "";
		s.restore(null);
		ok();
		// With no device info, the restore command ends in null instead of the text sent when ip
		// is set.
		assertTrue(sent.contains("SetLanSysInfo 3 202 null"));
		AlertDialog reboot = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Drive.str(R.string.Setting_restore_success_reboot), shadowOf(reboot).getMessage().toString());
		// Confirming the reboot message leaves the screen with result code 1, as back does.
		reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(s).getResultCode());

		// hiding the SSID while recording is paused: the camera is told, recording resumes and the
		// menu learns the new state
		ShadowOnlineService.ip = "192.168.100.2";
		main.goAppSetting(null);
		s = Drive.next(main, MainAppSettingActivity.class);
		answer(1121, 1);
		answer(1111, 1);
		s.showSsid(null);
		ok();
		// Hiding the SSID sends 1118 with value 1, and the screen finishes; its last command
		// resumes recording with 1111 = 1.
		assertTrue(sent.contains(LAN + "cmd=1118;value=1;"));
		assertTrue(s.isFinishing());
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals(LAN + "cmd=1111;value=1;", sent.get(sent.size() - 1));
		// The result tells the menu that the SSID is now hidden.
		assertEquals(1, ((Result) shadowOf(s).getResultIntent().getSerializableExtra("result")).getIsShowSsid());
	}
}
