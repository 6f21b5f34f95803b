/*
 * Runs the driver's side of the app under Robolectric: login, the duty toggle, jobs offered over
 * the socket, each trip step, cash, invoice, rating, history, notifications and profile. Bookings
 * and cancels by the passenger are made straight against the server's HTTP API, and
 * passengerSees() reads back what the passenger's booking shows. driverHome() logs in and waits
 * for the socket to register. driveTrip() then takes an assigned job through every step, checking
 * the card's status text and the passenger's status after each one. The menu's controller is kept
 * in a field, so tests can pause, resume or feed new intents to the same activity.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.codebutler.android_websockets.WebSocketClient;
import com.galdalor.application.ApplicationController;
import com.galdalor.driver.CashCollectActivity;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.driver.DriverProfileActivity;
import com.galdalor.driver.JobHistoryInvoiceActivity;
import com.galdalor.driver.RatePassengerActivity;
import com.galdalor.fragment.NotificationFragment;
import com.galdalor.fragment.SettingsFragment;
import com.galdalor.fragment.driver.CurrentJobsFragment;
import com.galdalor.fragment.driver.JobHistoryListFragment;
import com.galdalor.location.LocationTracker;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.passenger.ConfirmBookingActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.socket.SocketHelper;
import com.galdalor.utils.AppConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Locale;

/*** The driver's jobs from the app's start: home, online/offline, a passenger's booking taken step by step, cash, invoice, rating, history, profile. */
public class DriverTest extends AppTest {

	/**
	 * Session of the passenger account for the HTTP helpers. book() and the two-trip test set it
	 * before passengerSees() reads it.
	 */
	private String passengerSession = "";
	/**
	 * Held so tests can pause, resume or send new intents to the menu built by driverHome().
	 */
	private ActivityController<DriverMenuActivity> home;

	// ------------------------------------------------------------------ the passenger's side, over the server's HTTP API

	/*** Ada books a car of type 1 from near the driver; gives the tour id. */
	private String book() throws Exception {
		// Each booking logs the passenger in again over the API and keeps that session for later
		// status reads and cancels.
		passengerSession = sessionOf("ada@galdalor.test", "passenger1", "5");
		// The pickup is placed near the driver so the server offers him the job. The fare and
		// payment fields are sent as fixed values.
		JsonObject reply = api(passengerSession, "/booking", "{\"carTypeId\":\"1\",\"sourceAddress\":\"Oba Akran Avenue, Ikeja\",\"sLatitude\":\"6.5990\","
				+ "\"sLongitude\":\"3.3230\",\"destinationAddress\":\"Ikeja City Mall\",\"dLatitude\":\"6.6142\",\"dLongitude\":\"3.3581\","
				+ "\"paymentType\":1,\"charges\":\"1500\"}").getAsJsonObject();
		assertEquals(reply.toString(), "SUCCESS", reply.get("type").getAsString());
		// The server's tour id is returned so callers can match it with the cash intent or cancel
		// that booking.
		return reply.get("tourId").getAsString();
	}

	/*** The status of the passenger's current booking, else "none/" and the status of the last trip in the history. */
	private String passengerSees() throws Exception {
		JsonObject o = api(passengerSession, "/booking/current", null).getAsJsonObject();
		// With no current booking, the answer is "none/" plus the first trip's status, e.g.
		// "none/ended" once a trip has finished.
		return o.has("status") ? o.get("status").getAsString()
				: "none/" + api(passengerSession, "/trips", null).getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString();
	}

	// ------------------------------------------------------------------ the driver's app

	/*** Splash, chooser, driver login, then DriverMenuActivity with its socket registered. */
	private DriverMenuActivity driverHome() throws Exception {
		Intent next = login(R.id.btn_driver, "emeka@galdalor.test", "driver1");
		assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
		home = Robolectric.buildActivity(DriverMenuActivity.class, next).setup();
		// SocketHelper is a singleton, so this waits on the same socket that the menu opened.
		waitFor(() -> SocketHelper.getInstance(app).isRegistedred());
		return home.get();
	}

