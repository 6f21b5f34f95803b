package com.galdalor.operator;

import com.galdalor.R;
import com.galdalor.fragment.passenger.BookingHistoryListFragment;

/**
 * The bookings an operator or business owner made for customers. The server answers the trip
 * history call with those bookings, so this is the booking history list with the customer shown
 * on each row.
 */
public class OperatorBookingHistoryFragment extends BookingHistoryListFragment {

	public OperatorBookingHistoryFragment() {
	}

	/***
	 * Header text of the operator's list.
	 */
	@Override
	protected String getHeaderTitle() {
		return activity.getResources().getString(R.string.menu_operator_bookings);
	}

	/***
	 * Rows name the customer of each booking.
	 */
	@Override
	protected boolean isToShowCustomer() {
		return true;
	}
}
