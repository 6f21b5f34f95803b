/*
 * Loads the driver's trip history through the trip history API task and lists it, sending each
 * tapped row somewhere based on its status. onCreateView binds the views, starts with an empty
 * jobList and fires the request. The reply handler swaps in the parsed list and sets a fresh
 * JobHistoryAdapter, which reads jobList for every row. The click listener reads the same field,
 * so rows and taps index the same list. For one parse, the shared response parser is reconfigured
 * to write errors into the message text instead of a dialog.
 */
package com.galdalor.fragment.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.driver.JobHistoryInvoiceActivity;
import com.galdalor.model.TourDetailModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.DateUtils;

import java.util.ArrayList;

/**
 * The driver's jobs, newest first. A finished job opens its invoice; a job still running opens the
 * current jobs screen.
 */
public class JobHistoryListFragment extends AbstractFragment implements AppConstants {

	private Activity activity;
	private ListView lvJobHistory;
	private TextView txtMessage;
	/**
	 * Replaced, not refilled, by each successful reply. Until the first reply no adapter is set,
	 * so no row can be tapped against this empty list.
	 */
	private ArrayList<TourDetailModel> jobList;

	public JobHistoryListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_job_history, container, false);
		activity = getActivity();
		initView(view);
		jobList = new ArrayList<TourDetailModel>();
		// The request runs asynchronously; the view is returned at once and filled in later by
		// apiCallResult.
		callJobHistoryAsyncTask();
		return view;
	}

	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.menu_job_history));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		ibtnRefresh.setVisibility(View.GONE);
		txtMessage = (TextView) view.findViewById(R.id.txt_job_history_msg);
		lvJobHistory = (ListView) view.findViewById(R.id.lv_job_history);
		lvJobHistory.setOnItemClickListener(new JobOnItemClickListener());
	}

	/*** Reloads the job history from the server */
	public void callJobHistoryAsyncTask() {
		// Public so the host can trigger a reload; the delegate receives the raw reply string.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripHistoryApiTask(activity, new JobHistoryApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * The reply is a bare array of TourDetailModel. An error reply is written into the message text
	 * instead of an alert.
	 */
	private class JobHistoryApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// Set before parsing so the no-jobs text is the default; an error reply that the
			// parser writes into this view replaces it.
			txtMessage.setText(R.string.scrd_no_jobs);
			responseParser.setToShowErrorDailog(false);
			responseParser.setTxtErrorMsg(txtMessage);
			ArrayList<TourDetailModel> tourDetailList = responseParser.getTourDetailList(result);
			// Restores the parser's defaults right after the parse, because the parser is
			// inherited and other calls expect the dialog and no bound text view.
			responseParser.setTxtErrorMsg(null);
			responseParser.setToShowErrorDailog(true);
			// A null list keeps the old rows and reveals the message with whatever text it now
			// holds, either no-jobs or the parser's error.
			if (tourDetailList == null) {
				txtMessage.setVisibility(View.VISIBLE);
			} else {
				jobList = tourDetailList;
				txtMessage.setVisibility(jobList.isEmpty() ? View.VISIBLE : View.GONE);
				// A new adapter is set instead of notifying the old one, because jobList now
				// refers to a different list object.
				lvJobHistory.setAdapter(new JobHistoryAdapter());
			}
		}
	}

	/**
	 * Ended and passenger-cancelled or absent jobs open JobHistoryInvoiceActivity; a job cancelled
	 * by the driver or expired has no invoice; a running job opens current jobs.
	 */
	private class JobOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any status that matches none of the branches, null included, asks a
			// DriverMenuActivity host to select menu row 0; under any other host the tap does
			// nothing.
			TourDetailModel tour = jobList.get(position);
			String status = tour.getStatus();
			// Each constant is the receiver, so a null status compares false in every branch
			// instead of throwing.
			if (STATUS_CANCELLED_BY_DRIVER.equalsIgnoreCase(status)) {
				Toast.makeText(activity, NO_INVOICE_MSG, Toast.LENGTH_SHORT).show();
			} else if (STATUS_EXPIRED.equalsIgnoreCase(status)) {
				Toast.makeText(activity, TRIP_EXPIRED, Toast.LENGTH_SHORT).show();
			} else if (STATUS_ENDED.equalsIgnoreCase(status)
					|| STATUS_CANCELLED_BY_PASSENGER.equalsIgnoreCase(status)
					|| STATUS_PASSENGER_UNAVALIABLE.equalsIgnoreCase(status)) {
				Intent intent = new Intent(activity, JobHistoryInvoiceActivity.class);
				intent.putExtra(TOUR_ID, tour.getTourId());
				intent.putExtra(USER_TOUR_ID, tour.getUserTourId());
				intent.putExtra(TRIP_DATE_TIME, tour.getTripDateTime());
				intent.putExtra(TRIP_STATUS, status);
				intent.putExtra(PASSENGER_FIRST_NAME, tour.getPassengerFirstName());
				intent.putExtra(PASSENGER_LAST_NAME, tour.getPassengerLastName());
				intent.putExtra(S_LAT, tour.getsLatitude());
				intent.putExtra(S_LNG, tour.getsLongitude());
				intent.putExtra(D_LAT, tour.getdLatitude());
				intent.putExtra(D_LNG, tour.getdLongitude());
				startActivity(intent);
			} else if (activity instanceof DriverMenuActivity) {
				((DriverMenuActivity) activity).setMenuItem(0);
			}
		}
	}

	/*** One row per job: date, passenger, pickup and status */
	private class JobHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jobList.size();
		}

		@Override
		public Object getItem(int position) {
			return jobList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when the list offers no recycled row; every field below is
				// rewritten, so a reused row shows nothing stale.
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_job_history, parent, false);
			}
			// The trip time string is parsed as a long before DATE_FORMAT is applied, so each row
			// needs a numeric value there.
			TourDetailModel tour = jobList.get(position);
			((TextView) convertView.findViewById(R.id.txt_job_history_date)).setText(DateUtils.getInstance()
					.getDateFromLong(Long.parseLong(tour.getTripDateTime()), DATE_FORMAT));
			((TextView) convertView.findViewById(R.id.txt_job_history_passenger)).setText(
					tour.getPassengerFirstName() + " " + tour.getPassengerLastName());
			((TextView) convertView.findViewById(R.id.txt_job_history_pickup)).setText(tour.getSourceAddress());
			((TextView) convertView.findViewById(R.id.txt_job_history_status)).setText(tour.getStatus());
			return convertView;
		}
	}
}
