/*
 * Drives the passenger and operator home screens end to end under Robolectric. Each test logs in
 * from the splash with the shared login and follow helpers, then reads the current content
 * fragment's views and its embedded map to check several things: nearby-car pins, the pickup
 * address, fare-calculator output, side-menu navigation and the exit dialog. The static passenger
 * position in ApplicationController is cleared before every test so one test's location cannot
 * reach the next. Tests that need a device position set the shadow LocationManager's last known
 * location before openHome. The view, text and map helpers all read through home.mContent, so they
 * only work after openHome has assigned home.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.application.ApplicationController;
import com.galdalor.fragment.NotificationFragment;
import com.galdalor.fragment.SettingsFragment;
import com.galdalor.fragment.passenger.BookACarFragment;
import com.galdalor.fragment.passenger.BookingHistoryListFragment;
import com.galdalor.fragment.passenger.CreditFragment;
import com.galdalor.fragment.passenger.FavouriteDriverFragment;
import com.galdalor.fragment.passenger.ReferFriendsFragment;
import com.galdalor.fragment.passenger.TransactionHistoryFragment;
import com.galdalor.gcm.GcmUtils;
import com.galdalor.location.LocationTracker;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.operator.OperatorBookingHistoryFragment;
import com.galdalor.passenger.FareDialogLocationFromMapActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.utils.AppConstants;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/*** Passenger home (from the splash, logged in): side menu, map with nearby cars, pickup, fare calculator, ride later, exit. */
public class PassengerHomeTest extends AppTest {

	/**
	 * Pickup address expected when the home screen has no device position, and the address the
	 * fare picker shows when its map is left where it opens.
	 */
	private static final String OBA_AKRAN = "Oba Akran Avenue, Ikeja, Lagos, Nigeria";
	/**
	 * Pin positions expected for car types 1 and 2; assertCars compares LatLng values exactly, so
	 * these must equal the coordinates the server sends.
	 */
	private static final LatLng EMEKA = new LatLng(6.5996, 3.3206), BISI = new LatLng(6.6010, 3.3250);

	/**
	 * Assigned by openHome and read by every view helper, so a test must call openHome before
	 * using them.
	 */
	private PassengerMenuActivity home;

	/**
	 * Runs before each test, because static fields outlive a single test in the same JVM and a
	 * position stored by an earlier test would change which pickup the home screen starts from.
	 */
	@Before
	public void noFix() {
		// The chained assignment sets both latitude and longitude to null in one statement.
		ApplicationController.PASSENGER_CURRENT_LAT = ApplicationController.PASSENGER_CURRENT_LNG = null;
	}

	/*** Logs in from the splash and waits until the home map has searched its cars and named its pickup. */
	private void openHome(int chooserButton, String email, String password) throws Exception {
		// Keeps the PassengerMenuActivity that follow returns for the intent the login helper
		// produces.
		home = follow(login(chooserButton, email, password));
		// Both conditions must hold: the car search has answered (the info window no longer reads
		// "searching") and the pickup field has a real address; checking either one alone could
		// let a test read a half-loaded screen.
		waitFor(() -> !text(R.id.txt_info_window).equals(string(R.string.searching))
				&& text(R.id.txt_add_source).length() > 0 && !text(R.id.txt_add_source).equals(string(R.string.searching)));
	}

	private void openPassengerHome() throws Exception {
		// The passenger account shared by the other tests in this class.
		openHome(R.id.btn_customer, "ada@galdalor.test", "passenger1");
	}

