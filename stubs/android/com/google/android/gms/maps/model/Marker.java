// Stand-in for Google Play services maps (com.google.android.gms.maps.model, not served): a marker kept in the map's memory, drawn nowhere; identity equality.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable;
	private boolean visible = true;

	/*** Made by GoogleMap.addMarker only. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	/*** Takes the marker (and its info window) off its map. */
	public void remove() {
		map.removeMarker(this);
	}

	/*** Opens this marker's info window: the map asks its InfoWindowAdapter for the view. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

}
