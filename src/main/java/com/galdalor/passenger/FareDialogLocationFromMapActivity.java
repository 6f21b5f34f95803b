package com.galdalor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.googleplacemodels.GeoCodeModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map place picker for a pickup or a destination: the point under the centre pin, with its
 * address, goes back to the caller (request 1234) as latitude, longitude, ADDRESS and
 * IS_DESTINATION.
 */
public class FareDialogLocationFromMapActivity extends AbstractFragmentActivity {

	private static final float ZOOM_LEVEL = 16.0f;

	private Activity activity;
	private GoogleMap map;
	private TextView txtAddress;
	private ImageView imgCenterPin;
	private Button btnDone;
	private boolean isDestination;
	/**
	 * The map centre and its address; the address stays null until the geocoder answers.
	 */
	private double latitude, longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fare_dialog_location_from_map);
		activity = this;
		getIntentData();
		initUI();
		setHeaderTypeface();
		setStatusBar();
		setMap();
	}

	/***
	 * Reads IS_DESTINATION and the boxed start point; a missing point is the default location.
	 */
	private void getIntentData() {
		isDestination = getIntent().getBooleanExtra(AppConstants.IS_DESTINATION, false);
		Double startLatitude = (Double) getIntent().getSerializableExtra(AppConstants.LATITUDE);
		Double startLongitude = (Double) getIntent().getSerializableExtra(AppConstants.LONGITUDE);
		if (startLatitude == null || startLongitude == null || (startLatitude == 0.0 && startLongitude == 0.0)) {
			startLatitude = AppConstants.DEFAULT_LATTITUDE;
			startLongitude = AppConstants.DEFAULT_LONGITUDE;
		}
		latitude = startLatitude;
		longitude = startLongitude;
	}

	/***
	 * Binds the views.
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(getString(isDestination ? R.string.map_location_destination_header : R.string.map_location_pickup_header));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.INVISIBLE);
		txtAddress = (TextView) findViewById(R.id.txt_map_address);
		imgCenterPin = (ImageView) findViewById(R.id.img_map_center_pin);
		imgCenterPin.setImageResource(isDestination ? R.drawable.pin_cartype_1 : R.drawable.user_pin);
		btnDone = (Button) findViewById(R.id.btn_map_done);
		btnDone.setOnClickListener(new DoneOnClickListener());
	}

	/***
	 * Centres the map on the start point and looks up its address; later camera moves look up
	 * the new centre.
	 */
	private void setMap() {
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap();
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(ZOOM_LEVEL).bearing(0).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		map.setOnCameraChangeListener(new CameraChangedListener());
		callReverseGeoCodeApi();
	}

	private void callReverseGeoCodeApi() {
		address = null;
		txtAddress.setText(getString(R.string.searching));
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, latitude, longitude, new ReverseGeoCodeApiResult(latitude, longitude));
		apiCallAsyncTask.setProgressBarVisible(false);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			if (cameraPosition.target.latitude != latitude || cameraPosition.target.longitude != longitude) {
				latitude = cameraPosition.target.latitude;
				longitude = cameraPosition.target.longitude;
				callReverseGeoCodeApi();
			}
		}
	}

	/***
	 * Shows the first address found for the point it was asked for; a reply for an older
	 * centre is ignored.
	 */
	private class ReverseGeoCodeApiResult implements ApiCallAsyncTaskDelegate {
		private final double requestLatitude, requestLongitude;

		ReverseGeoCodeApiResult(double requestLatitude, double requestLongitude) {
			this.requestLatitude = requestLatitude;
			this.requestLongitude = requestLongitude;
		}

		@Override
		public void apiCallResult(String json) {
			if (requestLatitude != latitude || requestLongitude != longitude) {
				return;
			}
			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(json);
			if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
				address = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
				txtAddress.setText(address);
			} else {
				address = getString(R.string.unknown_location);
				txtAddress.setText(address);
			}
		}
	}

	/***
	 * Returns the centre and its address; while the address is still unknown it asks to wait.
	 */
	private class DoneOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (address == null) {
				Toast.makeText(activity, getString(R.string.wait_fetching_location), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra(AppConstants.LATITUDE, latitude);
			intent.putExtra(AppConstants.LONGITUDE, longitude);
			intent.putExtra(AppConstants.ADDRESS, address);
			intent.putExtra(AppConstants.IS_DESTINATION, isDestination);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
