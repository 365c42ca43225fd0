package com.obvario.com.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cam.ac.com.R;

public class xLoadingDialog {
	/**
	 * A dialog holding only a spinning indicator, shown while a command waits for the device.
	 * dismiss() may come from any thread; Dialog posts it to the thread that made the dialog.
	 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
