package com.galdalor.fragment.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galdalor.R;
import com.galdalor.driver.CashCollectActivity;
import com.galdalor.location.LocationTracker;
import com.galdalor.model.MessageModel;
import com.galdalor.model.TourDetailModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AppConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

/**
 * Driver's current job screen: the online/offline toggle, a map with the pickup of the offered or
 * current job, and a job card whose buttons move the trip on (accept, arrived, start, end, cancel,
 * passenger unavailable). Ending the trip opens CashCollectActivity.
 */
public class CurrentJobsFragment extends AbstractFragment implements AppConstants {

	/** Set to make the next onResume fetch the current job from the server **/
	public boolean isFirstTimeCurrentJobCall = true;

	/** The job shown on the card, null when there is none **/
	public TourDetailModel tourDetailModel;

	/** Set with tourDetailModel when a new-job notification hands the job to this screen **/
	public boolean isFromNewJob;

	private static final float MAP_ZOOM = 15f;

	private Activity activity;
	private GoogleMap mapCurrentJob;
	private ToggleButton tbtnDuty;
	private TextView txtMessage, txtPassenger, txtPickup, txtDestination, txtStatus;
	private LinearLayout lnJobCard;
	private Button btnNext, btnUnavailable, btnCancel;
	private NewJobReceiver newJobReceiver;
	private CancelJobReceiver cancelJobReceiver;
	private boolean isReceiverRegistered;

