/*
 * Builds centered short toasts with a custom layout, choosing the alarm layout or the plain one by
 * a flag. Both overloads inflate the layout, find the text view that belongs to it and set the
 * message. The resource-id overload shows the toast itself, while the string overload returns it
 * unshown.
 */
package com.obvario.com.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cam.ac.com.R;

// 自定义Toast消息窗口

public class xAlarmToast {
	public static void makeText(final Context context, int MsgResId, boolean IsAlarm) {
		Toast ValueToast = new Toast(context);
		ValueToast.setGravity(Gravity.CENTER, 0, 0);
		View view = null;
		TextView MsgTextView = null;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each layout has its own text view id, so the id looked up must stay paired with the
		// layout inflated in the same branch, or setText fails on a null view.
		if (IsAlarm) {
			view = li.inflate(R.layout.context_toast_alarm, null);
			MsgTextView = (TextView) view.findViewById(R.id.tvAlarmMsg);
		} else {
			view = li.inflate(R.layout.context_toast, null);
			MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
			
		}
		MsgTextView.setText(MsgResId);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);
		
		ValueToast.show();
	}
	
	/**
	 * The caller must call show() on the returned toast, unlike the resource-id overload above.
	 */
	public static Toast makeText(final Context context, String Msg, boolean IsAlarm) {
		Toast ValueToast = new Toast(context);
		ValueToast.setGravity(Gravity.CENTER, 0, 0);
		View view = null;
		TextView MsgTextView = null;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (IsAlarm) {
			view = li.inflate(R.layout.context_toast_alarm, null);
			MsgTextView = (TextView) view.findViewById(R.id.tvAlarmMsg);
		} else {
			view = li.inflate(R.layout.context_toast, null);
			MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
		}
		MsgTextView.setText(Msg);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);
		
		return ValueToast;
	}
}
