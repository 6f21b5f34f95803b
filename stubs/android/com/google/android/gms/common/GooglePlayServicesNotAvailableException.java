// Stand-in for Google Play services base (com.google.android.gms.common, host not here): checked exception declared by PlaceAutocomplete.IntentBuilder.build.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
