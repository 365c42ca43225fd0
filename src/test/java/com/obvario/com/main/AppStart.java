package com.obvario.com.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvario.com.net.DashCamServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Starts the app as Android does when a person taps its icon (not a test; left out of `mvn test`):
 * mvn test -Dtest=AppStart [-Dmode=p2p]. The dash-cam stand-in answers the model probe; its model
 * text picks the mode (RTSP by default, P2P with -Dmode=p2p). Each screen's texts are printed and
 * its picture saved as target/<screen>-<mode>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String mode = System.getProperty("mode", "rtsp");
		DashCamServer.shared().model = mode.equals("p2p") ? "P2P-IPC" : DashCamServer.RTSP_MODEL;
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		Drive.bindRtspService();

		// The launcher's tap: the manifest's MAIN/LAUNCHER activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		show(splash, "startup-" + mode);

		// The user taps Allow on the permission dialog (the request started it as an activity).
		PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
		if (req != null) {
			shadowOf(splash).getNextStartedActivity();
			shadowOf(app).grantPermissions(req.requestedPermissions);
			int[] granted = new int[req.requestedPermissions.length];
			for (int i = 0; i < granted.length; i++)
				granted[i] = PackageManager.PERMISSION_GRANTED;
			splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
		}

		// The main looper runs until the splash starts the next screen.
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("started " + next.getComponent().getClassName() + " isrtsp="
				+ next.getBooleanExtra("isrtsp", false) + " ssid=" + next.getStringExtra("ssid"));
		Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(main, "main-" + mode);
	}

	private static Class<? extends Activity> activityClass(Intent i) throws Exception {
		return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Prints the visible texts of a screen and saves its picture as target/name.png. */
	private static void show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name);
		texts(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + f);
	}

	private static void texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
