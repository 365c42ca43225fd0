/*
 * Robolectric tests of the P2P live view, its video settings screen and its handling of the camera
 * being rediscovered. A LAN camera with handle 3 is handed to the main menu, and OnlineService
 * callbacks then play the camera's part. CallbackFunForComData code 107 carries command replies,
 * CallbackFunForLanDate carries discovery, and CallbackFunForDataServer carries H.264 frames.
 * Tests open MainVideo_n and wait with Drive.until for the DoLanInvite command. A frame encoded by
 * jcodec is then fed in, and the drawn bitmap is captured through a Canvas that keeps what
 * drawBitmap receives.
 */
package com.obvario.com.main;

import static ac10.Studio.Core.ShadowOnlineService.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.ShadowOnlineService;
import cam.ac.com.R;

import com.hk.cam.Util.Global;
import com.hk.cam.Util.SharedPreferencesMaganger;
import com.obvario.com.bean.DevInfo;

/**
 * P2P live view and its video settings, with the camera answering through the native callbacks.
 * main(), answer(), reset(), bg() and pick() serve MainFileTest and MainAppSettingTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class MainVideoTest {
	/**
	 * ID is the camera id every answer and DevInfo uses. LAN is the prefix of commands sent to
	 * handle 3, which are followed by "cmd=N;" and an optional "value=V;".
	 */
	static final String ID = "CAM01", LAN = "sccLanSendData 3 ";

	/** The main menu in P2P mode holding a LAN camera. */
	static MainActivity main() {
		// false opens the main menu in P2P mode.
		return withCamera(Drive.main(false, "P2P-CAM"));
	}

	/** The menu given a LAN camera (hkid 3), handed back as the device list does. */
	static MainActivity withCamera(MainActivity main) {
		// The device list is started but never run. Its result, code 1 with a DevInfo, is fed
		// straight back to the menu.
		main.goDevice(null);
		Intent list = shadowOf(main).getNextStartedActivity();
		// The handle 3 here is what the LAN prefix and "DoLanInvite 3 H264" expect.
		shadowOf(main).receiveResult(list, 1, new Intent().putExtra("devInfo", new DevInfo(ID, 3, "H264", "G711", 1, 1)));
		return main;
	}

	/** The camera's "302" answer to a command, as the native library hands it over. */
	static void answer(int cmd, int value) {
		// The value is passed before the command. For example, answer(1120, 2) becomes
		// CallbackFunForComData(107, 2, 1120, "CAM01").
		OnlineService.getInstance().CallbackFunForComData(107, value, cmd, ID);
	}

	/**
	 * Clears the static state that outlives a test: recorded commands, the Global flag, the
	 * singleton's heartbeat and the shadow ip.
	 */
	static void reset() {
		sent.clear();
		Global.isChangeSrccen = false;
		OnlineService.getInstance().stopHeartBeat();
		ShadowOnlineService.ip = "127.0.0.1";
	}

	/**
	 * Returns the drawable resource the view's background was created from, so tests can tell
	 * which icon is showing.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void liveVideoShowsTheCameraAndRecordsCapturesAndSwitchesMode() throws Exception {
		MainActivity main = main();
		// the camera's answers to 1117: signal, card in, normal recording mode
		answer(1134, 1);
		answer(1120, 1);
		answer(1121, 1);
		main.goVideo(null);
		// Built with a controller rather than Drive.next, so the test can pause, stop and destroy
		// the activity at its end.
		ActivityController<MainVideo_n> c = Robolectric.buildActivity(MainVideo_n.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final MainVideo_n v = c.get();
		// Command 1116 is sent as soon as the view opens, before any frame.
		assertTrue(sent.contains(LAN + "cmd=1116;"));
		Drive.idleFor(1000);
		// The invite comes only after the view's own delay, hence the 1000 ms idle before polling
		// for it.
		Drive.until(() -> sent.contains("DoLanInvite 3 H264"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, v.loadingPb.getVisibility());

		byte[] f = frame();
		OnlineService.getInstance().CallbackFunForDataServer("1", f, f.length, 0, 0, 2, 0, 0);
		// Decoding may finish off the main thread, so the test polls until the spinner hides and a
		// picture is drawn.
		Drive.until(() -> v.loadingPb.getVisibility() == View.GONE && shown(v) != null);
		Bitmap b = shown(v);
		assertEquals(64, b.getWidth());
		// The centre pixel of the 64x48 frame.
		int px = b.getPixel(32, 24);
		// luma 60 is grey 51 in video range
		assertEquals(51, px & 0xff, 4);
		// Red matches blue within 2, so the frame decodes as grey with no colour cast.
		assertEquals(px & 0xff, (px >> 16) & 0xff, 2);
		assertTrue(v.settingBtn.isClickable());

		// Record sends 1111 with value 1, and the camera's matching answer switches the screen to
		// recording.
		v.record(null);
		assertTrue(sent.contains(LAN + "cmd=1111;value=1;"));
		answer(1111, 1);
		// recording for 615 - 600 s
		answer(1116, 615);
		// 615 - 600 leaves 15 seconds, shown as 00:00:15.
		assertEquals("00:00:15", v.timeText.getText().toString());
		assertEquals(View.VISIBLE, v.timeLayout.getVisibility());
		assertEquals(R.drawable.video_stop, bg(v.recImg));
		// A capture while recording is refused with an alarm toast, and no capture command is
		// sent.
		v.captrue(null);
		assertEquals(Drive.str(R.string.Video_needstop), alarm());
		v.record(null);
		assertTrue(sent.contains(LAN + "cmd=1111;value=0;"));
		answer(1111, 0);
		assertEquals(View.GONE, v.timeLayout.getVisibility());
		assertEquals(R.drawable.video_rec, bg(v.recImg));
		v.captrue(null);
		assertTrue(sent.contains(LAN + "cmd=1110;"));
		assertEquals(Drive.str(R.string.Video_captrue_success), alarm());

		// Detect mode sends 1121 with value 20. The label changes at once, while the detecting tip
		// and the selected icon wait for the camera's answer of 21.
		v.changeMode(v.detectBtn);
		assertTrue(sent.contains(LAN + "cmd=1121;value=20;"));
		assertEquals(Drive.str(R.string.DeviceSetting_mode_detectmode), v.modeText.getText().toString());
		answer(1121, 21);
		assertEquals(Drive.str(R.string.Video_detecting), v.tipText.getText().toString());
		assertEquals(R.drawable.video_mode_s, bg(v.detectBtn));
		v.goBack(null);
		c.pause().stop().destroy();
	}

	@Test
	public void refusedPasswordIsAskedForAndTheVideoReopens() throws Exception {
		MainActivity main = main();
		main.goVideo(null);
		Drive.next(main, MainVideo_n.class);
		Drive.idleFor(1000);
		Drive.until(() -> sent.contains("DoLanInvite 3 H264"));
		// the camera refuses the password; the right one is typed in the dialog
		OnlineService.getInstance().CallbackFunForComData(105, 3, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.updatepwd_edit)).setText("4321");
		d.findViewById(R.id.updatepwd_btn).performClick();
		assertEquals("4321", SharedPreferencesMaganger.getPwd(main, ID));
		// One invite came before the refusal and one after the new password was saved.
		assertEquals(2, Collections.frequency(sent, "DoLanInvite 3 H264"));
	}

	@Test
	public void videoSettingsSendTheirChoicesAndLoopRecordingLiftsSdFull() {
		MainActivity main = main();
		answer(1120, 1);
		main.goVideo(null);
		MainVideo_n v = Drive.next(main, MainVideo_n.class);
		// card full
		answer(1120, 2);
		assertEquals(View.VISIBLE, v.sdFullText.getVisibility());
		// With the card full, neither capture nor record sends anything.
		sent.clear();
		v.captrue(null);
		v.record(null);
		assertTrue(sent.isEmpty());

		v.goVideoSetting(null);
		// Peeked before Drive.next consumes it, because receiveResult below needs the same intent.
		Intent asked = shadowOf(v).peekNextStartedActivity();
		MainVideoSettingActivity s = Drive.next(v, MainVideoSettingActivity.class);
		// Turning loop recording on sends 1123 with value 1 and shows the switch on.
		s.setLoopWr(null);
		assertTrue(sent.contains(LAN + "cmd=1123;value=1;"));
		assertEquals(R.drawable.swich_on, bg(s.loopSwitch));
		s.goSelsetTime(null);
		// Row 2 sends 1114 with value 2 and shows the 5-minute label, so the row index is sent as
		// the value.
		pick(s, 2);
		assertTrue(sent.contains(LAN + "cmd=1114;value=2;"));
		assertEquals(Drive.str(R.string.Video_setting_5min), s.timeText.getText().toString());
		s.goSelsetSens(null);
		pick(s, 1);
		assertTrue(sent.contains(LAN + "cmd=1124;value=1;"));
		assertEquals(Drive.str(R.string.Video_setting_middle), s.sensText.getText().toString());

		s.goBack(null);
		// The settings screen's result, fed back by hand, clears the card-full notice and lets
		// capture send again.
		shadowOf(v).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(View.GONE, v.sdFullText.getVisibility());
		v.captrue(null);
		assertTrue(sent.contains(LAN + "cmd=1110;"));
	}

	/** Chooses a row of the ViewOfSettingSelect from has just started, and hands its answer back. */
	static void pick(Activity from, int row) {
		// Peeked before Drive.next starts the select screen, so its result can be routed back to
		// the same request.
		Intent asked = shadowOf(from).peekNextStartedActivity();
		ViewOfSettingSelect sel = Drive.next(from, ViewOfSettingSelect.class);
		ListView list = (ListView) sel.findViewById(R.id.setting_select_list);
		// The row index also serves as the item id.
		list.performItemClick(null, row, row);
		shadowOf(from).receiveResult(asked, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	/** One 64x48 key frame of even grey (luma 60), encoded as the camera does. */
	private static byte[] frame() {
		H264Encoder enc = H264Encoder.createH264Encoder();
		Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
		// Plane 0 is luma, and jcodec stores samples offset by -128, so this byte means 60. The
		// chroma planes stay at 0, which is the neutral middle in that form.
		Arrays.fill(pic.getPlaneData(0), (byte) (60 - 128));
		ByteBuffer data = enc.encodeFrame(pic, ByteBuffer.allocate(enc.estimateBufferSize(pic))).getData();
		// Copies only the encoded bytes left in the buffer, not the whole allocation.
		byte[] f = new byte[data.remaining()];
		data.get(f);
		return f;
	}

	/** The picture the display view draws, or null. */
	private static Bitmap shown(MainVideo_n v) {
		final Bitmap[] b = new Bitmap[1];
		// A Canvas whose drawBitmap keeps the bitmap instead of painting it. The result stays null
		// until the view has a picture to draw.
		v._displayManager.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				b[0] = bitmap;
			}
		});
		return b[0];
	}

	/** The text of the latest alarm toast (xAlarmToast). */
	private static String alarm() {
		// The alarm toast uses a custom view, so its text is read from tvAlarmMsg rather than
		// ShadowToast's text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvAlarmMsg)).getText().toString();
	}

	@Test
	public void cameraFoundAgainOnTheLanClosesTheOldCallAndShowsTheNewOne() throws Exception {
		MainActivity main = main();
		main.goVideo(null);
		ActivityController<MainVideo_n> c = Robolectric.buildActivity(MainVideo_n.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final MainVideo_n v = c.get();
		Drive.idleFor(1000);
		Drive.until(() -> sent.contains("DoLanInvite 3 H264"));
		// a LAN search finds the camera again, under handle 5
		OnlineService.getInstance().refreshLanEX();
		// The same camera is found under handle 5. The old call must be closed exactly once, and
		// the invite goes to handle 5.
		OnlineService.getInstance().CallbackFunForLanDate(ID, "H264", 5, 0, 1, "G711");
		Drive.idleFor(500);
		assertTrue(sent.contains("DoLanInvite 5 H264"));
		assertEquals(1, sent.stream().filter(e -> e.startsWith("DoLanClose ")).count());
		byte[] f = frame();
		// The frame is delivered under "2", the second call, and must still reach the same
		// display.
		OnlineService.getInstance().CallbackFunForDataServer("2", f, f.length, 0, 0, 2, 0, 0);
		Drive.until(() -> shown(v) != null);
		v.goBack(null);
		c.pause().stop().destroy();
	}

	@Test
	public void wanStateReplyKeepsThePasswordHandedBack() throws Exception {
		MainActivity main = Drive.main(false, "P2P-CAM");
		main.goDevice(null);
		Intent list = shadowOf(main).getNextStartedActivity();
		// Handle 0 with a password already set. The state answer below carries no pwd field.
		DevInfo wan = new DevInfo(ID, 0, "H264", "G711", 2, 1);
		wan.setPassword("1234");
		shadowOf(main).receiveResult(list, 1, new Intent().putExtra("devInfo", wan));
		answer(1134, 1);
		main.goVideo(null);
		MainVideo_n v = Drive.next(main, MainVideo_n.class);
		Drive.idleFor(1000);
		Drive.until(() -> v.loadingPb.getVisibility() == View.VISIBLE);
		// the camera's state: online
		OnlineService.getInstance().CallbackFunForComData(119, 0, 0, "devid=" + ID + ";status=1;devtype=H264;audiotype=G711;");
		v.goBack(null);
		DevInfo back = (DevInfo) shadowOf(v).getResultIntent().getSerializableExtra("devInfo");
		// The result still holds 1234, so an answer without a password leaves the one handed in
		// untouched.
		assertEquals("1234", back.getPassword());
	}
}
