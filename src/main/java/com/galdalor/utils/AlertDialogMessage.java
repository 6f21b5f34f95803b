package com.galdalor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galdalor.R;

/**
 * Error and information alerts. The alert last shown is kept so it can be closed when a newer
 * event replaces it.
 */
public class AlertDialogMessage {

	/**
	 * Told when the OK button of an alert is pressed.
	 */
	public interface AlertDialogListener {
		void onAlertDialogOkButtonListener();
	}

	/**
	 * Told when the cancel button of an alert is pressed.
	 */
	public interface AlertDialogCancelListener {
		void onAlertDialogCancelButtonListener();
	}

	private static AlertDialog alertDialog;

	public AlertDialogMessage() {
	}

	/***
	 * Shows the message with an OK button. OK closes the alert, then tells the listener when
	 * there is one. A previous alert still open is closed first.
	 */
	public static void showAlertDialog(Activity activity, String message, AlertDialogListener listener) {
		cancelPreviousAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		if (listener != null) {
			builder.setPositiveButton(activity.getResources().getString(R.string.ok),
					new OkButtonOnClickListener(listener));
		} else {
			builder.setPositiveButton(activity.getResources().getString(R.string.ok),
					new AlerDialogCancelListener());
		}
		alertDialog = builder.create();
		alertDialog.show();
	}

	/***
	 * Closes the alert last shown, if it is still open.
	 */
	public static void cancelPreviousAlertDialog() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
	}

	private static class OkButtonOnClickListener implements DialogInterface.OnClickListener {

		private final AlertDialogListener listener;

		OkButtonOnClickListener(AlertDialogListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			listener.onAlertDialogOkButtonListener();
		}
	}
}
