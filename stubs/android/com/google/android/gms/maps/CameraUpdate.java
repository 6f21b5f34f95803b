// Stand-in for Google Play services maps (com.google.android.gms.maps, not served): a camera move, applied to the map's in-memory camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final float MAX_ZOOM = 21.0f;

	private final CameraPosition position;
	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/*** The camera after this move, from the current camera and the map's size in pixels (0 when not laid out). */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (position != null) {
			return position;
		}
		CameraPosition.Builder builder = new CameraPosition.Builder(current);
		if (bounds != null) {
			builder.target(bounds.getCenter());
			int usableWidth = width - 2 * padding;
			int usableHeight = height - 2 * padding;
			if (usableWidth > 0 && usableHeight > 0) {
				builder.zoom(zoomToFit(bounds, usableWidth, usableHeight));
			}
			return builder.build();
		}
		if (target != null) {
			builder.target(target);
		}
		if (zoom != null) {
			builder.zoom(zoom);
		}
		return builder.build();
	}

	/*** Largest zoom at which the rectangle fits in the given pixels (256-pixel world tiles, Mercator). */
	private static float zoomToFit(LatLngBounds bounds, int width, int height) {
		double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
		double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoomLng = lngFraction > 0 ? log2(width / 256.0 / lngFraction) : MAX_ZOOM;
		double zoomLat = latFraction > 0 ? log2(height / 256.0 / latFraction) : MAX_ZOOM;
		double fitted = Math.min(MAX_ZOOM, Math.min(zoomLng, zoomLat));
		return (float) Math.max(0.0, fitted);
	}

	private static double mercatorY(double latitude) {
		double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double sin = Math.sin(Math.toRadians(clamped));
		return Math.log((1 + sin) / (1 - sin)) / 2;
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