	/*** The device's last known position (GPS). */
	private void gps(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Robolectric's shadow LocationManager hands this Location back to any later
		// getLastKnownLocation call for the GPS provider, which is how the app sees a device
		// position without hardware.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private View view(int id) {
		// Views are looked up in the content fragment, not the activity, so once a menu row swaps
		// the page these ids can resolve to null.
		return home.mContent.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private GoogleMap map() {
		// The map lives in a SupportMapFragment nested in the content fragment's child fragment
		// manager, not in the activity's manager.
		return ((SupportMapFragment) home.mContent.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	/*** Taps a car-type button and waits for its search. */
	private void carType(int id) throws Exception {
		view(id).performClick();
		// A tap starts a new search that shows "searching"; the wait ends once that text is
		// replaced by a result.
		waitFor(() -> !text(R.id.txt_info_window).equals(string(R.string.searching)));
	}

	/*** The car pins shown, the text over the pickup (a pattern), and whether Ride Now can be pressed. */
	private void assertCars(String info, LatLng... cars) {
		List<LatLng> shown = new ArrayList<LatLng>();
		// Marker positions are collected in map order, and the list equality below checks count,
		// order and position together.
		for (Marker marker : map().getMarkers())
			shown.add(marker.getPosition());
		assertEquals(Arrays.asList(cars), shown);
		// The info text is matched as a regular expression, and the actual text is the failure
		// message, so a mismatch shows what was displayed.
		assertTrue(text(R.id.txt_info_window), text(R.id.txt_info_window).matches(info));
		// Ride Now is expected to be enabled exactly when at least one car pin is expected, and
		// disabled for the "no cars" cases.
		assertEquals(cars.length > 0, view(R.id.btn_ride_now).isEnabled());
	}

	/*** "N min(s) away", the unit after rounding up. */
	private String away(int minutes) {
		// For example, away(1) builds "1 " + min + " " + away, and away(2) uses the plural mins
		// string instead.
		return minutes + " " + string(minutes == 1 ? R.string.min : R.string.mins) + " " + string(R.string.away);
	}

	private String no(int id) {
		// Quoting makes assertCars match the string literally, so any regex characters in a "no
		// cars" message are not read as a pattern.
		return Pattern.quote(string(id));
	}

	/*** Chooses a menu row as a tap on it would, and gives the page it shows. */
	private Fragment row(int position) {
		((ListView) home.findViewById(R.id.lv_menu)).performItemClick(null, position, position);
		// Gives the fragment transaction and the menu's closing animation scheduler time to finish
		// before the checks.
		advance(100);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// Returns whatever fragment now fills content_frame, which the callers compare by class.
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/*** The started service of this class, run as the system would. */
	private void runStartedService(Class<? extends android.app.Service> type) {
		Intent intent;
		// Each non-matching intent taken from the queue is dropped. Services must therefore be run
		// in the order they were started; otherwise a later call finds its intent already gone and
		// throws.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(type.getName())) {
				// Creates the service and delivers the intent with flags 0 and start id 1, as the
				// system would for a first start.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
				return;
			}
		throw new AssertionError(type + " not started");
	}

	private Intent broadcast(String action) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		// Scans from the newest broadcast backwards, so a repeated action yields its latest
		// intent; null means no broadcast with that action was sent.
		for (int i = intents.size() - 1; i >= 0; i--)
			if (action.equals(intents.get(i).getAction()))
				return intents.get(i);
		return null;
	}

	@Test
	public void passengerHomeRegistersTracksAndShowsCreditAndEachRowOpensItsPage() throws Exception {
		// The position must be set before opening, because the home screen reads it while
		// starting.
		gps(6.6142, 3.3581);
		openPassengerHome();
		// The registration id stored in preferences after login is checked only by its length.
		assertEquals(36, GcmUtils.getInstance(app).getRegIdFromPref().length());
		// The car-type list cached in preferences after login must include type id 4.
		assertTrue(prefs().getCarTypeData().contains("\"carTypeId\":\"4\""));

		// Running LocationTracker broadcasts the position as string extras and stores it in the
		// static PASSENGER_CURRENT_LAT, which @Before clears.
		runStartedService(LocationTracker.class);
		Intent fix = broadcast(AppConstants.LOCATION_BROADCAST);
		assertEquals("6.6142", fix.getStringExtra("latitude"));
		assertEquals("3.3581", fix.getStringExtra("longitude"));
		assertEquals(6.6142, ApplicationController.PASSENGER_CURRENT_LAT, 0);
		runStartedService(BadgeCountService.class);
		waitFor(() -> broadcast(AppConstants.BADGE_COUNT_BROADCAST) != null);
		// A new passenger has no unread notifications, so the badge broadcast carries 0; -1 would
		// mean the extra was missing.
		assertEquals(0, broadcast(AppConstants.BADGE_COUNT_BROADCAST).getIntExtra(AppConstants.BADGE_COUNT, -1));

		// Menu row 2's title is the credits label, four spaces, the currency name, then the
		// balance, for example "…    …2500".
		String credits = string(R.string.galdalor_credits) + "    " + string(R.string.currency_name);
		waitFor(() -> home.getTitle(2).equals(credits + "2500"));
		assertEquals("2500", prefs().getCreditBalance());

		// The left header button opens the sliding menu that row() then uses.
		view(R.id.ibtn_left).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		Class<?>[] pages = {BookingHistoryListFragment.class, CreditFragment.class, TransactionHistoryFragment.class,
				FavouriteDriverFragment.class, ReferFriendsFragment.class, NotificationFragment.class, SettingsFragment.class,
				BookACarFragment.class};
		// pages[i] is expected at row (i + 1) % 8, so rows 1 to 7 are checked first and row 0, the
		// booking page, last, leaving the test back on the map.
		for (int i = 0; i < pages.length; i++)
			assertEquals(pages[i], row((i + 1) % pages.length).getClass());
	}

	@Test
	public void operatorHomeHasItsOwnRowsAndNoCreditRow() throws Exception {
		openHome(R.id.btn_operator, "operator@galdalor.test", "operator1");
		// Operator login is done only once its credit details, containing that code, are cached.
		waitFor(() -> prefs().getCreditDetailsData().contains("CHIDI5"));
		// For an operator, row 2 is titled with the favourite-driver label instead of a credit
		// balance.
		assertEquals(string(R.string.fav_driver), home.getTitle(2));
		Class<?>[] pages = {OperatorBookingHistoryFragment.class, FavouriteDriverFragment.class, NotificationFragment.class,
				SettingsFragment.class, BookACarFragment.class};
		for (int i = 0; i < pages.length; i++)
			assertEquals(pages[i], row((i + 1) % pages.length).getClass());
		// The operator menu has exactly the five rows checked above.
		assertEquals(5, ((ListView) home.findViewById(R.id.lv_menu)).getAdapter().getCount());
	}

	@Test
	public void defaultPickupShowsTheCarsOfEachTypeOrNoCars() throws Exception {
		openPassengerHome();
		// No device position was set, so the home screen reports the location as unavailable and
		// falls back to a default pickup.
		assertEquals(string(R.string.location_unavailable), toast());
		assertEquals(OBA_AKRAN, text(R.id.txt_add_source));
		assertCars(away(1), EMEKA);
		// The type 2 button searches again from the same pickup and shows a different car two
		// minutes away.
		carType(R.id.ibtn_vehicle2);
		assertCars(away(2), BISI);
		carType(R.id.ibtn_vehicle3);
		// Type 3 and the ibtn_scwhite type each have their own empty message, and Ride Now is
		// disabled for both.
		assertCars(no(R.string.no_bike_nearby));
		carType(R.id.ibtn_scwhite);
		assertCars(no(R.string.no_cars));
		carType(R.id.ibtn_vehicle1);
		assertCars(away(1), EMEKA);
		// refresh searches the chosen type again
		carType(R.id.ibtn_refresh);
		assertCars(away(1), EMEKA);
	}

	@Test
	public void gpsPickupFindsCarsWithinTheRadiusAndMyLocationFollowsTheDevice() throws Exception {
		gps(6.6142, 3.3581);
		openPassengerHome();
		// With the position set, the pickup is named from the device's coordinates, and cars are
		// farther away: 16 and 14 minutes.
		assertEquals("Ikeja City Mall, Obafemi Awolowo Way, Ikeja, Lagos, Nigeria", text(R.id.txt_add_source));
		assertCars(away(16), EMEKA);
		carType(R.id.ibtn_vehicle2);
		assertCars(away(14), BISI);

		gps(6.4418, 3.5357);
		// Moving the device and pressing My Location moves the pickup to the new position and
		// searches again there.
		map().clickMyLocationButton();
		// Waits for both the new address and the new search, since they arrive separately.
		waitFor(() -> text(R.id.txt_add_source).startsWith("Lekki") && !text(R.id.txt_info_window).equals(string(R.string.searching)));
		assertEquals("Lekki Conservation Centre, Lekki, Lagos, Nigeria", text(R.id.txt_add_source));
		assertCars(no(R.string.no_cars));
	}

	@Test
	public void pickupBySearchByPanningAndCleared() throws Exception {
		openPassengerHome();
		// Tapping the pickup field opens the place-autocomplete picker for a result.
		view(R.id.txt_add_source).performClick();
		ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, search.intent.getAction());
		Intent place = new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, "Murtala Muhammed International Airport")
				.putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, 6.5774).putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, 3.3210);
		// Returning a place with address and coordinates sets the pickup from that result and
		// searches from its point.
		shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, place);
		waitFor(() -> !text(R.id.txt_info_window).equals(string(R.string.searching)));
		assertEquals("Murtala Muhammed International Airport", text(R.id.txt_add_source));
		assertCars(away(9), EMEKA);

		advance(1500);
		// A pan of about 0.0006 degrees keeps the searched address and pins unchanged.
		map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(6.5780, 3.3215)));
		advance(1000);
		assertEquals("Murtala Muhammed International Airport", text(R.id.txt_add_source));
		assertCars(away(9), EMEKA);
		// A larger pan searches again from the new centre, and no car is near it.
		map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(6.5536, 3.3437)));
		waitFor(() -> !text(R.id.txt_info_window).equals(string(R.string.searching)));
		assertCars(no(R.string.no_cars));
		map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(6.6010, 3.3260)));
		// the second pan names the place from the device Geocoder (none known under Robolectric)
		waitFor(() -> text(R.id.txt_add_source).equals(string(R.string.unknown_location)) && !map().getMarkers().isEmpty());
		// After the last pan the first pin is the type 1 car again.
		assertEquals(EMEKA, map().getMarkers().get(0).getPosition());

		view(R.id.ibtn_clear_text_field).performClick();
		// The clear button empties the pickup field.
		assertEquals("", text(R.id.txt_add_source));
	}

	/*** Opens the map picker from the fare calculator's field, moves its map to the point and brings its answer home. */
	private void pick(int field, LatLng to, String address) throws Exception {
		view(field).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// The fare calculator starts the map picker with request code 1234.
		assertEquals(1234, started.requestCode);
		FareDialogLocationFromMapActivity picker = follow(started.intent);
		// A null target leaves the picker's map where it opened, which is expected to show
		// OBA_AKRAN.
		if (to != null)
			((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap()
					.moveCamera(CameraUpdateFactory.newLatLng(to));
		waitFor(() -> ((TextView) picker.findViewById(R.id.txt_map_address)).getText().toString().equals(address));
		click(picker, R.id.btn_map_done);
		// Hands the picker's result code and intent to the home screen, as the system would after
		// the picker finishes.
		shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/*** Presses Calculate and gives the message of the dialog it shows. */
	private String calculateRefused() {
		view(R.id.ibtn_calculate_fare).performClick();
		// The refusal is the newest dialog; its message is read and then dismissed so the next
		// step starts without a dialog on screen.
		Dialog dialog = latestDialog();
		String message = ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString();
		dialog.dismiss();
		return message;
	}

	private String fare(String amount) {
		// Total fare label, " : ", the currency name, the amount, then the approximation note in
		// parentheses.
		return string(R.string.total_fare) + " : " + string(R.string.currency_name) + amount + " (" + string(R.string.fare_calculator_approx) + ")";
	}

	@Test
	public void fareCalculatorNeedsBothPlacesAndPricesTheDistanceMatrixRoute() throws Exception {
		openPassengerHome();
		// A long press on a car-type button opens the fare calculator for that type instead of
		// searching.
		view(R.id.ibtn_vehicle2).performLongClick();
		assertEquals(View.VISIBLE, view(R.id.rlt_layout_fare_calculator).getVisibility());
		assertEquals(string(R.string.fare_calculator_for_cartype_2), text(R.id.txt_fare_calculator_heading));
		// Type 2's per-km rate is shown as the currency name plus 150.00.
		assertEquals(string(R.string.currency_name) + "150.00", text(R.id.txt_per_km_fare_value));
		// Calculate checks the pickup first, then the destination.
		assertEquals(string(R.string.select_pickup), calculateRefused());
		pick(R.id.txt_pickup_value, null, OBA_AKRAN);
		assertEquals(OBA_AKRAN, text(R.id.txt_pickup_value));
		assertEquals(string(R.string.select_destination), calculateRefused());
		pick(R.id.txt_destination_value, new LatLng(6.4418, 3.5357), "Lekki Conservation Centre, Lekki, Lagos, Nigeria");
		view(R.id.ibtn_calculate_fare).performClick();
		// 500 + 150 + 29.525 km x 150 + (3543 s / 60) x 25 = 6555, up to the next 10
		waitFor(() -> text(R.id.txt_charges_value).equals(fare("6560.00")));
		assertEquals("29.52 km", text(R.id.txt_distance_value));

		view(R.id.ibtn_cancel).performClick();
		// Cancel hides the calculator; a long press on type 1 then opens it again for that type's
		// rates.
		assertEquals(View.GONE, view(R.id.rlt_layout_fare_calculator).getVisibility());
		view(R.id.ibtn_vehicle1).performLongClick();
		pick(R.id.txt_pickup_value, null, OBA_AKRAN);
		pick(R.id.txt_destination_value, new LatLng(6.5774, 3.3210), "Murtala Muhammed International Airport, Ikeja, Lagos, Nigeria");
		view(R.id.ibtn_calculate_fare).performClick();
		// 300 + 100 + 2.442 km x 100 + (293 s / 60) x 15 = 717.45, below the minimum fare 800
		waitFor(() -> text(R.id.txt_charges_value).equals(fare("800.00")));
	}

	@Test
	public void rideLaterIsRefusedAndBackAsksToExit() throws Exception {
		openPassengerHome();
		// Ride Later is refused with a dialog that must be confirmed with OK.
		view(R.id.btn_ride_later).performClick();
		clickDialogText(waitForDialogText(string(R.string.ride_later_error_msg)), string(R.string.ok));

		// Opens the booking-history page so Back can be checked from a page other than the booking
		// map.
		row(1);
		// From any other page, Back returns to the booking page instead of asking to exit.
		home.onBackPressed();
		advance(100);
		assertTrue(home.mContent instanceof BookACarFragment);
		// Back on the booking page asks before exiting: No keeps the activity and Yes finishes it.
		home.onBackPressed();
		Dialog exit = waitForDialogText(string(R.string.exit_msg));
		clickDialogText(exit, string(R.string.no));
		assertFalse(home.isFinishing());
		home.onBackPressed();
		clickDialogText(waitForDialogText(string(R.string.exit_msg)), string(R.string.yes));
		assertTrue(home.isFinishing());
	}
}
