// Stand-in for Google Play services places (com.google.android.gms.location.places, host not here): a place picked in the autocomplete screen.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

	String getId();

	CharSequence getName();

	CharSequence getAddress();

	LatLng getLatLng();
}