	private Fragment content(DriverMenuActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void waitForStatus(DriverMenuActivity menu, String status) throws Exception {
		// The job card must be visible and its status text must end in ": " plus the status, e.g.
		// "...: accepted".
		waitFor(() -> shown(menu, R.id.ln_current_jobs_card) && text(menu, R.id.txt_current_jobs_status).endsWith(": " + status));
	}

	/*** Clicks a job button and waits until both the card and the passenger's booking show the status. */
	private void step(DriverMenuActivity menu, int button, String status) throws Exception {
		click(menu, button);
		waitForStatus(menu, status);
		// The server's view of the passenger's booking must match the card after each step.
		assertEquals(status, passengerSees());
	}

	private void toggleDuty(DriverMenuActivity menu, String toast) throws Exception {
		click(menu, R.id.tbtn_current_jobs_duty);
		// The toggle's server call answers later, so the toast is polled for rather than read at
		// once.
		waitFor(() -> toast.equals(toast()));
	}

	private void clickRow(Activity menu, int row) {
		ListView list = (ListView) menu.findViewById(R.id.lv_menu);
		// The row view is built through the adapter so the click carries a real view, and idle()
		// then runs the work the click posts.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/*** Accept to end on the card, then cash, the invoice and the passenger's rating; gives the invoice screen. */
	private JobHistoryInvoiceActivity driveTrip(DriverMenuActivity menu, String tourId, boolean withChecks) throws Exception {
		waitForStatus(menu, "assigned");
		assertEquals("Ada Okafor", text(menu, R.id.txt_current_jobs_passenger));
		assertEquals(string(R.string.scrd_btn_accept), text(menu, R.id.btn_current_jobs_next));
		assertEquals("assigned", passengerSees());
		// The next button is pressed for each step in turn, and the card and the passenger's
		// status are checked after every press.
		step(menu, R.id.btn_current_jobs_next, "accepted");
		step(menu, R.id.btn_current_jobs_next, "arrived & waiting");
		step(menu, R.id.btn_current_jobs_next, "started");
		// The fourth press ends the trip and starts cash collection for this tour, and the
		// passenger then has no current booking.
		click(menu, R.id.btn_current_jobs_next);
		Intent cashIntent = nextStarted(menu);
		assertEquals(CashCollectActivity.class.getName(), cashIntent.getComponent().getClassName());
		assertEquals(tourId, cashIntent.getStringExtra("tourId"));
		assertEquals("none/ended", passengerSees());
		assertTrue(shown(menu, R.id.txt_current_jobs_msg));

		CashCollectActivity cash = follow(cashIntent);
		String due = text(cash, R.id.et_actual_amount);
		// The amount due is prefilled and is at least 800.
		assertTrue(due, Integer.parseInt(due) >= 800);
		if (withChecks) {
			// Back is refused on the cash screen: it stays open and shows the toast asking to
			// collect cash.
			cash.onBackPressed();
			assertTrue(!cash.isFinishing());
			assertEquals(string(R.string.please_collect_cash_or_not_received_and_end_trip), toast());
			// An empty amount passes the confirm dialog, yet a second later no activity has been
			// started.
			type(cash, R.id.et_actual_amount, "");
			click(cash, R.id.btn_cash_collected);
			clickDialogText(waitForDialogText(string(R.string.cash_collect_msg)), string(R.string.yes));
			advance(1000);
			assertEquals(null, shadowOf(cash).getNextStartedActivity());
			// Too many digits are refused with a message; on an Arabic device the digits are Arabic-Indic.
			type(cash, R.id.et_actual_amount, due + "000000000");
			click(cash, R.id.btn_cash_collected);
			clickDialogText(waitForDialogText(string(R.string.cash_collect_msg)), string(R.string.yes));
			assertEquals(string(R.string.something_went_wrong), toast());
			assertEquals(null, shadowOf(cash).getNextStartedActivity());
			StringBuilder arabic = new StringBuilder();
			// Each ASCII digit is shifted into the Arabic-Indic block, e.g. '1' becomes U+0661 and
			// '0' becomes U+0660.
			for (char c : due.toCharArray())
				arabic.append((char) (c - '0' + '\u0660'));
			type(cash, R.id.et_actual_amount, arabic.toString());
		}
		// With the checks, the Arabic default locale is set only around the collect tap and its
		// dialog, and the saved locale is then restored.
		Locale locale = Locale.getDefault();
		if (withChecks)
			Locale.setDefault(new Locale("ar"));
		click(cash, R.id.btn_cash_collected);
		clickDialogText(waitForDialogText(string(R.string.cash_collect_msg)), string(R.string.yes));
		Locale.setDefault(locale);
		Intent invoiceIntent = nextStarted(cash);
		// Both the toast for the received cash and the invoice screen must follow the confirm.
		assertTrue(toast(), toast().contains("received for trip"));
		assertEquals(JobHistoryInvoiceActivity.class.getName(), invoiceIntent.getComponent().getClassName());

		JobHistoryInvoiceActivity invoice = follow(invoiceIntent);
		// The invoice loads from the server, so the cash status is waited for before the other
		// fields are read.
		waitFor(() -> text(invoice, R.id.txt_cash_status).equals(string(R.string.cash_received)));
		assertEquals("Ada Okafor", text(invoice, R.id.txt_driver_name));
		// The invoice's amount must contain the amount due that was collected.
		assertTrue(text(invoice, R.id.txt_driver_amount_value).contains(due));
		click(invoice, R.id.btn_rate);
		Intent rateIntent = nextStarted(invoice);
		assertEquals(RatePassengerActivity.class.getName(), rateIntent.getComponent().getClassName());
		RatePassengerActivity rate = follow(rateIntent);
		if (withChecks) {
			// With the checks, submitting without a rating shows a prompt and keeps the screen
			// open.
			click(rate, R.id.btn_submit);
			clickDialogText(waitForDialogText(string(R.string.scrd_rate_passenger_msg)), string(R.string.ok));
			assertTrue(!rate.isFinishing());
		}
		((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4);
		// A rating of 4 and a comment are set before the submit that must finish the screen with
		// RESULT_OK.
		type(rate, R.id.et_write_comment, "On time");
		click(rate, R.id.btn_submit);
		clickDialogText(waitForDialogText("Thank you for rating Ada"), string(R.string.ok));
		assertTrue(rate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		return invoice;
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void driverHomeRegistersAndTracksTheDriversPosition() throws Exception {
		DriverMenuActivity menu = driverHome();
		// The socket that carries the session cookie runs over TLS.
		Field connection = WebSocketClient.class.getDeclaredField("connection");
		connection.setAccessible(true);
		assertTrue(((org.java_websocket.client.WebSocketClient) connection.get(SocketHelper.getInstance(app).getWebSocketClient())).hasSSLSupport());
		assertTrue(content(menu) instanceof CurrentJobsFragment);
		// The driver's menu has four rows.
		assertEquals(4, ((ListView) menu.findViewById(R.id.lv_menu)).getAdapter().getCount());
		// The first started service must be the badge counter. The loop below drains the rest to
		// find the location tracker.
		assertEquals(BadgeCountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent tracker = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(LocationTracker.class.getName()))
				tracker = i;
		assertNotNull(tracker);
		// The tracker is started by hand with the captured intent so it begins listening for
		// locations.
		Robolectric.buildService(LocationTracker.class, tracker).create().startCommand(0, 1);
		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(6.4478);
		far.setLongitude(3.3960);
		// A GPS fix far from the default spot is fed to the tracker. The server must then list one
		// car near the new point and none near the old one.
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(far);
		waitFor(() -> api(passengerSession, "/cars/nearby?latitude=6.4478&longitude=3.3960&carTypeId=1", null).getAsJsonArray().size() == 1);
		assertEquals(0, api(passengerSession, "/cars/nearby?latitude=6.5996&longitude=3.3206&carTypeId=1", null).getAsJsonArray().size());
	}

	/*** The server is down when the driver's home opens its socket: the retry timer connects once it is back. */
	@Test
	public void aSocketThatCouldNotConnectRetriesUntilTheServerIsBack() throws Exception {
		Intent next = login(R.id.btn_driver, "emeka@galdalor.test", "driver1");
		// The server is stopped after login but before the menu opens its socket, so the first
		// connect fails.
		server.stop();
		home = Robolectric.buildActivity(DriverMenuActivity.class, next).setup();
		// The failure shows as a broadcast with the socket-status action. Only after it does the
		// server start again.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.galdalor.SocketStatusBroadcast".equals(i.getAction())));
		server.start();
		// The retry, not a new activity, has to register the socket.
		waitFor(() -> SocketHelper.getInstance(app).isRegistedred());
	}

	@Test
	public void bookingTakenFromOfferToRatingOnTwoTripsWhileThePassengerSeesEachStatus() throws Exception {
		// The booking is made from the passenger's app on this device, so the app's stored tour id
		// names it.
		PassengerMenuActivity passenger = home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		ConfirmBookingActivity confirm = rideNow();
		click(confirm, R.id.rb_cash);
		send(confirm);
		dialog(string(R.string._requesting));
		String first = prefs().getTourId();
		// Ada logs out on the device, the driver logs in on it and is given her booking.
		clickRow(passenger, 7);
		// The passenger logs out through Settings, and her menu is destroyed before the driver
		// logs in on the same app.
		click(passenger, R.id.txt_settings_logout);
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(passenger).getComponent().getClassName());
		controller.pause().stop().destroy();
		// An API session for the passenger is needed because passengerSees() reads her booking
		// over HTTP.
		passengerSession = sessionOf("ada@galdalor.test", "passenger1", "5");
		DriverMenuActivity menu = driverHome();
		// The first trip goes through with no checks and the second with every check. The first
		// invoice is kept to compare ids later.
		JobHistoryInvoiceActivity invoice = driveTrip(menu, first, false);
		String second = book();
		driveTrip(menu, second, true);

		// Row 1 opens job history, which must list both trips.
		clickRow(menu, 1);
		assertTrue(content(menu) instanceof JobHistoryListFragment);
		ListView jobs = (ListView) menu.findViewById(R.id.lv_job_history);
		waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 2);
		jobs.performItemClick(jobs.getAdapter().getView(1, null, jobs), 1, 1);
		Intent old = nextStarted(menu);
		assertEquals(JobHistoryInvoiceActivity.class.getName(), old.getComponent().getClassName());
		// Row 1 must open the first trip, so the history lists the newest trip first.
		assertEquals(first, old.getStringExtra("tourId"));
		JobHistoryInvoiceActivity shown = follow(old);
		// The reopened invoice must show the same trip id as the one reached at the end of the
		// first trip.
		assertEquals(text(invoice, R.id.txt_trip_id), text(shown, R.id.txt_trip_id));
	}

	@Test
	public void onlyAnOnlineDriverIsOfferedTheBooking() throws Exception {
		DriverMenuActivity menu = driverHome();
		ToggleButton duty = (ToggleButton) menu.findViewById(R.id.tbtn_current_jobs_duty);
		// The driver starts on duty, and going offline must also clear the stored duty flag.
		assertTrue(duty.isChecked());
		toggleDuty(menu, AppConstants.DRIVER_OFFLINE);
		assertTrue(!duty.isChecked() && !prefs().getDriverOnDutyStatus());
		book();
		// While he is off duty the booking stays pending, and two seconds later no job card has
		// appeared.
		assertEquals("none/pending", passengerSees());
		advance(2000);
		assertTrue(!shown(menu, R.id.ln_current_jobs_card));
		toggleDuty(menu, AppConstants.DRIVER_ONLINE);
		assertTrue(duty.isChecked() && prefs().getDriverOnDutyStatus());
		// Back on duty, a new booking is offered and reaches the assigned state.
		book();
		waitForStatus(menu, "assigned");
	}

	@Test
	public void restartedAppFetchesTheJobAndDriverCancelPassengerAbsenceAndPassengerCancelEachEndIt() throws Exception {
		// The booking exists before the driver logs in, so the menu must fetch it rather than wait
		// for an offer.
		book();
		driverHome();
		DriverMenuActivity first = home.get();
		waitForStatus(first, "assigned");
		// The cancel button is hidden until the job is accepted.
		assertTrue(!shown(first, R.id.btn_current_jobs_cancel));
		step(first, R.id.btn_current_jobs_next, "accepted");
		first.finish();
		// After finish(), the app is started again from the splash screen. The next activity it
		// starts must be a menu showing the accepted job.
		DriverMenuActivity menu = follow(nextStarted(start(SplashActivity.class, null)));
		waitForStatus(menu, "accepted");
		// A cancel by the driver clears the card to its message, and the passenger's trip ends as
		// "cancelled by driver".
		click(menu, R.id.btn_current_jobs_cancel);
		waitFor(() -> shown(menu, R.id.txt_current_jobs_msg));
		assertEquals("none/cancelled by driver", passengerSees());

		book();
		waitForStatus(menu, "assigned");
		step(menu, R.id.btn_current_jobs_next, "accepted");
		step(menu, R.id.btn_current_jobs_next, "arrived & waiting");
		// Once the driver has arrived, the unavailable button ends the trip as "passenger
		// unavailable".
		click(menu, R.id.btn_current_jobs_unavailable);
		waitFor(() -> shown(menu, R.id.txt_current_jobs_msg));
		assertEquals("none/passenger unavailable", passengerSees());

		String tourId = book();
		waitForStatus(menu, "assigned");
		step(menu, R.id.btn_current_jobs_next, "accepted");
		// The passenger cancels through the API. The driver gets a toast and the card is replaced
		// by the message.
		api(passengerSession, "/booking/cancel", "{\"tourId\":\"" + tourId + "\"}");
		waitFor(() -> string(R.string.scrd_job_cancelled_by_passenger).equals(toast()));
		assertTrue(shown(menu, R.id.txt_current_jobs_msg) && !shown(menu, R.id.ln_current_jobs_card));

		// The invoices of the passenger's cancel and absence show the fine as the total.
		clickRow(menu, 1);
		// Job history must hold all three trips before rows 0 and 1 are opened.
		ListView jobs = (ListView) menu.findViewById(R.id.lv_job_history);
		waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 3);
		// Rows 0 and 1 are the two newest trips, the passenger's cancel and absence. Each invoice
		// must show the 500 fine both as the fine and as the total.
		for (int row = 0; row < 2; row++) {
			jobs.performItemClick(jobs.getAdapter().getView(row, null, jobs), row, row);
			JobHistoryInvoiceActivity invoice = follow(nextStarted(menu));
			String fine = string(R.string.currency_name) + "500";
			waitFor(() -> text(invoice, R.id.txt_cancellation_fine_value).equals(fine));
			assertEquals(fine, text(invoice, R.id.txt_total_fare_value));
			assertTrue(invoice.findViewById(R.id.txt_cancellation_fine_value).isShown() && invoice.findViewById(R.id.txt_total_fare_value).isShown());
		}
	}

	/*** The socket's last notification, after waiting for one that shows this text. */
	private Intent notificationOpening(String text) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification[] found = new Notification[1];
		waitFor(() -> {
			// Polls the socket's notification id until its big text contains the given text,
			// keeping the match in the one-element array for use after the lambda.
			found[0] = shadowOf(manager).getNotification(SocketHelper.NOTIFICATION_ID);
			return found[0] != null && shadowOf(found[0]).getBigText().toString().contains(text);
		});
		// The intent saved in the notification's PendingIntent is what a tap on the notification
		// would open.
		Intent open = shadowOf(found[0].contentIntent).getSavedIntent();
		// A device replaces the extras of a FLAG_UPDATE_CURRENT PendingIntent, Robolectric merges them: drop the used one.
		found[0].contentIntent.cancel();
		// The notification must open the driver's menu.
		assertEquals(DriverMenuActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	@Test
	public void whilePausedOfferAndCancellationBecomeNotificationsThatOpenTheMenu() throws Exception {
		DriverMenuActivity menu = driverHome();
		// Waiting for the no-job message means the first job fetch has finished before pausing.
		waitFor(() -> shown(menu, R.id.txt_current_jobs_msg));
		home.pause();
		String tourId = book();
		Intent offer = notificationOpening(string(R.string.new_job_dialog_notification_msg));
		// While paused, the offer arrives only as a notification and no card is shown. Resuming
		// with the notification's intent then brings the job up.
		assertTrue(!shown(menu, R.id.ln_current_jobs_card));
		home.newIntent(offer).resume();
		waitForStatus(menu, "assigned");

		home.pause();
		// The passenger's cancel while the menu is paused also becomes a notification. Opening it
		// lands on job history.
		api(passengerSession, "/booking/cancel", "{\"tourId\":\"" + tourId + "\"}");
		Intent cancel = notificationOpening(string(R.string.cancel_job_dialog_notification_msg));
		home.newIntent(cancel).resume();
		idle();
		assertTrue(content(menu) instanceof JobHistoryListFragment);
	}

	@Test
	public void menuPagesGoBackToTheCurrentJobWhereBackAsksBeforeExitingAndSettingsProfileShowsTheDriver() throws Exception {
		DriverMenuActivity menu = driverHome();
		waitFor(() -> shown(menu, R.id.txt_current_jobs_msg));
		book();
		waitForStatus(menu, "assigned");
		// Rows 1 to 3 each leave the current job. Back then returns to it with the job still
		// assigned and the duty toggle still on.
		for (int row = 1; row <= 3; row++) {
			clickRow(menu, row);
			assertTrue(!(content(menu) instanceof CurrentJobsFragment));
			menu.onBackPressed();
			waitForStatus(menu, "assigned");
			assertTrue(((ToggleButton) menu.findViewById(R.id.tbtn_current_jobs_duty)).isChecked());
		}
		// Back on the current job asks before exiting, through an exit dialog.
		menu.onBackPressed();
		dialog(string(R.string.exit_msg));
		clickRow(menu, 2);
		assertTrue(content(menu) instanceof NotificationFragment);
		clickRow(menu, 3);
		assertTrue(content(menu) instanceof SettingsFragment);
		// The profile opened from Settings loads from the server, so the first name is waited for
		// before the other fields are read.
		click(menu, R.id.txt_settings_profile);
		Intent next = nextStarted(menu);
		assertEquals(DriverProfileActivity.class.getName(), next.getComponent().getClassName());
		DriverProfileActivity profile = follow(next);
		waitFor(() -> text(profile, R.id.et_firstname_driver).equals("Emeka"));
		assertEquals("Nwosu", text(profile, R.id.et_lastname_driver));
		assertEquals("emeka@galdalor.test", text(profile, R.id.et_email_profile));
		assertEquals("8021112233", text(profile, R.id.et_mobile));
		// In Arabic the ten-digit number shows whole, in the locale's digits.
		Locale locale = Locale.getDefault();
		// The locale is restored in finally so later tests do not run in Arabic.
		Locale.setDefault(new Locale("ar"));
		try {
			click(menu, R.id.txt_settings_profile);
			DriverProfileActivity arabic = follow(nextStarted(menu));
			// The mobile field, once passed through getNumberInEnglish, must equal all ten digits.
			waitFor(() -> "8021112233".equals(ApplicationController.getNumberInEnglish(text(arabic, R.id.et_mobile))));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void announcementNotificationOpensNotificationsWhoseBackGoesToTheCurrentJob() throws Exception {
		Intent next = login(R.id.btn_driver, "emeka@galdalor.test", "driver1");
		// The IS_TO_NOTIFICATION extra opens the menu on notifications. Back, after idle(), goes
		// to the current job.
		DriverMenuActivity menu = start(DriverMenuActivity.class, next.putExtra("IS_TO_NOTIFICATION", true));
		assertTrue(content(menu) instanceof NotificationFragment);
		menu.onBackPressed();
		idle();
		assertTrue(content(menu) instanceof CurrentJobsFragment);
	}
}
