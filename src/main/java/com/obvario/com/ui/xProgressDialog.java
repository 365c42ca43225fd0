/*
 * Shows one modal, non-cancelable progress dialog through static calls, with key presses sent to
 * the caller's listener. Both showMsg overloads overwrite the shared progressDialog field, so
 * close() only dismisses the dialog shown last.
 */
package com.obvario.com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class xProgressDialog {
	static ProgressDialog progressDialog = null;

	public static void showMsg(String msg, Context context,
			DialogInterface.OnKeyListener event) {
		progressDialog = ProgressDialog.show(context, "", msg);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(event);
	}

	public static void showMsg(int res, Context context,
			DialogInterface.OnKeyListener event) {
		progressDialog = ProgressDialog.show(context, "", context
				.getResources().getString(res));
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(event);
	}

	public static void close() {
		// A dialog already dismissed elsewhere is not showing, so the field keeps its old
		// reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
