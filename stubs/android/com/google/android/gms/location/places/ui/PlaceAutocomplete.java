// Stand-in for Google Play services places (com.google.android.gms.location.places.ui, host not here): the autocomplete intent and reading its result from the Intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

	public static final int MODE_FULLSCREEN = 1;
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

	/** Action of the intent built by IntentBuilder (no activity on this host answers it). */
	public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
	/** Extra of the built intent: the mode (int). */
	public static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.MODE";
	/** Result extras read by getPlace: id (String), name (String), address (String), latitude and longitude (double, both needed for a LatLng). */
	public static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.ui.PLACE_ID";
	public static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.ui.PLACE_NAME";
	public static final String EXTRA_PLACE_ADDRESS = "com.google.android.gms.location.places.ui.PLACE_ADDRESS";
	public static final String EXTRA_PLACE_LATITUDE = "com.google.android.gms.location.places.ui.PLACE_LATITUDE";
	public static final String EXTRA_PLACE_LONGITUDE = "com.google.android.gms.location.places.ui.PLACE_LONGITUDE";
	/** Result extra read by getStatus: the error message (String) sent with RESULT_ERROR. */
	public static final String EXTRA_STATUS = "com.google.android.gms.location.places.ui.STATUS";

	private PlaceAutocomplete() {
	}

	/*** The place chosen, read from the result intent's extras; null when there is no result intent. */
	public static Place getPlace(Context context, Intent intent) {
		if (intent == null) {
			return null;
		}
		LatLng latLng = null;
		if (intent.hasExtra(EXTRA_PLACE_LATITUDE) && intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
			latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0),
					intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0));
		}
		return new PickedPlace(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
				intent.getStringExtra(EXTRA_PLACE_ADDRESS), latLng);
	}

	/*** The error message sent with RESULT_ERROR, or null. */
	public static String getStatus(Context context, Intent intent) {
		return intent == null ? null : intent.getStringExtra(EXTRA_STATUS);
	}

	public static class IntentBuilder {

		private final int mode;

		public IntentBuilder(int mode) {
			this.mode = mode;
		}

		/*** The intent to start for a result (action ACTION_PICK_PLACE, extra EXTRA_MODE). */
		public Intent build(Activity activity)
				throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			Intent intent = new Intent(ACTION_PICK_PLACE);
			intent.putExtra(EXTRA_MODE, mode);
			return intent;
		}
	}

	private static class PickedPlace implements Place {

		private final String id;
		private final String name;
		private final String address;
		private final LatLng latLng;

		PickedPlace(String id, String name, String address, LatLng latLng) {
			this.id = id;
			this.name = name;
			this.address = address;
			this.latLng = latLng;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public CharSequence getName() {
			return name;
		}

		@Override
		public CharSequence getAddress() {
			return address;
		}

		@Override
		public LatLng getLatLng() {
			return latLng;
		}
	}
}
