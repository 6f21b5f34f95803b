/*
 * Dialog with the driver and car details of a booking. Each detail line shows a resource label
 * followed by its value, and setLine hides the line when the value is missing. The driver photo
 * loads from the server when the booking has a path, and the button only closes the dialog.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.model.BookingStatusResponseModel;
import com.galdalor.networking.AbstractApiModel;
import com.squareup.picasso.Picasso;

/**
 * Shows the driver and car assigned to the passenger's booking.
 */
public class DriverOnRouteNotificationDialog extends Dialog {

	private final Activity activity;
	private final BookingStatusResponseModel booking;

	public DriverOnRouteNotificationDialog(Activity activity, BookingStatusResponseModel booking) {
		super(activity);
		this.activity = activity;
		this.booking = booking;
	}

	/***
	 * Builds the content when the dialog is first shown (the caller requests the window
	 * features before that).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_driver_on_route);
		// The name has an empty label, so the line shows the value alone.
		setLine(R.id.txt_on_route_driver_name, "", booking.getFullName());
		setLine(R.id.txt_on_route_car_model, getString(R.string.infra_lbl_car_model), booking.getModelName());
		String carColor = booking.getCarColor();
		// A car colour of "-1" is treated like a missing colour, so its line is hidden rather than
		// showing "-1".
		if ("-1".equals(carColor)) {
			carColor = null;
		}
		setLine(R.id.txt_on_route_car_color, getString(R.string.infra_lbl_car_color), carColor);
		setLine(R.id.txt_on_route_car_plate, getString(R.string.infra_lbl_car_plate), booking.getCarPlateNo());
		setLine(R.id.txt_on_route_driver_number, getString(R.string.infra_lbl_driver_number), booking.getDriverNumber());
		setLine(R.id.txt_on_route_driver_rating, getString(R.string.infra_lbl_driver_rating), booking.getRating());

		String photoUrl = booking.getPhotoUrl();
		// With no photo path, the image view keeps whatever its layout sets and no request is
		// made.
		if (photoUrl != null && photoUrl.length() > 0) {
			ImageView imgDriver = (ImageView) findViewById(R.id.img_on_route_driver);
			// The path is joined to the server base address and project name. Picasso shows the
			// profile icon while the image loads, then puts it into the view.
			Picasso.with(activity)
					.load(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + photoUrl)
					.placeholder(R.drawable.icon_profile)
					.into(imgDriver);
		}

		Button btnOk = (Button) findViewById(R.id.btn_on_route_ok);
		btnOk.setOnClickListener(new OkOnClickListener());
	}

	/**
	 * Resources are resolved through the activity passed in the constructor.
	 */
	private String getString(int resId) {
		return activity.getResources().getString(resId);
	}

	/***
	 * Shows label + value, or hides the line when there is no value.
	 */
	private void setLine(int viewId, String label, String value) {
		TextView textView = (TextView) findViewById(viewId);
		// For example, a null or "" rating hides its line, while "4.5" shows the rating label
		// followed by "4.5".
		if (value == null || value.length() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(label + value);
			// Visibility is set in both branches, so each line's state depends only on its value.
			textView.setVisibility(View.VISIBLE);
		}
	}

	private class OkOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
