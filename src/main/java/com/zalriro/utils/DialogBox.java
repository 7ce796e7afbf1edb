/*
 * Shows the app's exit confirmation and passes the button pressed on to a caller-supplied handler.
 */
package com.zalriro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.caldedor.app.R;

/**
 * 对话框工具类
 */
public class DialogBox {

	/**
	 * Callbacks for the two buttons, each given the dialog that was clicked.
	 */
	public interface OnDialogEvent {
		void onPositive(Dialog dialog);

		void onNegative(Dialog dialog);
	}

	/**
	 * 退出确认对话框
	 */
	public static void showExitDialog(Activity activity, final OnDialogEvent event) {
		new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.str_exit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The event must be non-null; the AlertDialog closes itself after either
						// button.
						event.onPositive((Dialog) dialog);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						event.onNegative((Dialog) dialog);
					}
				}).create().show();
	}
}
