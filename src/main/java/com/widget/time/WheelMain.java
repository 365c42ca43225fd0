package com.widget.time;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import cam.ac.com.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker on the wheels of a timepicker view: NumberPickers with the ids year,
 * month, day, hour and min. getTime() answers "yyyy-MM-dd HH:mm" (the date alone without
 * hasSelectTime).
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * Screen height in pixels, set by the callers; NumberPicker sizes its own rows, so nothing
	 * here reads it.
	 */
	public int screenheight;
	private View view;
	private boolean hasSelectTime;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * Shows the given date and time; month is zero-based, as Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m, Context context) {
		wv_year = init(R.id.year, START_YEAR, END_YEAR, year);
		wv_month = init(R.id.month, 1, 12, month + 1);
		wv_day = init(R.id.day, 1, 31, 1);
		wv_hours = init(R.id.hour, 0, 23, h);
		wv_mins = init(R.id.min, 0, 59, m);
		updateDays();
		wv_day.setValue(day);

		// The day wheel keeps to the length of the chosen month.
		NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(monthListener);
		wv_month.setOnValueChangedListener(monthListener);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private NumberPicker init(int id, int min, int max, int value) {
		NumberPicker wheel = (NumberPicker) view.findViewById(id);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		return wheel;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String time = String.format(Locale.US, "%d-%02d-%02d", wv_year.getValue(),
				wv_month.getValue(), wv_day.getValue());
		if (hasSelectTime) {
			time += String.format(Locale.US, " %02d:%02d", wv_hours.getValue(), wv_mins.getValue());
		}
		return time;
	}
}