	public CurrentJobsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_current_jobs, container, false);
		activity = getActivity();
		initView(view);
		setListeners();
		return view;
	}

	/*** Binds the header, the duty toggle, the map and the job card */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.scrd_menu_current_jobs));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		ibtnRefresh.setVisibility(View.GONE);

		mapCurrentJob = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_current_jobs)).getMap();

		tbtnDuty = (ToggleButton) view.findViewById(R.id.tbtn_current_jobs_duty);
		tbtnDuty.setChecked(appPreferenceManager.getDriverOnDutyStatus());
		txtMessage = (TextView) view.findViewById(R.id.txt_current_jobs_msg);
		lnJobCard = (LinearLayout) view.findViewById(R.id.ln_current_jobs_card);
		txtPassenger = (TextView) view.findViewById(R.id.txt_current_jobs_passenger);
		txtPickup = (TextView) view.findViewById(R.id.txt_current_jobs_pickup);
		txtDestination = (TextView) view.findViewById(R.id.txt_current_jobs_destination);
		txtStatus = (TextView) view.findViewById(R.id.txt_current_jobs_status);
		btnNext = (Button) view.findViewById(R.id.btn_current_jobs_next);
		btnUnavailable = (Button) view.findViewById(R.id.btn_current_jobs_unavailable);
		btnCancel = (Button) view.findViewById(R.id.btn_current_jobs_cancel);
	}

	private void setListeners() {
		tbtnDuty.setOnClickListener(new DutyOnClickListener());
		btnNext.setOnClickListener(new NextStepOnClickListener());
		btnUnavailable.setOnClickListener(new TripActionOnClickListener("unavailable"));
		btnCancel.setOnClickListener(new TripActionOnClickListener("cancel"));
	}

	/**
	 * Registers the new-job and cancel-job receivers. A job handed over by a notification is shown;
	 * otherwise the current job is fetched on the first call or when no job is shown. A direct call
	 * before this screen has its view does nothing: its own onResume follows once it is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (activity == null) {
			return;
		}
		registerJobReceivers();
		if (isFromNewJob && tourDetailModel != null) {
			isFromNewJob = false;
			isFirstTimeCurrentJobCall = false;
			showMapInfoWindow(tourDetailModel, true);
		} else if (isFirstTimeCurrentJobCall || tourDetailModel == null) {
			isFirstTimeCurrentJobCall = false;
			callCurrentJobApi();
		} else {
			showMapInfoWindow(tourDetailModel, false);
		}
	}

	@Override
	public void onPause() {
		unregisterJobReceivers();
		super.onPause();
	}

	/*** The receivers live on the application context, where SocketHelper broadcasts */
	private void registerJobReceivers() {
		if (isReceiverRegistered) {
			return;
		}
		newJobReceiver = new NewJobReceiver();
		cancelJobReceiver = new CancelJobReceiver();
		activity.getApplicationContext().registerReceiver(newJobReceiver, new IntentFilter(NEW_JOB_BROADCAST));
		activity.getApplicationContext().registerReceiver(cancelJobReceiver, new IntentFilter(CANCEL_JOB_BROADCAST));
		isReceiverRegistered = true;
	}

	private void unregisterJobReceivers() {
		if (!isReceiverRegistered) {
			return;
		}
		activity.getApplicationContext().unregisterReceiver(newJobReceiver);
		activity.getApplicationContext().unregisterReceiver(cancelJobReceiver);
		isReceiverRegistered = false;
	}

	/*** Removes the child map fragment before DriverMenuActivity replaces this screen */
	public void removeMapFragment() {
		if (!isAdded()) {
			return;
		}
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_current_jobs);
		if (mapFragment != null) {
			getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
		}
	}

	/**
	 * Shows the job on the card with the buttons for its status, and its pickup on the map. A job
	 * that reached a final status clears the card. Before the view exists the job is only kept.
	 */
	public void showMapInfoWindow(TourDetailModel tour, boolean isNewJob) {
		tourDetailModel = tour;
		if (lnJobCard == null || tour == null) {
			return;
		}
		String status = tour.getStatus();
		if (isFinished(status)) {
			TourDetailModel.updateTourStatus(tour.getTourId(), status);
			clearJob();
			return;
		}
		TourDetailModel.saveTour(tour);

		txtMessage.setVisibility(View.GONE);
		lnJobCard.setVisibility(View.VISIBLE);
		txtPassenger.setText(tour.getPassengerFirstName() + " " + tour.getPassengerLastName());
		txtPickup.setText(activity.getResources().getString(R.string.lbl_pickup) + ": " + tour.getSourceAddress());
		txtDestination.setText(activity.getResources().getString(R.string.lbl_destination) + ": " + tour.getDestinationAddress());
		txtStatus.setText(activity.getResources().getString(R.string.scrd_lbl_job_status, status));
		setButtons(status);

		mapCurrentJob.clear();
		LatLng pickup = new LatLng(tour.getsLatitude(), tour.getsLongitude());
		mapCurrentJob.addMarker(new MarkerOptions().position(pickup)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(pickup).zoom(MAP_ZOOM).bearing(0).build();
		mapCurrentJob.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Offered (new/assigned) → Accept; accepted → Arrived and Cancel; arrived &amp; waiting → Start,
	 * Passenger unavailable and Cancel; started → End.
	 */
	private void setButtons(String status) {
		btnUnavailable.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		btnNext.setVisibility(View.VISIBLE);
		if (STATUS_ACCEPTED.equalsIgnoreCase(status)) {
			btnNext.setText(R.string.scrd_btn_arrived);
			btnCancel.setVisibility(View.VISIBLE);
		} else if (STATUS_WAITING.equalsIgnoreCase(status)) {
			btnNext.setText(R.string.scrd_btn_start);
			btnUnavailable.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		} else if (STATUS_STARTED.equalsIgnoreCase(status)) {
			btnNext.setText(R.string.scrd_btn_end);
		} else {
			btnNext.setText(R.string.scrd_btn_accept);
		}
	}

	/*** The action the next-step button sends for the job's status */
	private String getNextAction(String status) {
		if (STATUS_ACCEPTED.equalsIgnoreCase(status)) {
			return "arrived";
		} else if (STATUS_WAITING.equalsIgnoreCase(status)) {
			return "start";
		} else if (STATUS_STARTED.equalsIgnoreCase(status)) {
			return "end";
		}
		return "accept";
	}

	/*** True for the statuses after which the driver has no job left */
	private boolean isFinished(String status) {
		return STATUS_ENDED.equalsIgnoreCase(status)
				|| STATUS_CANCELLED_BY_DRIVER.equalsIgnoreCase(status)
				|| STATUS_CANCELLED_BY_PASSENGER.equalsIgnoreCase(status)
				|| STATUS_PASSENGER_UNAVALIABLE.equalsIgnoreCase(status)
				|| STATUS_EXPIRED.equalsIgnoreCase(status);
	}

	/*** Hides the card and the marker and shows the no-job text */
	private void clearJob() {
		tourDetailModel = null;
		if (lnJobCard == null) {
			return;
		}
		lnJobCard.setVisibility(View.GONE);
		txtMessage.setText(R.string.scrd_no_current_job);
		txtMessage.setVisibility(View.VISIBLE);
		mapCurrentJob.clear();
	}

	/*** Asks the server for the driver's offered or current job */
	private void callCurrentJobApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverCurrentJobApiTask(activity, new CurrentJobApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/*** Sends one trip action for the shown job */
	private void callTripActionApi(String action) {
		if (tourDetailModel == null) {
			return;
		}
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverTripActionApiTask(activity,
				tourDetailModel.getTourId(), action, new TripActionApiResult(action, tourDetailModel));
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/*** Starts CashCollectActivity with the end-trip reply and the trip's details */
	private void goToCashCollect(String endTripJson, TourDetailModel tour) {
		Intent intent = new Intent(activity, CashCollectActivity.class);
		intent.putExtra(FARE_JSON, endTripJson);
		intent.putExtra(END_TRIP_RESPONSE, endTripJson);
		intent.putExtra(TOUR_ID, tour.getTourId());
		intent.putExtra(USER_TOUR_ID, tour.getUserTourId());
		intent.putExtra(TRIP_DATE_TIME, tour.getTripDateTime());
		intent.putExtra(TRIP_STATUS, STATUS_ENDED);
		intent.putExtra(PASSENGER_FIRST_NAME, tour.getPassengerFirstName());
		intent.putExtra(PASSENGER_LAST_NAME, tour.getPassengerLastName());
		intent.putExtra(S_LAT, tour.getsLatitude());
		intent.putExtra(S_LNG, tour.getsLongitude());
		intent.putExtra(D_LAT, tour.getdLatitude());
		intent.putExtra(D_LNG, tour.getdLongitude());
		startActivity(intent);
	}

	/**
	 * The toggle flips itself on click; it is set back to the stored status until the server has
	 * accepted the change.
	 */
	private class DutyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean onDuty = !appPreferenceManager.getDriverOnDutyStatus();
			tbtnDuty.setChecked(!onDuty);
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverDutyApiTask(activity, onDuty, new DriverDutyApiResult(onDuty));
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	private class NextStepOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (tourDetailModel != null) {
				callTripActionApi(getNextAction(tourDetailModel.getStatus()));
			}
		}
	}

	private class TripActionOnClickListener implements View.OnClickListener {
		private String action;

		public TripActionOnClickListener(String action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			callTripActionApi(action);
		}
	}

	/**
	 * On success the status is stored, location tracking follows it and the online/offline text
	 * is shown.
	 */
	private class DriverDutyApiResult implements ApiCallAsyncTaskDelegate {
		private boolean onDuty;

		public DriverDutyApiResult(boolean onDuty) {
			this.onDuty = onDuty;
		}

		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = responseParser.getSuccessModel(result);
			if (messageModel != null && SUCCESS_MSG.equalsIgnoreCase(messageModel.getType())) {
				appPreferenceManager.setDriverOnDutyStatus(onDuty);
				Intent intent = new Intent(activity.getApplicationContext(), LocationTracker.class);
				if (onDuty) {
					activity.startService(intent);
				} else {
					activity.stopService(intent);
				}
				Toast.makeText(activity, onDuty ? DRIVER_ONLINE : DRIVER_OFFLINE, Toast.LENGTH_SHORT).show();
			}
			if (tbtnDuty != null) {
				tbtnDuty.setChecked(appPreferenceManager.getDriverOnDutyStatus());
			}
		}
	}

	/**
	 * A TourDetailModel fills the card; the business error (400) means the driver has no job.
	 */
	private class CurrentJobApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			MessageModel errorModel = responseParser.getErrorModel(result);
			if (errorModel != null && ERROR_MSG.equalsIgnoreCase(errorModel.getType()) && errorModel.getStatusCode() == 400) {
				clearJob();
			} else {
				TourDetailModel tour = responseParser.getTourDetailModel(result);
				if (tour != null) {
					showMapInfoWindow(tour, false);
				}
			}
		}
	}

	/**
	 * The end action answers with the EndTripModel JSON, which goes to CashCollectActivity. The
	 * other actions answer with the updated TourDetailModel. Errors are shown by the parser.
	 */
	private class TripActionApiResult implements ApiCallAsyncTaskDelegate {
		private String action;
		private TourDetailModel tour;

		public TripActionApiResult(String action, TourDetailModel tour) {
			this.action = action;
			this.tour = tour;
		}

		@Override
		public void apiCallResult(String result) {
			if (action.equals("end")) {
				if (responseParser.getEndTripModel(result) != null) {
					clearJob();
					goToCashCollect(result, tour);
				}
			} else {
				TourDetailModel updatedTour = responseParser.getTourDetailModel(result);
				if (updatedTour != null) {
					showMapInfoWindow(updatedTour, false);
				}
			}
		}
	}

	/*** SocketHelper's NGB broadcast: a job offered to this driver */
	private class NewJobReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TourDetailModel tour = new Gson().fromJson(intent.getStringExtra(TOUR_MODEL), TourDetailModel.class);
			showMapInfoWindow(tour, true);
		}
	}

	/*** SocketHelper's CGB broadcast: the passenger cancelled the job */
	private class CancelJobReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (tourDetailModel != null) {
				TourDetailModel.updateTourStatus(tourDetailModel.getTourId(), STATUS_CANCELLED_BY_PASSENGER);
			}
			clearJob();
			Toast.makeText(activity, R.string.scrd_job_cancelled_by_passenger, Toast.LENGTH_LONG).show();
		}
	}
}
