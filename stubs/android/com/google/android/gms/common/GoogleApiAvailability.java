// Stand-in for Google Play services base (com.google.android.gms.common, host not here): answers that Play services are present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	private GoogleApiAvailability() {
	}

	/*** Returns the single instance. */
	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/*** Play services are taken as present and current on this host: always SUCCESS. */
	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/*** True for the codes a user can mend (install, update or enable Play services). */
	public boolean isUserResolvableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/*** A plain dialog naming the error; cancelling it calls the given listener. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (code " + errorCode + ").")
				.setOnCancelListener(cancelListener)
				.create();
	}
}
