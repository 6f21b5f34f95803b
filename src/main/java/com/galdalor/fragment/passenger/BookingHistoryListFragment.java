/*
 * Lists the trips returned by the trip history API task and opens the invoice screen for a tapped
 * trip. onCreateView binds the views, creates one BookingHistoryAdapter that reads
 * tourDetailModels directly, then requests the data. Each reply clears and refills that same list
 * and notifies the adapter. getHeaderTitle and isToShowCustomer are protected hooks, so a subclass
 * can change the title and add a customer line to each row without touching the loading or click
 * flow.
 */
package com.galdalor.fragment.passenger;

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
import com.galdalor.model.TourDetailModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.BookingHistoryInvoiceActivity;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.DateUtils;

import java.util.ArrayList;

/**
 * The passenger's bookings, newest first. A tap opens the invoice of the trip. The operator's
 * bookings list (OperatorBookingHistoryFragment) is this screen with the customer shown.
 */
public class BookingHistoryListFragment extends AbstractFragment {

	private View view;
	/**
	 * Protected so subclasses can read it. It is set only in onCreateView, so the hooks that use
	 * it must not run before then.
	 */
	protected Activity activity;
	private ListView lvBookingHistory;
	private TextView txtMessage;
	/**
	 * Never reassigned: the adapter and the click listener read this field, so replies clear and
	 * refill it in place.
	 */
	private ArrayList<TourDetailModel> tourDetailModels = new ArrayList<TourDetailModel>();
	private BookingHistoryAdapter bookingHistoryAdapter;

	public BookingHistoryListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_booking_history, container, false);
		activity = getActivity();
		initView(view);
		// true shows the progress dialog for the first load.
		callBookingHistoryTask(true);
		return view;
	}

	/***
	 * Binds the header and the list.
	 */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(getHeaderTitle());
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		txtMessage = (TextView) view.findViewById(R.id.txt_msg);
		// The empty text is set once here; later code changes only its visibility.
		txtMessage.setText(activity.getResources().getString(R.string.booking_history_empty));
		lvBookingHistory = (ListView) view.findViewById(R.id.lv_booking_history);
		bookingHistoryAdapter = new BookingHistoryAdapter();
		lvBookingHistory.setAdapter(bookingHistoryAdapter);
		lvBookingHistory.setOnItemClickListener(new BookingOnItemClickListener());
	}

	/***
	 * Header text of the list.
	 */
	protected String getHeaderTitle() {
		return activity.getResources().getString(R.string.menu_bookings);
	}

	/***
	 * Whether each row names the customer the booking was made for.
	 */
	protected boolean isToShowCustomer() {
		return false;
	}

	/***
	 * Reloads the list from the server, with or without the progress dialog.
	 */
	public void callBookingHistoryTask(boolean isToShowProgress) {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripHistoryApiTask(activity, new BookingHistoryApiResult());
		// Passing false lets a caller reload without the progress dialog.
		apiCallAsyncTask.setProgressBarVisible(isToShowProgress);
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/***
	 * Replaces the rows with the server's list, newest first.
	 */
	private class BookingHistoryApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// A reply that arrives after the fragment is detached is dropped, because the views
			// and the activity it would touch may be gone.
			if (!isAdded()) {
				return;
			}
			ArrayList<TourDetailModel> list = responseParser.getTourDetailList(result);
			// A null parse keeps the current rows unchanged.
			if (list != null) {
				tourDetailModels.clear();
				// The server sends the trips newest first.
				tourDetailModels.addAll(list);
				bookingHistoryAdapter.notifyDataSetChanged();
			}
			// Also runs when the parse gives null: with no earlier rows a failed load shows the
			// empty text, and with earlier rows the text stays hidden.
			txtMessage.setVisibility(tourDetailModels.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/***
	 * Opens the invoice of the tapped trip; an expired trip has none.
	 */
	private class BookingOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes tourDetailModels directly, which holds because the adapter serves
			// that same list in order.
			TourDetailModel tourDetailModel = tourDetailModels.get(position);
			// The constant is the receiver, so a null status does not count as expired and still
			// opens the invoice.
			if (AppConstants.STATUS_EXPIRED.equalsIgnoreCase(tourDetailModel.getStatus())) {
				Toast.makeText(activity, AppConstants.TRIP_EXPIRED, Toast.LENGTH_LONG).show();
				return;
			}
			// The invoice gets the ids, status, time and both coordinate pairs; no passenger name
			// is passed.
			Intent intent = new Intent(activity, BookingHistoryInvoiceActivity.class);
			intent.putExtra(AppConstants.TOUR_ID, tourDetailModel.getTourId());
			intent.putExtra(AppConstants.USER_TOUR_ID, tourDetailModel.getUserTourId());
			intent.putExtra(AppConstants.TRIP_STATUS, tourDetailModel.getStatus());
			intent.putExtra(AppConstants.TRIP_DATE_TIME, tourDetailModel.getTripDateTime());
			intent.putExtra(AppConstants.S_LAT, tourDetailModel.getsLatitude());
			intent.putExtra(AppConstants.S_LNG, tourDetailModel.getsLongitude());
			intent.putExtra(AppConstants.D_LAT, tourDetailModel.getdLatitude());
			intent.putExtra(AppConstants.D_LNG, tourDetailModel.getdLongitude());
			startActivity(intent);
		}
	}

	/***
	 * One row per trip: date, status, the customer for the operator, and the route.
	 */
	private class BookingHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tourDetailModels.size();
		}

		@Override
		public Object getItem(int position) {
			return tourDetailModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_booking_history, parent, false);
			}
			// The trip time string must parse as a long before DateUtils formats it with
			// DATE_FORMAT.
			TourDetailModel tourDetailModel = tourDetailModels.get(position);
			((TextView) convertView.findViewById(R.id.txt_booking_date)).setText(DateUtils.getInstance().getDateFromLong(Long.parseLong(tourDetailModel.getTripDateTime()), AppConstants.DATE_FORMAT));
			((TextView) convertView.findViewById(R.id.txt_booking_status)).setText(tourDetailModel.getStatus());
			((TextView) convertView.findViewById(R.id.txt_booking_route)).setText(tourDetailModel.getSourceAddress() + activity.getResources().getString(R.string.booking_history_route_arrow) + tourDetailModel.getDestinationAddress());
			// Visibility is set in both branches so the row never depends on the layout's default.
			// When a subclass returns true, the line shows first name, last name, two spaces and
			// then the passenger number.
			TextView txtCustomer = (TextView) convertView.findViewById(R.id.txt_booking_customer);
			if (isToShowCustomer()) {
				txtCustomer.setVisibility(View.VISIBLE);
				txtCustomer.setText(tourDetailModel.getPassengerFirstName() + " " + tourDetailModel.getPassengerLastName() + "  " + tourDetailModel.getPassengerNumber());
			} else {
				txtCustomer.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
