package com.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the screen the activity is shown on.
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Screen height in pixels.
	 */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
