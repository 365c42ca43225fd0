package com.obvario.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.concurrent.Callable;

import ac10.Studio.Core.RtspService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cam.ac.com.R;

/**
 * Drives the app in tests the way a person does: the main menu as StartupActivity opens it, then
 * each screen as the screen before starts it, idling the main looper while background work runs.
 */
public class Drive {

	/** MainActivity with the extras StartupActivity.goMain gives. */
	public static MainActivity main(boolean isRtsp, String ssid) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		bindRtspService();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("isrtsp", isRtsp);
		i.putExtra("ssid", ssid);
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	/** What Android gives a bindService caller of RtspService: the service's own binder from onBind. */
	public static void bindRtspService() {
		Application app = RuntimeEnvironment.getApplication();
		Service service = Robolectric.buildService(RtspService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RtspService.class),
				service.onBind(null));
	}

	/** Builds and shows the activity that from has just started, which must be of class c. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Idles the main looper until done answers true (background threads meanwhile run). */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Moves the paused main looper's clock on by ms, running what falls due (the screens' delays). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text of the latest xToast (its view holds the message), or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		return ((TextView) t.getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
