// Stand-in for Google Play services base (com.google.android.gms.common, host not here): checked exception declared by PlaceAutocomplete.IntentBuilder.build.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	private final int connectionStatusCode;

	public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
		super(message);
		this.connectionStatusCode = connectionStatusCode;
	}

}
