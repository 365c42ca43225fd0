package com.widget.time;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cam.ac.com.R;
import com.obvario.com.bean.DevInfo;
import com.obvario.com.bean.Result;
import com.obvario.com.main.MainAppSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	@Test
	public void pickedDateAndTimeAreSentInTheCallersOrder() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// as MainActivity.goAppSetting starts it, for a device on the LAN (netType 1)
		Bundle b = new Bundle();
		b.putSerializable("result", new Result());
		b.putSerializable("devInfo", new DevInfo("PCAM0001", 7, "1", "1", 1, 1));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainAppSettingActivity.class);
		i.putExtras(b);
		MainAppSettingActivity act = Robolectric.buildActivity(MainAppSettingActivity.class, i).setup().get();
		act.settingSyncTime(null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		int[] values = { 2021, 11, 28, 21, 45 };
		for (int k = 0; k < ids.length; k++) {
			((NumberPicker) d.findViewById(ids[k])).setValue(values[k]);
		}

		// MainAppSettingActivity prints the time it sends, getTime() split on '-', ' ' and ':'.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("last = 202111282145"));
	}
}
