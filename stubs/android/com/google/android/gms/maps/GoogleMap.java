// Stand-in for Google Play services maps (com.google.android.gms.maps, not served): keeps markers, lines, camera, settings and listeners in memory and draws nothing.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
	private boolean myLocationEnabled;
	private Marker infoWindowMarker;
	private View view;

	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	GoogleMap() {
	}

	/*** The view the map would draw into (set by SupportMapFragment); its size sizes bounds moves and snapshots. */
	void setView(View view) {
		this.view = view;
	}

	/*** Adds a marker; the options need a position. */
	public Marker addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position in marker options");
		}
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/*** Adds a line. */
	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	/*** Removes every marker, line and the open info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
	}

	/*** Moves the camera at once; the camera-change listener hears of it. */
	public void moveCamera(CameraUpdate update) {
		applyCamera(update, null);
	}

	/*** Moves the camera; nothing is animated, the camera-change listener hears of it. */
	public void animateCamera(CameraUpdate update) {
		applyCamera(update, null);
	}

	/*** Moves the camera, then calls the callback's onFinish and the camera-change listener. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		applyCamera(update, callback);
	}

	private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
		int width = view != null ? view.getWidth() : 0;
		int height = view != null ? view.getHeight() : 0;
		final CameraPosition moved = update.apply(cameraPosition, width, height);
		cameraPosition = moved;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(moved);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	/*** Hands a picture of the map (blank: nothing is drawn) of the view's size to the callback, later on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		int width = view != null && view.getWidth() > 0 ? view.getWidth() : 1;
		int height = view != null && view.getHeight() > 0 ? view.getHeight() : 1;
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	/*** Stand-in gesture (for tests): a tap on the my-location button (only there while my-location is enabled). */
	public void clickMyLocationButton() {
		if (myLocationEnabled && onMyLocationButtonClickListener != null) {
			onMyLocationButtonClickListener.onMyLocationButtonClick();
		}
	}

	/*** Stand-in inspection (for tests): the markers now on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/*** Stand-in internals, used by Marker.remove. */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
		}
	}

	/*** Stand-in internals, used by Polyline.remove. */
	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	/*** Stand-in internals, used by Marker.showInfoWindow: asks the adapter for the window (getInfoWindow, else getInfoContents). */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		infoWindowMarker = marker;
		if (infoWindowAdapter != null) {
			View window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	/*** Stand-in internals, used by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
		}
	}

	/*** Stand-in internals, used by Marker.isInfoWindowShown. */
	public boolean isInfoWindowShown(Marker marker) {
		return infoWindowMarker == marker;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}


	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}
}
