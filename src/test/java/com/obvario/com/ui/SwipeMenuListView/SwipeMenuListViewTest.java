/*
 * Checks that a leftward swipe on one device row opens that row's swipe menu with a single delete
 * button, and that tapping it removes the device. Two devices are stored through Account, and the
 * list activity is built with the extras MainActivity.goDevice passes. The swipe is sent as raw
 * down, move and up events. Buttons are then found by their text, and the result is checked both
 * in Account and in the list's children.
 */
package com.obvario.com.ui.SwipeMenuListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cam.ac.com.R;
import com.obvario.com.bean.DevInfo;
import com.obvario.com.data.Account;
import com.obvario.com.main.MainDeviceListActivity;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	@Test
	public void swipeLeftThenDeleteRemovesThatDevice() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		for (String id : new String[] { "PCAM0001", "PCAM0002" }) {
			DevInfo d = new DevInfo();
			d.setDevId(id);
			d.setPassword("1234");
			d.setName(id);
			new Account(app).insert(d);
		}
		// as MainActivity.goDevice starts it
		Intent intent = new Intent(app, MainDeviceListActivity.class);
		intent.putExtra("ssid", "PCAM0001");
		intent.putExtras(new Bundle());
		MainDeviceListActivity act = Robolectric.buildActivity(MainDeviceListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SwipeMenuListView lv = (SwipeMenuListView) act.findViewById(R.id.dev_lv);
		String delete = app.getString(R.string.File_delete);
		// No delete button shows before any swipe.
		assertEquals(0, find(lv, delete).size());

		// Child 1 holds PCAM0002, the device expected gone at 487.
		View row = lv.getChildAt(1);
		// The touch starts at 80% of the width on the row's vertical middle, moves to 40%, then
		// ends at 20%, a leftward drag of 60% of the width.
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 4, y, 0));
		List<View> buttons = find(row, delete);
		assertEquals(1, buttons.size());
		// The one button found in the whole list shows that only the swiped row opened.
		assertEquals(1, find(lv, delete).size());

		buttons.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<DevInfo> left = new Account(app).GetDevList();
		assertEquals(1, left.size());
		assertEquals("PCAM0001", left.get(0).getDevId());
		// One row is left, and its menu is closed.
		assertEquals(1, lv.getChildCount());
		assertEquals(0, find(lv, delete).size());
	}

	private static List<View> find(View v, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// Matches views whose displayed text contains the given text, ignoring case.
		v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out;
	}
}
