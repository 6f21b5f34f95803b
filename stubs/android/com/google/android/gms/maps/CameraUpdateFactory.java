// Stand-in for Google Play services maps (com.google.android.gms.maps, not served): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/*** Moves to the given camera. */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null, null, null, 0);
	}

	/*** Recentres on the point, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng, null, null, 0);
	}

	/*** Centres on the rectangle, zoomed so it fits the map less the padding (in pixels). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, null, bounds, padding);
	}
}
