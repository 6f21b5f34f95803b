/*
 * An unbound started service: the first start command registers one listener with the GPS and
 * network providers, then feeds the last known fix through the same path as live updates. Every
 * fix, from either provider, ends in onNewLocation, which writes the static coordinates on
 * ApplicationController, broadcasts them and, when a non-empty session key is stored, posts them
 * without a progress bar. onDestroy unregisters the listener.
 */
package com.galdalor.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.galdalor.application.ApplicationController;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;

/**
 * Follows the device position: keeps ApplicationController's current position, broadcasts each
 * fix (String extras "latitude"/"longitude") and, while logged in, posts it to the server.
 */
public class LocationTracker extends Service {

	/**
	 * Both values go to each provider as the minimum time (10 000 ms) and minimum distance (10 m)
	 * between updates.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 10;

	private LocationManager locationManager;
	private TrackerLocationListener locationListener;

	/***
	 * Starts listening to GPS and network positions (once), and delivers the last known position.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The listener doubles as a started flag: repeated start commands, which a sticky service
		// can receive again, skip this block while it exists, so providers are not registered
		// twice.
		if (locationListener == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener = new TrackerLocationListener();
			// Each provider is requested on its own, so a missing permission or absent provider
			// only drops that one; both feed the same listener.
			requestUpdates(LocationManager.GPS_PROVIDER);
			requestUpdates(LocationManager.NETWORK_PROVIDER);
			// Delivered at once so the app has a position before the first live update arrives.
			Location lastKnown = getLastKnownLocation();
			if (lastKnown != null) {
				onNewLocation(lastKnown);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method never reads.
		return START_STICKY;
	}

	private void requestUpdates(String provider) {
		try {
			locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
		} catch (SecurityException e) {
			Logger.debug("No location permission for " + provider);
		} catch (IllegalArgumentException e) {
			Logger.debug("No location provider " + provider);
		}
	}

	private Location getLastKnownLocation() {
		try {
			// GPS is preferred and network is the fallback when GPS has no cached fix; a
			// SecurityException yields null, so no initial position is delivered.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}

	/***
	 * Keeps, broadcasts and (with a session) posts the new position.
	 */
	private void onNewLocation(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Static fields shared app-wide; they hold the latest fix from whichever provider reported
		// last.
		ApplicationController.PASSENGER_CURRENT_LAT = latitude;
		ApplicationController.PASSENGER_CURRENT_LNG = longitude;

		Intent intent = new Intent(AppConstants.LOCATION_BROADCAST);
		// Sent as text, e.g. 12.5 becomes "12.5", so receivers must parse the extras back to
		// numbers.
		intent.putExtra(AppConstants.LATITUDE, String.valueOf(latitude));
		intent.putExtra(AppConstants.LONGITUDE, String.valueOf(longitude));
		sendBroadcast(intent);

		// Read for every fix, so logging in or out takes effect on the next position without
		// restarting the service.
		String sessionKey = new AppPreferenceManager(getApplicationContext()).getSessionKey();
		if (sessionKey != null && sessionKey.length() > 0) {
			ApiCallAsyncTask task = AsyncTaskForRequest.getUpdateLocationApiTask(getApplicationContext(),
					latitude, longitude, new UpdateLocationResult());
			// Posts quietly; the server reply is only logged by UpdateLocationResult.
			task.setProgressBarVisible(false);
			task.execute(task);
		}
	}

	@Override
	public void onDestroy() {
		if (locationManager != null && locationListener != null) {
			// Stops updates from both providers, since the one listener was registered with each.
			locationManager.removeUpdates(locationListener);
		}
		// Cleared to match the started check in onStartCommand.
		locationListener = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns no interface.
		return null;
	}

	private class TrackerLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			onNewLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private class UpdateLocationResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Update location: " + result);
		}
	}
}
