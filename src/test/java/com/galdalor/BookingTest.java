/*
 * Runs the passenger and operator booking flows under Robolectric against a server reached through
 * AppTest's HTTP helper and a WebSocket. The helpers layer on each other: book() opens Ride Now
 * and can pick a destination through pickDestination, and acceptedBooking() adds a listening
 * driver socket and a driver accept on top of book(). tripStatus() and driverAction() talk to the
 * server directly with a session. The tests mix taps, dialog clicks and scheduler advances with
 * those calls, then check both the screen and the stored trip status. Results of started
 * activities reach their callers only when handed back with receiveResult.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalor.fragment.SettingsFragment;
import com.galdalor.fragment.passenger.BookingHistoryListFragment;
import com.galdalor.operator.OperatorConfirmBookingActivity;
import com.galdalor.passenger.AddCardActivity;
import com.galdalor.passenger.ConfirmBookingActivity;
import com.galdalor.passenger.CreditSelectActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import co.paystack.android.PaystackSdk;
import co.paystack.android.model.Card;
import co.paystack.android.model.Token;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*** Booking and the live trip: confirm, wait for a driver, socket pushes, cancel, rate; operator booking. */
public class BookingTest extends AppTest {

	/*** Picks the map centre, moved to the point if one is given, as destination and hands it back to the caller. */
	private void pickDestination(Activity caller, int destinationView, LatLng to) throws Exception {
		// The tap must start the map picker; nextStarted pops that intent so follow can build the
		// picker activity from it.
		click(caller, destinationView);
		Intent request = nextStarted(caller);
		// follow builds the started activity. The request intent is kept because the result is
		// later delivered against it.
		final Activity map = follow(request);
		if (to != null)
			((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map_location)).getMap()
					.moveCamera(CameraUpdateFactory.newLatLng(to));
		// The done button is only pressed after the address label stops showing the searching
		// text, so the picker has an address for the chosen centre.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String text = ((TextView) map.findViewById(R.id.txt_map_address)).getText().toString();
				return !text.equals(string(R.string.searching));
			}
		});
		click(map, R.id.btn_map_done);
		// A finishing picker shows the done tap was accepted. Its result code and intent are then
		// ready to forward.
		assertTrue(map.isFinishing());
		// Robolectric does not deliver activity results by itself, so the picker's result is
		// handed to the caller against the same request.
		shadowOf(caller).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/*** Status of the newest trip of the logged-in user, as the server keeps it. */
	private String tripStatus() throws Exception {
		// Reads the first element of the /trips array, which the tests treat as the newest trip of
		// the session's user.
		return api(prefs().getSessionKey(), "/trips", null).getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString();
	}

	/*** A WebSocket of another device registered as the user; what it hears goes into the list. */
	private void socket(final String userId, final String session, final List<String> heard) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		// The session goes in as a cookie on the handshake, so the server ties this connection to
		// that login.
		headers.put("Cookie", "session=" + session);
		WebSocketClient client = new WebSocketClient(new URI("wss://127.0.0.1:9092/websocket"), headers) {
			public void onOpen(ServerHandshake handshake) {
				// On open the socket sends a backtick-separated registration line built from the
				// user id and the session key.
				send("REG`" + userId + "``" + session);
			}

			public void onMessage(String message) {
				// Messages are only collected. Callers pass a synchronized list, because this runs
				// on the socket's thread while the test thread reads it.
				heard.add(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		// Fails the test if the connection is not open within five seconds.
		assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The helper returns only after "SRE" has been heard on this socket.
				return heard.contains("SRE");
			}
		});
	}

	/*** The driver's trip call on the passenger's current booking. */
	private void driverAction(String session, String action) throws Exception {
		// The tour id comes from the app's stored prefs, so the driver acts on whatever booking
		// the passenger screen last made.
		JsonObject reply = api(session, "/driver/trip/" + action, "{\"tourId\":\"" + prefs().getTourId() + "\"}").getAsJsonObject();
		// The reply's JSON is the failure message, so a refused action shows the server's answer.
		assertEquals(reply.toString(), "SUCCESS", reply.get("type").getAsString());
	}

	/*** Ride Now, and optionally a destination picked on the map and its estimate. */
	private ConfirmBookingActivity book(boolean withDestination) throws Exception {
		final ConfirmBookingActivity confirm = rideNow();
		if (withDestination) {
			pickDestination(confirm, R.id.txt_destination_value, null);
			// After the picker returns, the fare is fetched later. Waiting for a positive estimate
			// keeps callers from sending before it is shown.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return estimate(confirm) > 0;
				}
			});
		}
		return confirm;
	}

	/*** The estimated fare the screen shows, -1 when none. */
	private double estimate(Activity confirm) {
		// The pattern takes the first number with optional thousands commas and decimals; e.g.
		// "4,210.50" matches and becomes 4210.5 once the commas are stripped.
		Matcher m = Pattern.compile("[0-9][0-9,]*(\\.[0-9]+)?").matcher(((TextView) confirm.findViewById(R.id.txt_estimated_charges)).getText());
		return m.find() ? Double.parseDouble(m.group().replace(",", "")) : -1;
	}

	/*** Books as Ada, offered to Emeka's socket (what it hears goes into the list), and has Emeka accept; gives his session. */
	private String acceptedBooking(final List<String> driverHeard) throws Exception {
		// The driver's session is taken first, and his socket registers as user "3" before the
		// passenger books, so the offer can reach it.
		String session = sessionOf("emeka@galdalor.test", "driver1", "6");
		socket("3", session, driverHeard);
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		send(book(false));
		dialog(string(R.string._requesting));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is copied to an array before the loop so the socket thread can append
				// while it is read.
				for (String heard : driverHeard.toArray(new String[0]))
					if (heard.startsWith("NGB,") && heard.contains("\"tourId\":\"" + prefs().getTourId() + "\""))
						return true;
				return false;
			}
		});
		// The accept is sent only after the offer was heard. The passenger's on-route dialog,
		// titled with the driver's name, is then dismissed.
		driverAction(session, "accept");
		clickDialogText(dialog("Emeka Nwosu"), string(R.string.ok));
		return session;
	}

	/*** Opens Settings from the side menu while the booking page still waits for replies, then lets its timers and replies run. */
	private void openSettingsAtOnce() throws Exception {
		((ListView) menu.findViewById(R.id.lv_menu)).performItemClick(null, 7, 7);
		// Eleven seconds of scheduler time let the booking page's pending timers and replies fire
		// while Settings is in front.
		advance(11000);
		settle();
		// Settings must still be the visible content after those late replies, which could
		// otherwise replace it.
		assertTrue(menu.mContent instanceof SettingsFragment && menu.mContent.getView().isShown());
	}

	@Test
	public void settingsOpenedAtOnceAfterLoginWhileRequestingOrAfterTheDriverOnRouteDialogShowsWhileTheBookingPagesRepliesArrive() throws Exception {
		// The menu is built from the login result and set up in one step, so Settings opens before
		// the booking page's first replies arrive.
		controller = Robolectric.buildActivity(PassengerMenuActivity.class, login(R.id.btn_customer, "ada@galdalor.test", "passenger1")).setup();
		menu = controller.get();
		openSettingsAtOnce();
		click(menu, R.id.txt_settings_logout);
		// Logging out must start the login chooser.
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		// the chooser clears the task: the logged-out menu closes
		controller.pause().stop().destroy();
		// A fresh login and a sent booking put the menu back into the requesting state before
		// Settings is opened again.
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		send(book(false));
		openSettingsAtOnce();
		// the page that was requesting is gone, and with it its dialog, its status calls and its expiry
		advance(190000);
		// After the 190 s expiry window no requesting dialog remains. The trip is still "assigned"
		// on the server because nothing on the device expired it.
		assertNull(showing(string(R.string._requesting)));
		assertEquals("assigned", tripStatus());
		// Menu item 0 returns to the booking page, whose address must load before the driver's
		// accept arrives.
		menu.onMenuSelected(0);
		waitForAddress();
		driverAction(sessionOf("emeka@galdalor.test", "driver1", "6"), "accept");
		clickDialogText(dialog("Emeka Nwosu"), string(R.string.ok));
		// The third Settings open happens while the on-route dialog's follow-up replies are still
		// arriving.
		openSettingsAtOnce();
	}

	@Test
	public void bookingAcceptedAndMovedThroughItsStatesShowsEachOnThePassengersScreenAndIsRated() throws Exception {
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		send(book(true));
		dialog(string(R.string._requesting));
		String session = sessionOf("emeka@galdalor.test", "driver1", "6");
		driverAction(session, "accept");
		// The driver's accept shows a dialog titled with his name, and the car plate must appear
		// inside it.
		Dialog onRoute = dialog("Emeka Nwosu");
		assertNotNull(findText(onRoute.getWindow().getDecorView(), "LSD 123 AB"));
		boolean carShown = false;
		Marker pickup = null;
		for (Marker m : passengerMap().getMarkers()) {
			// The car is found by its exact coordinates, so the server's position for the driver
			// must be exactly these values.
			carShown |= m.getPosition().latitude == 6.5996 && m.getPosition().longitude == 3.3206;
			// The pickup is taken as any fixed marker off the car's latitude. If several match,
			// the last one wins.
			if (!m.isDraggable() && m.getPosition().latitude != 6.5996)
				pickup = m;
		}
		assertTrue(carShown);
		// a tap on the pickup opens its window: the driver's time to it
		pickup.showInfoWindow();
		// The info window shows the driver's time to the pickup, here one minute.
		assertEquals("1 min away", ((TextView) menu.findViewById(R.id.txt_info_window)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) menu.findViewById(R.id.txt_eta)).getText().toString().endsWith("away");
			}
		});
		// While a trip runs, the first menu entry reads as the current booking.
		assertEquals(string(R.string.current_booking), menu.getTitle(0));
		driverAction(session, "arrived");
		// The arrived message has a passengerName placeholder that the app fills with the
		// passenger's first name.
		clickDialogText(dialog(string(R.string.arrived_waiting_msg).replace("passengerName", "Ada")), string(R.string.ok));
		assertEquals("Silver", ((TextView) menu.findViewById(R.id.txt_car_color)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Picasso puts its own drawable in once the photo came from the server.
				return ((ImageView) menu.findViewById(R.id.img_driver)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
			}
		});
		assertEquals(string(R.string.current_booking), menu.getTitle(0));
		driverAction(session, "start");
		// No is chosen on the started dialog and yes on the ended one; after the end the first
		// menu entry turns back into booking a car.
		clickDialogText(dialog(string(R.string.passenger_trip_started_msg)), string(R.string.no));
		driverAction(session, "end");
		clickDialogText(dialog(string(R.string.passenger_trip_ended_msg)), string(R.string.yes));
		assertEquals(string(R.string.book_a_car), menu.getTitle(0));

		// Ending the trip starts the rating screen for the same tour id the app stored.
		Intent rateIntent = nextStarted(menu);
		assertEquals(prefs().getTourId(), rateIntent.getStringExtra("tourId"));
		Activity rate = follow(rateIntent);
		// Submitting before any rating is set must show the rate-driver prompt and leave the
		// screen open.
		click(rate, R.id.btn_submit);
		clickDialogText(dialog(string(R.string.rate_driver_msg)), string(R.string.ok));
		((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(4.5f);
		type(rate, R.id.et_write_comment, "Smooth ride");
		click(rate, R.id.btn_submit);
		// The thank-you message names the driver, and the screen then finishes with RESULT_OK.
		clickDialogText(dialog("Thank you for rating Emeka"), string(R.string.ok));
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		assertTrue(rate.isFinishing());
	}

	@Test
	public void promoCodeIsCheckedByTheServerAndASecondRunningBookingIsRefused() throws Exception {
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		final ConfirmBookingActivity confirm = book(true);
		// A second pick moves the map to a fixed point, so the fare is priced for a known distance
		// and duration.
		pickDestination(confirm, R.id.txt_destination_value, new LatLng(6.4418, 3.5357));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the estimate is no longer 800, so the assertion below does not read
				// a value left from before this pick.
				return estimate(confirm) != 800;
			}
		});
		// 300 + 100 + 29.287 km x 100 + (3514 s / 60) x 15 = 4207.2, up to the next 10
		assertEquals(4210, estimate(confirm), 0);
		double before = estimate(confirm);
		click(confirm, R.id.btn_apply);
		// An empty code is refused on the device with a toast, before any server call.
		assertEquals(string(R.string.please_enter_promo_code), toast());
		type(confirm, R.id.et_promo_code, "NOPE");
		click(confirm, R.id.btn_apply);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An unknown code is sent to the server, so its refusal toast arrives later and
				// has to be polled for.
				return string(R.string.invalid_promo_code).equals(toast());
			}
		});
		// The surrounding spaces and lower case are typed on purpose: the shown code must come
		// back trimmed and upper-cased.
		type(confirm, R.id.et_promo_code, " flat500 ");
		click(confirm, R.id.btn_apply);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.findViewById(R.id.rlt_promo_code).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("FLAT500", ((TextView) confirm.findViewById(R.id.txt_promo_code_value)).getText().toString());
		// The flat code takes 500 off the earlier estimate, e.g. 4210 - 500 = 3710.
		assertEquals(before - 500, estimate(confirm), 0.001);
		send(confirm);
		dialog(string(R.string._requesting));

		// A second Ride Now while the first booking is still requesting must be refused by a
		// dialog, and that screen stays open.
		ConfirmBookingActivity again = rideNow();
		click(again, R.id.btn_confirm_booking);
		clickDialogText(dialog(string(R.string.confirm_booking_msg)), string(R.string.yes));
		dialog("You already have a booking in progress");
		assertTrue(!again.isFinishing());
	}

	@Test
	public void walletUnder2000AsksToRechargeWhichReturnsToTheBookingAndCardWithoutOneAsksToAddIt() throws Exception {
		home(R.id.btn_customer, "tunde@galdalor.test", "passenger2");
		final ConfirmBookingActivity confirm = book(false);
		// This account's wallet holds under 2000, so confirming with wallet payment must offer a
		// recharge instead of booking.
		click(confirm, R.id.rb_wallet);
		click(confirm, R.id.btn_confirm_booking);
		clickDialogText(dialog(string(R.string.recharge_msg)), string(R.string.rechrage_now));
		Intent select = nextStarted(confirm);
		assertEquals(CreditSelectActivity.class.getName(), select.getComponent().getClassName());
		Activity credit = follow(select);
		((RadioButton) credit.findViewById(R.id.rb_credit_amount_3)).setChecked(true);
		// The third amount option must pass 2000 to the payment screen, as the next assertion
		// checks.
		click(credit, R.id.btn_credit_continue);
		Intent pay = nextStarted(credit);
		assertEquals(2000, pay.getIntExtra("Amount", 0));
		Activity payment = follow(pay);
		click(payment, R.id.btn_add_card);
		Intent cardRequest = nextStarted(payment);
		Activity addCard = follow(cardRequest);
		type(addCard, R.id.et_card_no, "4084084084084081");
		type(addCard, R.id.et_cvv, "408");
		Spinner year = (Spinner) addCard.findViewById(R.id.spn_year);
		// Picks the last entry of the year spinner as the card's expiry year.
		year.setSelection(year.getCount() - 1);
		// Card tokenizing is replaced by a fixed token for the save. The finally block clears the
		// static issuer so later tests do not inherit it.
		PaystackSdk.tokenIssuer = new PaystackSdk.TokenIssuer() {
			public Token issue(Card c) {
				return new Token("tok_test", "4081");
			}
		};
		try {
			click(addCard, R.id.btn_save);
			idle();
		} finally {
			PaystackSdk.tokenIssuer = null;
		}
		// The chain of results is passed back by hand, from the added card to payment, then
		// payment to credit selection, then credit selection to the booking screen.
		shadowOf(payment).receiveResult(cardRequest, shadowOf(addCard).getResultCode(), shadowOf(addCard).getResultIntent());
		click(payment, R.id.btn_paynow);
		clickDialogText(dialog("Your wallet was credited"), string(R.string.ok));
		shadowOf(credit).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(credit).getResultCode());
		shadowOf(confirm).receiveResult(select, shadowOf(credit).getResultCode(), shadowOf(credit).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The booking screen must refresh its wallet balance once the recharge result
				// comes back.
				return ((TextView) confirm.findViewById(R.id.txt_wallet_balance)).getText().toString().endsWith("2000");
			}
		});

		click(confirm, R.id.rb_card);
		click(confirm, R.id.btn_confirm_booking);
		// Card payment without a saved card asks to add one. The card screen it opens must be told
		// to save the card.
		clickDialogText(dialog(string(R.string.add_card_msg)), string(R.string.ok));
		Intent card = nextStarted(confirm);
		assertEquals(AddCardActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.getBooleanExtra("saveCard", false));

		// Switching back to wallet, which now holds 2000, lets the same screen send the booking.
		click(confirm, R.id.rb_wallet);
		send(confirm);
		dialog(string(R.string._requesting));
	}

	@Test
	public void loggingInAgainElsewhereClosesTheOlderSocketWhichClearsTheSession() throws Exception {
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		send(book(false));
		dialog(string(R.string._requesting));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every broadcast so far for one whose boolean extra is set, which shows the
				// app's socket reported its state.
				for (Intent i : shadowOf(app).getBroadcastIntents())
					if (i.getBooleanExtra("com.galdalor.SocketStatusBroadcast", false))
						return true;
				return false;
			}
		});
		// A second login of the same passenger through the API creates another session, which the
		// app does not hold.
		JsonObject other = api("", "/login", "{\"email\":\"ada@galdalor.test\",\"password\":\"passenger1\",\"roleId\":\"5\"}").getAsJsonObject();
		// Registering a socket with that new session is what must close the app's older socket.
		socket(other.get("userId").getAsString(), other.get("apiSessionKey").getAsString(), Collections.synchronizedList(new ArrayList<String>()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The app must clear its stored session key, either to null or to empty, once its
				// socket is closed.
				return prefs().getSessionKey() == null || prefs().getSessionKey().isEmpty();
			}
		});
	}

	@Test
	public void bookingNobodyAcceptsExpiresAfter190sAndOneWithNoFreeDriverIsReportedPending() throws Exception {
		home(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		send(book(false));
		dialog(string(R.string._requesting));
		// 190 s of scheduler time runs out the request's expiry. The server then marks the trip
		// "expired".
		advance(190000);
		clickDialogText(dialog(string(R.string.infra_no_car_msg)), string(R.string.ok));
		assertEquals("expired", tripStatus());

		String session = sessionOf("emeka@galdalor.test", "driver1", "6");
		// With the only driver off duty, a new booking is answered at once with the no-car dialog
		// and left "pending".
		api(session, "/driver/duty", "{\"onDuty\":false}");
		send(book(false));
		clickDialogText(dialog(string(R.string.infra_no_car_msg)), string(R.string.ok));
		assertEquals("pending", tripStatus());

		// a new request expires 190 s after it was made, not after the earlier one
		api(session, "/driver/duty", "{\"onDuty\":true}");
		// The 100 s passes before the new request. With 100 s more after it, the total is 200 s
		// from the earlier timer but only 100 s from this request, so the trip stays "assigned".
		advance(100000);
		send(book(false));
		dialog(string(R.string._requesting));
		advance(100000);
		settle();
		assertEquals("assigned", tripStatus());
	}

	@Test
	public void callDriverDialsAndCancellingAfterAcceptChargesAndTellsTheDriver() throws Exception {
		final List<String> driverHeard = Collections.synchronizedList(new ArrayList<String>());
		String session = acceptedBooking(driverHeard);
		// The call button must start an ACTION_CALL intent for the driver's number.
		click(menu, R.id.btn_call_driver);
		Intent call = nextStarted(menu);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+2348021112233", call.getDataString());

		click(menu, R.id.btn_cancel_trip);
		// After an accept, cancelling first shows a dialog stating a cancellation charge. Yes
		// leads to the trip-cancelled dialog.
		clickDialogText(dialog("cancellation charge of"), string(R.string.yes));
		dialog(string(R.string.trip_cancelled));
		assertEquals("cancelled by passenger", tripStatus());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The driver's socket must hear "CGB", and the passenger's stored credit balance
				// must read 2000 after the charge.
				return driverHeard.contains("CGB") && "2000".equals(prefs().getCreditBalance());
			}
		});
	}

	@Test
	public void driverCancellingOrFindingNoPassengerIsShown() throws Exception {
		String session = acceptedBooking(Collections.synchronizedList(new ArrayList<String>()));
		// A cancel by the driver shows a dialog, and yes moves the passenger to the booking
		// history list.
		driverAction(session, "cancel");
		clickDialogText(dialog(string(R.string.passenger_trip_cancelled_by_driver_msg)), string(R.string.yes));
		assertTrue(menu.mContent instanceof BookingHistoryListFragment);

		// The passenger rebooks from menu item 0. The driver then takes accept, arrived and
		// unavailable in turn.
		menu.onMenuSelected(0);
		waitForAddress();
		send(book(false));
		driverAction(session, "accept");
		driverAction(session, "arrived");
		driverAction(session, "unavailable");
		dialog(string(R.string.passenger_unavailable_socket_alert));
		assertEquals("passenger unavailable", tripStatus());
	}

	@Test
	public void operatorBooksForACustomerWhichTheServerStoresUnderTheOperator() throws Exception {
		home(R.id.btn_operator, "operator@galdalor.test", "operator1");
		// An operator's Ride Now opens the operator confirm screen, not the passenger one.
		final Activity confirm = rideNow();
		assertEquals(OperatorConfirmBookingActivity.class, confirm.getClass());
		pickDestination(confirm, R.id.txt_operator_destination_value, null);
		click(confirm, R.id.btn_operator_confirm);
		// Confirming without a customer name is refused with a toast.
		assertEquals(string(R.string.operator_enter_customer_name), toast());
		type(confirm, R.id.et_customer_name, "Kemi Ade");
		type(confirm, R.id.et_customer_phone, "8030000000");
		click(confirm, R.id.btn_operator_confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen finishes only after the server accepts the booking, so this is
				// polled.
				return confirm.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertTrue(!passengerMap().getMarkers().isEmpty());
		// Markers from the operator's booking show on the menu map until the confirm screen is
		// backed out, and then they are cleared.
		back(confirm);
		assertTrue(passengerMap().getMarkers().isEmpty());
		// The trip list is read with the operator's session, so the booking is stored under the
		// operator with the customer's name on it.
		JsonObject trip = api(prefs().getSessionKey(), "/trips", null).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("assigned", trip.get("status").getAsString());
		assertTrue(trip.get("passengerFirstName").getAsString().startsWith("Kemi"));
	}
}
