/*
 * Builds short toasts with the context_toast layout, placed at the bottom 80 pixels up, from
 * either a string resource id or a literal string. The two overloads differ only in which setText
 * they call. Each returns the toast without showing it, so callers must call show().
 */
package com.obvario.com.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cam.ac.com.R;

public class xToast {
	public static Toast makeText(Context context, int resId) {
		Toast ValueToast = new Toast(context);
		ValueToast.setGravity(Gravity.BOTTOM, 0, 80);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.context_toast, null);
		TextView MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
		// setText(int) looks resId up as a string resource.
		MsgTextView.setText(resId);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);

		return ValueToast;
	}

	public static Toast makeText(Context context, String Msg) {
		Toast ValueToast = new Toast(context);
		ValueToast.setGravity(Gravity.BOTTOM, 0, 80);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.context_toast, null);
		TextView MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
		MsgTextView.setText(Msg);
		ValueToast.setView(view);
		ValueToast.setDuration(Toast.LENGTH_SHORT);

		return ValueToast;
	}
}
