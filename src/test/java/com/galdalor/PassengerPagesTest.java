/*
 * Exercises each page of the passenger side menu, and the operator's bookings, against the test
 * server. Most tests first seed server data through api and sessionOf (bookings, driver actions,
 * favourites, payments), then log in through the UI with menu, open a row with open, and compare
 * list rows and dialogs with what was seeded. Waiting runs through every step. The menu helper
 * waits for the menu list and, for customers, for the first car search. The shown helper waits for
 * the page's view, then advances the clock and idles so its reply is applied, and waitForRows
 * polls the adapter count. Screens started for a result are run with follow, and their results are
 * handed back with returnResult, so card entry, top-up and profile edits pass through several
 * activities.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalor.application.ApplicationController;
import com.galdalor.fragment.passenger.BookingHistoryListFragment;
import com.galdalor.fragment.NotificationFragment;
import com.galdalor.fragment.passenger.CreditFragment;
import com.galdalor.fragment.passenger.FavouriteDriverFragment;
import com.galdalor.fragment.passenger.TransactionHistoryFragment;
import com.galdalor.fragment.SettingsFragment;
import com.galdalor.fragment.passenger.ReferFriendsFragment;
import com.galdalor.model.NotificationModel;
import com.galdalor.operator.OperatorBookingHistoryFragment;
import com.galdalor.passenger.AddCardActivity;
import com.galdalor.passenger.PassengerProfileActivity;
import com.galdalor.passenger.ShareOnSocialNetworkActivity;
import com.galdalor.passenger.BookingHistoryInvoiceActivity;
import com.galdalor.passenger.CreditPaymentActivity;
import com.galdalor.passenger.CreditSelectActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.passenger.RateTripActivity;
import com.galdalor.utils.AppConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.paystack.android.PaystackSdk;
import co.paystack.android.model.Card;
import co.paystack.android.model.Token;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/*** The passenger menu's pages (and the operator's bookings) from the app's start against the replacement server. */
public class PassengerPagesTest extends AppTest {

	/*** Books a car-type-1 trip from Oba Akran to the airport; driver1 then takes the given actions ("cash" settles an ended trip). */
	private String trip(String session, String... actions) throws Exception {
		// Every trip uses the same car type, route and payment type 1; the server's tourId is
		// returned so later calls can refer to the booking.
		String tourId = api(session, "/booking", "{\"carTypeId\":\"1\",\"sLatitude\":\"6.5990\",\"sLongitude\":\"3.3230\",\"sourceAddress\":\"Oba Akran\","
				+ "\"dLatitude\":\"6.5774\",\"dLongitude\":\"3.3210\",\"destinationAddress\":\"Airport\",\"paymentType\":1}").getAsJsonObject().get("tourId").getAsString();
		// A driver session is opened only when there are actions, so trip(session) alone leaves a
		// booking nobody has accepted.
		String driver = actions.length == 0 ? null : sessionOf("emeka@galdalor.test", "driver1", "6");
		// Actions are posted in the given order to /driver/trip/<action>; only "cash" gets a body
		// with the collected amount.
		for (String action : actions)
			api(driver, "/driver/trip/" + action, action.equals("cash") ? "{\"tourId\":\"" + tourId + "\",\"cashCollected\":5000,\"cashReceived\":true}"
					: "{\"tourId\":\"" + tourId + "\"}");
		return tourId;
	}

	/**
	 * The full sequence from acceptance to cash settlement, giving an ended and paid trip.
	 */
	private static final String[] RIDE = {"accept", "arrived", "start", "end", "cash"};

	private PassengerMenuActivity menu(String email, String password) throws Exception {
		return menu(R.id.btn_customer, email, password);
	}

