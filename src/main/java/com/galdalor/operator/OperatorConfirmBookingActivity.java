/*
 * Collects a booking across three stages: onCreate reads the pickup and car type from the
 * launching Intent, the destination comes back from the map picker through onActivityResult, and
 * the confirm click joins both with the typed customer name and phone into a BookACarModel. The
 * reply goes to BookACarApiResult, which finishes the screen or opens a CommonInfoDialog. The
 * pickup and destination fields are shared by all three stages, so a destination picked later
 * replaces the one shown.
 */
package com.galdalor.operator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.model.BookACarModel;
import com.galdalor.model.BookingResponseModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.FareDialogLocationFromMapActivity;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;

/**
 * An operator or business owner books a car for a customer: the pickup comes from the booking
 * screen, the destination is picked on the map, payment is cash. A sent booking closes the
 * screen with RESULT_OK (request 4328).
 */
public class OperatorConfirmBookingActivity extends AbstractFragmentActivity {

	private Activity activity;
	private TextView txtCarTypeValue;
	private TextView txtPickupValue;
	private TextView txtDestinationValue;
	private EditText etCustomerName;
	private EditText etCustomerPhone;
	private Button btnConfirm;

	private String carId;
	private String pickUpPlace;
	/**
	 * Boxed so the picker receives them as Serializable extras; after getIntentData they always
	 * hold parsed values.
	 */
	private Double pickUpLatitude, pickUpLongitude;
	/**
	 * The destination; it stays "not defined" at 0.0/0.0 until one is picked.
	 */
	private String destinationAddress;
	private double destinationLat, destinationLong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operator_confirm_booking);
		activity = this;
		// Must run before initUI, which reads carId and pickUpPlace to fill the labels.
		getIntentData();
		initUI();
		setHeaderTypeface();
		setStatusBar();
	}

	/***
	 * The booking screen's extras: pickup place, its coordinates as Strings and the car type.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		pickUpPlace = bundle.getString("pickUpPlace");
		// Both coordinates must arrive as decimal Strings, for example "12.97"; a missing or
		// unparsable one throws here and the screen never opens.
		pickUpLatitude = Double.parseDouble(bundle.getString("pickUpLatitude"));
		pickUpLongitude = Double.parseDouble(bundle.getString("pickUpLongitude"));
		carId = bundle.getString("carId");
	}

	/***
	 * Binds the views and shows the car type and pickup.
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(getString(R.string.confirm_booking));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.INVISIBLE);
		txtCarTypeValue = (TextView) findViewById(R.id.txt_operator_car_type_value);
		txtPickupValue = (TextView) findViewById(R.id.txt_operator_pickup_value);
		txtDestinationValue = (TextView) findViewById(R.id.txt_operator_destination_value);
		etCustomerName = (EditText) findViewById(R.id.et_customer_name);
		etCustomerPhone = (EditText) findViewById(R.id.et_customer_phone);
		btnConfirm = (Button) findViewById(R.id.btn_operator_confirm);

		// Any carId that is neither the standard nor the premium id, null included, is shown as
		// the third car type.
		if (AppConstants.CAR_STANDARD.equals(carId)) {
			txtCarTypeValue.setText(getString(R.string.cartype_1));
		} else if (AppConstants.CAR_PREMIUM.equals(carId)) {
			txtCarTypeValue.setText(getString(R.string.cartype_2));
		} else {
			txtCarTypeValue.setText(getString(R.string.cartype_3));
		}
		txtPickupValue.setText(pickUpPlace);

		txtDestinationValue.setOnClickListener(new DestinationSelectListener());
		btnConfirm.setOnClickListener(new ConfirmOnClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker result without coordinates falls back to 0.0, which the confirm step treats as
		// an undefined destination only if the address is also empty.
		if (requestCode == AppConstants.RESULT_GET_DESTINATION && resultCode == RESULT_OK) {
			destinationLat = data.getDoubleExtra(AppConstants.LATITUDE, 0.0);
			destinationLong = data.getDoubleExtra(AppConstants.LONGITUDE, 0.0);
			destinationAddress = data.getStringExtra(AppConstants.ADDRESS);
			txtDestinationValue.setText(destinationAddress);
		}
	}

	/***
	 * Opens the map picker at the pickup point.
	 */
	private class DestinationSelectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);
			intent.putExtra(AppConstants.IS_DESTINATION, true);
			// Passing a Double rather than a double makes Java pick the Serializable overload of
			// putExtra, matching the picker's getSerializableExtra; the picker replaces a 0.0/0.0
			// point with the default location.
			intent.putExtra(AppConstants.LATITUDE, pickUpLatitude);
			intent.putExtra(AppConstants.LONGITUDE, pickUpLongitude);
			startActivityForResult(intent, AppConstants.RESULT_GET_DESTINATION);
		}
	}

	/***
	 * Checks the customer fields, then sends the booking (cash).
	 */
	private class ConfirmOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(btnConfirm);
			if (etCustomerName.getText().toString().trim().length() == 0) {
				Toast.makeText(activity, getString(R.string.operator_enter_customer_name), Toast.LENGTH_LONG).show();
				return;
			}
			if (etCustomerPhone.getText().toString().trim().length() == 0) {
				Toast.makeText(activity, getString(R.string.operator_enter_customer_phone), Toast.LENGTH_LONG).show();
				return;
			}
			// Without a picked destination the booking still goes out, with "not defined" text at
			// 0.0/0.0. The fields keep these values, so a later pick overwrites them.
			if (destinationAddress == null || destinationAddress.length() == 0) {
				destinationLat = 0.0;
				destinationLong = 0.0;
				destinationAddress = getString(R.string.not_defined);
			}
			BookACarModel bookACarModel = new BookACarModel();
			bookACarModel.setCarTypeId(carId);
			bookACarModel.setSourceAddress(pickUpPlace);
			// String concatenation formats the coordinates: a pickup latitude of 12.5 becomes
			// "12.5" and an undefined destination becomes "0.0".
			bookACarModel.setsLatitude("" + pickUpLatitude);
			bookACarModel.setsLongitude("" + pickUpLongitude);
			bookACarModel.setDestinationAddress(destinationAddress);
			bookACarModel.setdLatitude("" + destinationLat);
			bookACarModel.setdLongitude("" + destinationLong);
			bookACarModel.setPaymentType(AppConstants.PAYMENT_CASH);
			bookACarModel.setPassengerFirstName(etCustomerName.getText().toString().trim());
			bookACarModel.setPassengerNumber(etCustomerPhone.getText().toString().trim());
			// Each valid click starts a new request; no earlier task is checked or cancelled.
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new BookACarApiResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/***
	 * A sent booking closes the screen; a refused one shows the server's message.
	 */
	private class BookACarApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String response) {
			// This parser call skips the usual error alert, so business error replies reach the
			// checks below instead of returning null.
			BookingResponseModel bookingResponseModel = responseParser.getBookingResponseModel(response);
			if (bookingResponseModel == null) {
				return;
			}
			if (AppConstants.SUCCESS_MSG.equalsIgnoreCase(bookingResponseModel.getType())) {
				Toast.makeText(activity, bookingResponseModel.getMessages(), Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else if (AppConstants.ERROR_MSG.equalsIgnoreCase(bookingResponseModel.getType())) {
				CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), bookingResponseModel.getMessages(), "", new DialogDelegate());
				commonInfoDialog.show();
			}
		}
	}

	/***
	 * The refusal dialog only closes.
	 */
	private class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String type) {
		}
	}
}
