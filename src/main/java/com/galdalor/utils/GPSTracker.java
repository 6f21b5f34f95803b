package com.galdalor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known device position.
 */
public class GPSTracker {

	private final Context context;

	public GPSTracker(Context context) {
		this.context = context;
	}

	/***
	 * The last known location from GPS, else from the network provider; null when none is known
	 * or location access is not granted.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			Logger.debug("No location permission: " + e.getMessage());
			return null;
		}
	}
}