	private PassengerMenuActivity menu(int button, String email, String password) throws Exception {
		// follow gives the activity for the intent that login builds for the chosen button.
		final PassengerMenuActivity menu = follow(login(button, email, password));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The menu list appears once the activity's layout is set, so rows can only be
				// tapped after this wait.
				return menu.findViewById(R.id.lv_menu) != null;
			}
		});
		// Only the customer button gets the car-search wait; operator and owner logins return as
		// soon as the menu list exists.
		if (button == R.id.btn_customer)
			// The booking page's first nearby-car search is answered before another page replaces it.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					String info = ((TextView) menu.findViewById(R.id.txt_info_window)).getText().toString();
					return info.length() > 0 && !info.equals(string(R.string.searching));
				}
			});
		return menu;
	}

	/*** Picks a row of the side menu and gives the page it shows once its call is answered. */
	private <T extends Fragment> T open(PassengerMenuActivity menu, int row, final Class<T> type) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.lv_menu);
		// A tap with a null view; for these adapters position and id are the same index.
		list.performItemClick(null, row, row);
		return shown(menu, type);
	}

	/*** The page of the given type, once the menu shows it and its call is answered. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(final PassengerMenuActivity m, final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				// The page must be of the requested type and have its view, since callers read
				// views from it at once.
				return type.isInstance(f) && f.getView() != null;
			}
		});
		// After the view exists, time is advanced and the main looper idled so the page's network
		// reply reaches its views.
		advance(1000);
		idle();
		// The cast matches the type the wait checked.
		return (T) m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private ListView list(Fragment page, int id) {
		return (ListView) page.getView().findViewById(id);
	}

	private View row(ListView list, int position) {
		// Builds a new row view from the adapter with no recycled view, so rows off screen can be
		// read and the data is current.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A missing adapter counts as not ready, and the count must match exactly, not
				// just reach the target.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/*** The next activity started for a result, after waiting for it. */
	private ShadowActivity.IntentForResult nextForResult(final Activity activity) throws Exception {
		// One-element array so the anonymous Callable can hand the found intent back.
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next entry off the queue, so the value that ends the wait is
				// kept rather than asked for again.
				found[0] = shadowOf(activity).getNextStartedActivityForResult();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/*** Hands a finished screen's result back to the one that started it. */
	private void returnResult(Activity child, Activity parent, Intent started) {
		// The child must already be finishing, which shows it set its result before the hand-back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Lets the parent run whatever its onActivityResult started.
		idle();
	}

	/*** Fills the card screen the parent started and, with the payment stand-in made to pay, hands the card back. */
	private void addCard(Activity parent, boolean unpaidFirst, final String token) throws Exception {
		ShadowActivity.IntentForResult card = nextForResult(parent);
		AddCardActivity addCard = follow(card.intent);
		type(addCard, R.id.et_card_no, "4084084084084081");
		type(addCard, R.id.et_cvv, "408");
		((Spinner) addCard.findViewById(R.id.spn_month)).setSelection(11);
		Spinner year = (Spinner) addCard.findViewById(R.id.spn_year);
		year.setSelection(year.getCount() - 1);
		// With no token issuer set, saving is refused with the SDK's NOT_AVAILABLE message and the
		// card screen stays open.
		if (unpaidFirst) {
			click(addCard, R.id.btn_save);
			idle();
			assertEquals(PaystackSdk.NOT_AVAILABLE, toast());
			assertFalse(addCard.isFinishing());
		}
		// The issuer returns a token built from the given string and "4081"; an empty string gives
		// a token the server refuses, as the profile test uses.
		PaystackSdk.tokenIssuer = new PaystackSdk.TokenIssuer() {
			public Token issue(Card c) {
				return new Token(token, "4081");
			}
		};
		try {
			click(addCard, R.id.btn_save);
			idle();
		} finally {
			// Reset in finally so a failing save cannot leave the issuer set for later tests,
			// since it is a static field.
			PaystackSdk.tokenIssuer = null;
		}
		returnResult(addCard, parent, card.intent);
	}

	@Test
	public void bookingHistoryListsTripsNewestFirstAndARowOpensItsInvoiceWithFavouriteAndRate() throws Exception {
		String ada = sessionOf("ada@galdalor.test", "passenger1", "5");
		// Four trips are seeded: one ended and settled, one cancelled after acceptance, one the
		// driver marks unavailable after arriving, and one expired before any driver took it.
		String ended = trip(ada, RIDE);
		String cancelled = trip(ada, "accept");
		api(ada, "/booking/cancel", "{\"tourId\":\"" + cancelled + "\"}");
		trip(ada, "accept", "arrived", "unavailable");
		api(ada, "/booking/expire", "{\"tourId\":\"" + trip(ada) + "\"}");
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		ListView list = list(open(menu, 1, BookingHistoryListFragment.class), R.id.lv_booking_history);
		// The list shows newest first: row 0 expired, row 1 unavailable, row 2 cancelled, row 3
		// ended.
		waitForRows(list, 4);
		assertEquals("expired", text(row(list, 0), R.id.txt_booking_status));
		assertEquals("cancelled by passenger", text(row(list, 2), R.id.txt_booking_status));
		assertEquals("Oba Akran" + string(R.string.booking_history_route_arrow) + "Airport", text(row(list, 3), R.id.txt_booking_route));
		// An expired trip only shows a toast and opens no screen.
		list.performItemClick(null, 0, 0);
		assertEquals(AppConstants.TRIP_EXPIRED, toast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A missed or cancelled trip's invoice shows the fine the server set (the car type's cancellation charge) and the total fare.
		final int[][] cancels = {{1, R.string.charges_dueto_absence}, {2, R.string.you_cancelled_trip_msg}};
		for (final int[] cancel : cancels) {
			list.performItemClick(null, cancel[0], cancel[0]);
			// Each tap starts the invoice screen, which is run and read from its decor view.
			final View missed = follow(nextStarted(menu)).getWindow().getDecorView();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(missed, R.id.txt_trip_stats).equals(string(cancel[1]));
				}
			});
			assertEquals(string(R.string.currency_name) + "500", text(missed, R.id.txt_cancellation_fine_value));
			assertEquals(string(R.string.currency_name) + "800", text(missed, R.id.txt_total_fare_value));
			assertTrue(missed.findViewById(R.id.txt_cancellation_fine_value).isShown() && missed.findViewById(R.id.txt_total_fare_value).isShown());
		}

		list.performItemClick(null, 3, 3);
		Intent open = nextStarted(menu);
		// The ended trip's row passes its tourId and the destination latitude to the invoice.
		assertEquals(ended, open.getStringExtra("tourId"));
		assertEquals(6.5774, open.getDoubleExtra("D_LAT", 0), 1e-9);
		final BookingHistoryInvoiceActivity invoice = follow(open);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(invoice.getWindow().getDecorView(), R.id.txt_driver_name).equals("Emeka Nwosu");
			}
		});
		// The expected total is read from the server's invoice and formatted with the app's own
		// number formatter, so both sides format the same way.
		double total = api(prefs().getSessionKey(), "/trip/invoice?tourId=" + ended, null).getAsJsonObject().get("total").getAsDouble();
		assertEquals(string(R.string.currency_name) + ApplicationController.getNumberFormatter().format(total), text(invoice.getWindow().getDecorView(), R.id.txt_total_fare_value));
		// Marking the driver as favourite turns the label into "unfavourite", and the server then
		// lists exactly one favourite.
		click(invoice, R.id.txt_fav_driver);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(invoice.getWindow().getDecorView(), R.id.txt_fav_driver).equals(string(R.string.make_driver_unfav));
			}
		});
		assertEquals(1, api(prefs().getSessionKey(), "/favourites", null).getAsJsonArray().size());
		// Rate opens RateTripActivity with the same tourId.
		click(invoice, R.id.btn_rate);
		Intent rate = nextStarted(invoice);
		assertEquals(RateTripActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(ended, rate.getStringExtra("tourId"));
	}

	@Test
	public void favouriteDriversListsTheMarkedDriversAndUnmarksOne() throws Exception {
		String ada = sessionOf("ada@galdalor.test", "passenger1", "5");
		// Drivers 3 and 4 are marked in that order, and the list shows them in that order.
		api(ada, "/favourite/mark", "{\"driverId\":\"3\"}");
		api(ada, "/favourite/mark", "{\"driverId\":\"4\"}");
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		Fragment page = open(menu, 4, FavouriteDriverFragment.class);
		ListView list = list(page, R.id.lv_favourite_driver);
		waitForRows(list, 2);
		assertEquals("Emeka Nwosu", text(row(list, 0), R.id.txt_favourite_driver_name));
		assertEquals(string(R.string.cartype_2), text(row(list, 1), R.id.txt_favourite_driver_car_type));
		// The unmark button is taken from a newly built row view, and the click leaves only driver
		// 4 on the server and in the list.
		row(list, 0).findViewById(R.id.btn_favourite_driver_unmark).performClick();
		waitForRows(list, 1);
		assertEquals("Bisi Adeyemi", text(row(list, 0), R.id.txt_favourite_driver_name));
		assertEquals("4", api(prefs().getSessionKey(), "/favourites", null).getAsJsonArray().get(0).getAsJsonObject().get("driverId").getAsString());
	}

	@Test
	public void pagesWithNothingToListShowTheirEmptyText() throws Exception {
		// This passenger has no trips, payments, favourites or notifications, so each page shows
		// its empty message.
		PassengerMenuActivity menu = menu("tunde@galdalor.test", "passenger2");
		// Each pair holds the menu row and the expected empty text, and types holds the page class
		// at the same index.
		int[][] pages = {{1, R.string.booking_history_empty}, {3, R.string.data_unavailable}, {4, R.string.favourite_driver_empty}, {6, R.string.notification_list_empty}};
		Class<?>[] types = {BookingHistoryListFragment.class, TransactionHistoryFragment.class, FavouriteDriverFragment.class, NotificationFragment.class};
		for (int i = 0; i < pages.length; i++) {
			// asSubclass turns Class<?> into a Fragment class so the generic open helper accepts
			// it.
			final TextView message = (TextView) open(menu, pages[i][0], types[i].asSubclass(Fragment.class)).getView().findViewById(R.id.txt_msg);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return message.getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(string(pages[i][1]), message.getText().toString());
		}
	}

	@Test
	public void creditsShowTheBalanceAndAPaidTopUpOpensTransactions() throws Exception {
		final PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		final TextView balance = (TextView) open(menu, 2, CreditFragment.class).getView().findViewById(R.id.txt_credit_balance);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return balance.getText().toString().equals(string(R.string.currency_name) + "2500");
			}
		});
		click(menu, R.id.btn_recharge);
		ShadowActivity.IntentForResult select = nextForResult(menu);
		CreditSelectActivity selectActivity = follow(select.intent);
		click(selectActivity, R.id.btn_credit_continue);
		// Continuing with no amount chosen is refused with a toast.
		assertEquals(string(R.string.credit_select_amount_msg), toast());
		((RadioButton) selectActivity.findViewById(R.id.rb_credit_amount_2)).setChecked(true);
		click(selectActivity, R.id.btn_credit_continue);
		ShadowActivity.IntentForResult pay = nextForResult(selectActivity);
		// The second amount option passes 1000 to the payment screen.
		assertEquals(1000, pay.intent.getIntExtra("Amount", 0));
		CreditPaymentActivity payment = follow(pay.intent);

		click(payment, R.id.btn_paynow);
		// Paying with no stored card first asks to add one.
		clickDialogText(waitForDialogText(string(R.string.add_card_msg)), string(R.string.ok));
		// The card screen is first saved with no issuer, which is refused, then saved with a
		// working token.
		addCard(payment, true, "tok_test");
		click(payment, R.id.btn_paynow);
		// Matched by text, since the confirmation includes the new balance.
		Dialog paid = waitForDialogText("New balance");
		clickDialogText(paid, string(R.string.ok));
		// Results travel back one screen at a time: payment to the amount choice, then that choice
		// to the menu.
		returnResult(payment, selectActivity, pay.intent);
		returnResult(selectActivity, menu, select.intent);
		// After a top-up, the menu's content frame holds the transactions page.
		ListView list = list(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame), R.id.lv_transaction_history);
		waitForRows(list, 1);
		// The server balance is the starting 2500 plus the 1000 top-up.
		assertEquals(3500, api(prefs().getSessionKey(), "/credit", null).getAsJsonObject().get("credit").getAsDouble(), 0.001);
	}

	@Test
	public void transactionsListTopUpsNewestFirstAndLoadTheNextPageAtTheEnd() throws Exception {
		String ada = sessionOf("ada@galdalor.test", "passenger1", "5");
		// Eleven top-ups of 100 to 1100, so the newest, 1100, is on top.
		for (int i = 1; i <= 11; i++)
			api(ada, "/payment", "{\"token\":\"tok\",\"amount\":\"" + (100 * i) + "\",\"cardNumber\":\"xxxx xxxx xxxx 4081\"}");
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		ListView list = list(open(menu, 3, TransactionHistoryFragment.class), R.id.lv_transaction_history);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds at least ten rows; the eleventh arrives with the next page.
				return list.getAdapter() != null && list.getAdapter().getCount() >= 10;
			}
		});
		assertEquals("Top up", text(row(list, 0), R.id.txt_transaction_type));
		assertTrue(text(row(list, 0), R.id.txt_transaction_amount).equals(string(R.string.currency_name) + "1100.00"));
		// Selecting the tenth row reaches the end of the list, which loads the next page up to 11
		// rows.
		list.setSelection(9);
		waitForRows(list, 11);
		assertTrue(text(row(list, 10), R.id.txt_transaction_amount).equals(string(R.string.currency_name) + "100.00"));
		// A payment update reloads from the first page: the new top-up on top and no row twice.
		api(prefs().getSessionKey(), "/payment", "{\"token\":\"tok\",\"amount\":\"1200\",\"cardNumber\":\"xxxx xxxx xxxx 4081\"}");
		// The broadcast the app sends after a payment makes the page reload.
		app.sendBroadcast(new Intent(AppConstants.PAYMENT_UPDATE));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(list, 0), R.id.txt_transaction_amount).equals(string(R.string.currency_name) + "1200.00");
			}
		});
		// After the reload only the first page of ten rows is shown, although twelve top-ups now
		// exist.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void referFriendsShowsTheCodeAndBenefitsAndSharesTheSignUpLink() throws Exception {
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		// As on a first start whose booking page has no credit reply yet: no credit details are cached.
		prefs().setCreditDetailsData("");
		// With no cached details, the page gets the code and benefit text from the server.
		final View page = open(menu, 5, ReferFriendsFragment.class).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.txt_refer_code).equals("ADA1");
			}
		});
		assertEquals("Invite your friends! You get \u20a6500 and your friend gets \u20a6500.", text(page, R.id.txt_refer_string));
		page.findViewById(R.id.btn_refer_now).performClick();
		Intent share = nextStarted(menu);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the sign-up link carrying the referral code as a query parameter.
		assertEquals("https://127.0.0.1:8085/galdalor/signup.do?referralCode=ADA1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void notificationsListTheTripEventsKeepThemAndResetTheMenuCount() throws Exception {
		String ada = sessionOf("ada@galdalor.test", "passenger1", "5");
		trip(ada, RIDE);
		// A settled trip leaves more than one unread notification, read from the server before
		// login.
		final int unread = api(ada, "/notifications/count", null).getAsJsonObject().get("count").getAsInt();
		assertTrue(unread > 1);
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		final ListView items = (ListView) menu.findViewById(R.id.lv_menu);
		// The badge broadcast sets the count on the notifications row, row 6.
		app.sendBroadcast(new Intent(AppConstants.BADGE_COUNT_BROADCAST).putExtra(AppConstants.BADGE_COUNT, unread));
		idle();
		assertEquals("" + unread, text(row(items, 6), R.id.txt_menu_count));
		ListView list = list(open(menu, 6, NotificationFragment.class), R.id.lv_notification);
		waitForRows(list, unread);
		// Opening the page hides the row's count and, as checked below, sets the server's unread
		// count to 0.
		assertEquals(View.GONE, row(items, 6).findViewById(R.id.txt_menu_count).getVisibility());
		assertTrue(text(row(list, 0), R.id.txt_notification_message).length() > 0);
		// Times read "Just Now" or a number followed by a unit.
		assertTrue(text(row(list, 0), R.id.txt_notification_time).matches("Just Now|\\d+ .*"));
		// The notifications read from the server are also kept in NotificationModel.
		assertEquals(unread, NotificationModel.getNotifications().size());
		assertEquals(0, api(prefs().getSessionKey(), "/notifications/count", null).getAsJsonObject().get("count").getAsInt());
	}

	@Test
	public void notificationTapOpensNotificationsAndARestartAfterTheSessionEndedAsksToLogInAgain() throws Exception {
		// The extra makes the menu open on the notifications page instead of the booking page.
		Intent start = login(R.id.btn_customer, "ada@galdalor.test", "passenger1").putExtra(AppConstants.IS_TO_NOTIFICATION, true);
		controller = Robolectric.buildActivity(PassengerMenuActivity.class, start).setup();
		shown(controller.get(), NotificationFragment.class);
		open(controller.get(), 4, FavouriteDriverFragment.class);
		// A new intent with the same extra returns from favourites to notifications.
		controller.newIntent(new Intent(app, PassengerMenuActivity.class).putExtra(AppConstants.IS_TO_NOTIFICATION, true));
		shown(controller.get(), NotificationFragment.class);
		// The server ended the session, which clears the stored user, and the screen is then re-created.
		prefs().clearAllData();
		// After preferences are cleared, the re-created screen has no session, and choosing a row
		// reports it as expired.
		controller.recreate();
		ListView items = (ListView) controller.get().findViewById(R.id.lv_menu);
		items.performItemClick(null, 1, 1);
		waitForDialogText(string(R.string.session_expired));
	}

	@Test
	public void aNotificationOverAYearOldShowsItsAgeInMonths() throws Exception {
		// The business-owner menu has notifications at row 3, and its one item is over a year old.
		PassengerMenuActivity menu = menu(R.id.btn_business_owner, "owner@galdalor.test", "owner1");
		ListView list = list(open(menu, 3, NotificationFragment.class), R.id.lv_notification);
		waitForRows(list, 1);
		assertTrue(text(row(list, 0), R.id.txt_notification_time).matches("\\d+ " + string(R.string.unit_month)));
	}

	@Test
	public void settingsOpenPagesAndLogOut() throws Exception {
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		View page = open(menu, 7, SettingsFragment.class).getView();
		// Each settings row opens TermsOfServiceActivity with the screen name at the same index.
		int[] rows = {R.id.txt_settings_about_us, R.id.txt_settings_privacy_policy, R.id.txt_settings_terms};
		String[] names = {"About Us", "Privacy Policy", "Terms and Condition"};
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			Intent terms = nextStarted(menu);
			assertEquals(TermsOfServiceActivity.class.getName(), terms.getComponent().getClassName());
			assertEquals(names[i], terms.getStringExtra("screenName"));
		}
		// The passenger's settings page has no Notifications entry.
		assertNull(findText(page, "Notifications"));
		page.findViewById(R.id.txt_settings_profile).performClick();
		assertEquals(PassengerProfileActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		page.findViewById(R.id.txt_settings_logout).performClick();
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		// Logout opens the login chooser and leaves an empty session key.
		assertEquals("", prefs().getSessionKey());
	}

	@Test
	public void profileChecksTheNameUpdatesTheUserAndLogsOutOnANewPhone() throws Exception {
		// A card is stored on the server before login, so the user data kept on the phone starts
		// with it.
		api(sessionOf("ada@galdalor.test", "passenger1", "5"), "/card", "{\"cardNumber\":\"xxxx xxxx xxxx 1111\",\"token\":\"tok_old\"}");
		PassengerMenuActivity menu = menu("ada@galdalor.test", "passenger1");
		open(menu, 7, SettingsFragment.class).getView().findViewById(R.id.txt_settings_profile).performClick();
		PassengerProfileActivity profile = follow(nextStarted(menu));
		assertEquals("Ada Okafor", text(profile.getWindow().getDecorView(), R.id.txt_passenger_name));
		click(profile, R.id.btn_edit_profile);
		// An empty first name is refused with its dialog before any request.
		type(profile, R.id.et_firstname, "");
		click(profile, R.id.btn_edit_profile);
		clickDialogText(waitForDialogText(string(R.string.msg_first_name)), string(R.string.ok));
		type(profile, R.id.et_firstname, "Adaeze");
		click(profile, R.id.btn_edit_profile);
		// After a valid name the server holds the new first name, and the screen shows the full
		// name.
		clickDialogText(waitForDialogText("Your profile was updated."), string(R.string.ok));
		String session = prefs().getSessionKey();
		assertEquals("Adaeze", api(session, "/user", null).getAsJsonObject().get("firstName").getAsString());
		assertEquals("Adaeze Okafor", text(profile.getWindow().getDecorView(), R.id.txt_passenger_name));
		// Without a new card the stored user keeps its card.
		assertTrue(prefs().getUserData().contains("xxxx xxxx xxxx 1111"));

		// A card the server refuses is neither stored nor followed by the profile update.
		click(profile, R.id.btn_edit_profile);
		click(profile, R.id.btn_change_card);
		// The empty token is refused by the server when the profile is saved, and the old card
		// number stays stored.
		addCard(profile, false, "");
		click(profile, R.id.btn_edit_profile);
		clickDialogText(waitForDialogText("The card could not be saved"), string(R.string.ok));
		assertEquals("xxxx xxxx xxxx 1111", prefs().getCreditCardNo());
		click(profile, R.id.btn_change_card);
		addCard(profile, false, "tok_test");
		// Changing the mobile number asks for re-verification, then logs out.
		type(profile, R.id.et_mobile, "8031234500");
		click(profile, R.id.btn_edit_profile);
		Dialog reverify = waitForDialogText(string(R.string.reverify_mobileno));
		// The masked number is stored; the card is not written over the booked car's details.
		assertEquals("xxxx xxxx xxxx 4081", prefs().getCreditCardNo());
		assertFalse(prefs().getCarDetailsData().contains("tok_test"));
		clickDialogText(reverify, string(R.string.ok));
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		assertEquals("", prefs().getSessionKey());
		// The old session key is used because logout cleared the stored one.
		JsonObject user = api(session, "/user", null).getAsJsonObject();
		// The server marks the user unverified and stores the new card's token.
		assertFalse(user.get("verified").getAsBoolean());
		assertEquals("tok_test", user.getAsJsonObject("creditCardDetails").get("token").getAsString());
	}

	@Test
	public void operatorBookingsListTheBookingsMadeWithTheirCustomer() throws Exception {
		String operator = sessionOf("operator@galdalor.test", "operator1", "4");
		// An expired booking and an accepted one are seeded for the operator; the list shows the
		// accepted one first.
		api(operator, "/booking/expire", "{\"tourId\":\"" + trip(operator) + "\"}");
		trip(operator, "accept");
		PassengerMenuActivity menu = menu(R.id.btn_operator, "operator@galdalor.test", "operator1");
		ListView list = list(open(menu, 1, OperatorBookingHistoryFragment.class), R.id.lv_booking_history);
		waitForRows(list, 2);
		assertEquals("accepted", text(row(list, 0), R.id.txt_booking_status));
		assertEquals("expired", text(row(list, 1), R.id.txt_booking_status));
		// The customer column is the name, two spaces, then the phone number.
		assertEquals("Chidi Eze  +2348037778899", text(row(list, 0), R.id.txt_booking_customer));
	}

	@Test
	public void shareOpensTheStoreWithoutTheAppsAndHandsTheTextToThemWhenInstalled() throws Exception {
		ShareOnSocialNetworkActivity share = start(ShareOnSocialNetworkActivity.class, new Intent(app, ShareOnSocialNetworkActivity.class));
		click(share, R.id.btn_share_on_fb);
		// With neither app installed, each button opens the store page for that app.
		assertEquals("market://details?id=com.facebook.katana", nextStarted(share).getDataString());
		click(share, R.id.btn_share_on_twitter);
		assertEquals("market://details?id=com.twitter.android", nextStarted(share).getDataString());

		// Registers an activity with a text/plain ACTION_SEND filter in each package, so the share
		// intents resolve as installed apps.
		for (String pkg : new String[] {"com.facebook.katana", "com.twitter.android"}) {
			ComponentName component = new ComponentName(pkg, pkg + ".Share");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
		share = start(ShareOnSocialNetworkActivity.class, new Intent(app, ShareOnSocialNetworkActivity.class).putExtra(Intent.EXTRA_TEXT, "Ride with Galdalor"));
		click(share, R.id.btn_share_on_fb);
		Intent fb = nextStarted(share);
		// Once the apps are present, the share goes straight to the app's package with the
		// activity's EXTRA_TEXT.
		assertEquals("com.facebook.katana", fb.getPackage());
		assertEquals("Ride with Galdalor", fb.getStringExtra(Intent.EXTRA_TEXT));
		click(share, R.id.btn_share_on_twitter);
		Intent twitter = nextStarted(share);
		assertEquals(Intent.ACTION_SEND, twitter.getAction());
		assertEquals("com.twitter.android", twitter.getPackage());
	}
}
