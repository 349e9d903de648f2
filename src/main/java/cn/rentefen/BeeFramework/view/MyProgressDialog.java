/*
 * Wraps a ProgressDialog created in the constructor. show, dismiss and isShowing delegate to it,
 * and the public mDialog exposes it for further setup.
 */
package cn.rentefen.BeeFramework.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * "Please wait" dialog with a spinner and a message.
 */
public class MyProgressDialog {

	public Dialog mDialog;

	public MyProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Touches outside the dialog do not close it; the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		mDialog = dialog;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}
