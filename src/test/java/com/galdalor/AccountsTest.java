/*
 * Drives the account flows against the stub server that AppTest starts before each test. Every
 * test begins at the splash screen through openLogin, login or openSignUp, types into and clicks
 * the screens, and starts each intent the app fires by hand with follow. Results are read from the
 * toasts, dialogs and intents the app produces and from stored preferences. Server state such as
 * issued verification codes is read through server.codeFor, and stopping the server exercises the
 * offline paths. PaystackSdk.tokenIssuer is static, so the tests that set it rely on the reset
 * after each test.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.passenger.AddCardActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.utils.AppConstants;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

import co.paystack.android.PaystackSdk;
import co.paystack.android.model.Card;
import co.paystack.android.model.Token;

/*** Accounts: login of the four roles, forgot password, sign-up, legal pages, phone verification, card, session end. */
public class AccountsTest extends AppTest {

	/**
	 * The tests expect this number to show masked as xxxx xxxx xxxx 4081, and tok_4081 is the
	 * token the server accepts for it.
	 */
	private static final String CARD = "4084084084084081";

	@After
	public void resetPaystack() {
		// Left null, saving a card ends in the PaystackSdk.NOT_AVAILABLE toast; resetting it keeps
		// one test's issuer from reaching the next test.
		PaystackSdk.tokenIssuer = null;
	}

	/*** Logs in again from the app's start, as on a device whose last user logged out. */
	private Intent loginAgain(int button, String email, String password) throws Exception {
		// Clearing every stored preference drops the earlier user's session, role and details, so
		// the asserts that follow read only what this login stored.
		prefs().clearAllData();
		return login(button, email, password);
	}

	/**
	 * Compares the full class name of the intent's explicit component; an intent without a
	 * component makes getComponent() return null and this call throw.
	 */
	private void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/*** Types into the login form and presses login; the login screen is given back. */
	private LoginActivity tryLogin(LoginActivity login, String email, String password) {
		type(login, R.id.et_mail_id_login, email);
		type(login, R.id.et_password_login, password);
		click(login, R.id.btn_login);
		return login;
	}

	private SignUpActivity openSignUp() throws Exception {
		LoginActivity login = openLogin(R.id.btn_customer);
		click(login, R.id.btn_signup);
		// nextStarted waits up to 15 s for the intent sign-up fires, and follow starts that
		// screen.
		return follow(nextStarted(login));
	}

	/*** Fills the sign-up form (first, last, email, mobile, password, confirm, referral). */
	private void fill(SignUpActivity signUp, String... v) {
		// The values fill these fields in order and only the first v.length are typed, so
		// fill(signUp, "", "Musa") sets just the names; more than seven values would overrun ids.
		int[] ids = {R.id.et_firstname, R.id.et_lastname, R.id.et_email_profile, R.id.et_mobile, R.id.et_password_profile,
				R.id.et_confirm_profile, R.id.et_referral};
		for (int i = 0; i < v.length; i++)
			type(signUp, ids[i], v[i]);
	}

	/*** Signs up from the app's start and gives the screen sign-up opened. */
	private Intent signUp(String email, String referral) throws Exception {
		SignUpActivity signUp = openSignUp();
		// The verification screen is later checked to show the mobile 8012345678.
		fill(signUp, "Zainab", "Musa", email, "8012345678", "secret1", "secret1", referral);
		click(signUp, R.id.btn_signup_profile);
		return nextStarted(signUp);
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// equals is called on the expected text, so a null latest toast counts as not yet
				// shown.
				return text.equals(toast());
			}
		});
	}

	private void okDialog(String text) throws Exception {
		// waitForDialogText checks only the latest dialog, so the text must be in the dialog shown
		// last.
		Dialog dialog = waitForDialogText(text);
		clickDialogText(dialog, string(R.string.ok));
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachRoleLogsInAndOpensTheMenuOfItsRole() throws Exception {
		// The server's reply supplies the stored role, email and mobile; the session key is kept
		// to compare with the last login's.
		assertOpens(PassengerMenuActivity.class, login(R.id.btn_customer, "ada@galdalor.test", "passenger1"));
		assertEquals("passenger", prefs().getUserRole());
		assertEquals("ada@galdalor.test", prefs().getEmail());
		assertEquals("8031234567", prefs().getMobile());
		String adaSession = prefs().getSessionKey();
		// The driver's reply stores user id 3 and sets the on-duty flag.
		assertOpens(DriverMenuActivity.class, loginAgain(R.id.btn_driver, "emeka@galdalor.test", "driver1"));
		assertEquals("3", prefs().getUserId());
		assertTrue(prefs().getDriverOnDutyStatus());
		assertOpens(PassengerMenuActivity.class, loginAgain(R.id.btn_operator, "operator@galdalor.test", "operator1"));
		assertEquals("operator", prefs().getUserRole());
		assertOpens(PassengerMenuActivity.class, loginAgain(R.id.btn_business_owner, "owner@galdalor.test", "owner1"));
		assertEquals("business owner", prefs().getUserRole());
		// The last session must be non-empty and differ from the passenger's, so each login gets
		// its own session.
		assertFalse(prefs().getSessionKey().isEmpty() || prefs().getSessionKey().equals(adaSession));
	}

	@Test
	public void loginChecksTheFormAndShowsTheServersRefusal() throws Exception {
		LoginActivity login = openLogin(R.id.btn_customer);
		// The form is checked for an empty email, then an empty password, then a malformed email,
		// then a password that is too short; the four-character pass fails only on length.
		tryLogin(login, "", "passenger1");
		assertEquals(string(R.string.msg_email), toast());
		tryLogin(login, "ada@galdalor.test", "");
		assertEquals(string(R.string.msg_password), toast());
		tryLogin(login, "ada@galdalor", "passenger1");
		assertEquals(string(R.string.invalid_email), toast());
		tryLogin(login, "ada@galdalor.test", "pass");
		assertEquals(string(R.string.invalid_password_lenght), toast());
		// A wrong password, then a right one under another role's button: the server refuses both.
		tryLogin(login, "ada@galdalor.test", "passenger2");
		okDialog("Invalid email or password");
		// OK on the refusal finishes the login screen, so the next attempt opens a fresh one.
		assertTrue(login.isFinishing());
		// Without the server the login shows the network error and stays.
		LoginActivity driverLogin = openLogin(R.id.btn_driver);
		server.stop();
		tryLogin(driverLogin, "ada@galdalor.test", "passenger1");
		okDialog(AppConstants.NETWORK_ERROR);
		server.start();
		tryLogin(driverLogin, "ada@galdalor.test", "passenger1");
		waitForDialogText("Invalid email or password");
		// After a refusal the session key is an empty string, not null, and the driver's login
		// screen starts nothing.
		assertEquals("", prefs().getSessionKey());
		assertNull(shadowOf(driverLogin).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsTheEmailAndShowsTheServersAnswer() throws Exception {
		LoginActivity login = openLogin(R.id.btn_customer);
		// Each address takes a different branch below: empty, malformed, two registered addresses,
		// and one the server does not know.
		String[] emails = {"", "tunde@", "tunde@galdalor.test", "ada@galdalor.test", "nobody@galdalor.test"};
		for (String email : emails) {
			click(login, R.id.txt_forgot_password);
			Dialog dialog = latestDialog();
			((EditText) dialog.findViewById(R.id.et_forgot_password_email)).setText(email);
			dialog.findViewById(R.id.btn_forgot_password_submit).performClick();
			// Empty and malformed addresses get a toast, and the other addresses get the server's
			// answer in a dialog.
			if (email.isEmpty())
				assertEquals(string(R.string.msg_email), toast());
			else if (email.equals("tunde@"))
				assertEquals(string(R.string.invalid_email), toast());
			else if (!email.startsWith("nobody"))
				okDialog("A reset link was sent to " + email);
			else
				okDialog("No account is registered with this email");
		}
	}

	@Test
	public void signUpChecksTheFormThenCreatesAnUnverifiedPassenger() throws Exception {
		SignUpActivity signUp = openSignUp();
		Spinner codes = (Spinner) signUp.findViewById(R.id.spn_country_id);
		assertEquals(app.getResources().getStringArray(R.array.array_country_code).length, codes.getAdapter().getCount());
		// An empty first name is refused in a dialog, unlike the toasts of the login form.
		fill(signUp, "", "Musa");
		click(signUp, R.id.btn_signup_profile);
		okDialog(string(R.string.msg_first_name));
		fill(signUp, "Zainab", "Musa", "zainab@galdalor.test", "8012345678", "secret1", "secret2");
		click(signUp, R.id.btn_signup_profile);
		okDialog(string(R.string.invalid_confirm_password));
		fill(signUp, "Zainab", "Musa", "ada@galdalor.test", "8012345678", "secret1", "secret1");
		click(signUp, R.id.btn_signup_profile);
		okDialog("The email ada@galdalor.test is already registered");
		// Only the email is retyped below, so the other fields keep their earlier values; the
		// chosen code must reach the stored user data as phoneNoCode.
		codes.setSelection(1);
		String code = codes.getSelectedItem().toString();
		type(signUp, R.id.et_email_profile, "zainab@galdalor.test");
		click(signUp, R.id.btn_signup_profile);
		Intent next = nextStarted(signUp);
		assertOpens(PhoneVerificationActivity.class, next);
		// Sign-up stores the passenger role at once, and IS_PASSENGER goes to the verification
		// screen.
		assertTrue(next.getBooleanExtra("IS_PASSENGER", false));
		assertEquals("passenger", prefs().getUserRole());
		assertTrue(prefs().getUserData().contains("\"phoneNoCode\":\"" + code + "\""));
		assertNotNull(server.codeFor("zainab@galdalor.test"));
		// The new user is a passenger who must verify the phone before the menu.
		Intent again = loginAgain(R.id.btn_customer, "zainab@galdalor.test", "secret1");
		assertTrue(again.getBooleanExtra("IS_PASSENGER", false));
		PhoneVerificationActivity verify = follow(again);
		type(verify, R.id.et_verify_code, server.codeFor("zainab@galdalor.test"));
		click(verify, R.id.btn_verify);
		assertOpens(PassengerMenuActivity.class, nextStarted(verify));
	}

	@Test
	public void legalLinksOpenTheirPageFromTheServer() throws Exception {
		SignUpActivity signUp = openSignUp();
		TextView links = (TextView) signUp.findViewById(R.id.txt_privacy_terms);
		Spanned text = (Spanned) links.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		String[] headers = {string(R.string.privacy_policy), string(R.string.terms_condition)};
		String[] pages = {"<h2>Privacy Policy</h2>", "<h2>Terms and Conditions</h2>"};
		assertEquals(2, spans.length);
		for (int i = 0; i < 2; i++) {
			// The privacy link comes first in the text, the terms link last.
			boolean secondFirst = text.getSpanStart(spans[1]) < text.getSpanStart(spans[0]);
			// secondFirst is true when spans[1] starts earlier; comparing it with i == 0 picks the
			// earlier span first, e.g. starts 40 and 20 give index 1, then 0.
			spans[secondFirst == (i == 0) ? 1 : 0].onClick(links);
			final TermsOfServiceActivity page = follow(nextStarted(signUp));
			assertEquals(headers[i], ((TextView) page.findViewById(R.id.txt_header)).getText().toString());
			final WebView web = (WebView) page.findViewById(R.id.wv_terms_of_use);
			// The page's HTML is fetched from the server, so this waits until the WebView records
			// loaded data.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(web).getLastLoadData() != null;
				}
			});
			assertTrue(shadowOf(web).getLastLoadData().data.contains(pages[i]));
		}
		// Without the server the page shows the error, whose OK closes it.
		server.stop();
		spans[0].onClick(links);
		TermsOfServiceActivity page = follow(nextStarted(signUp));
		// The error text is not asserted; the dialog is matched by its OK button text.
		okDialog(string(R.string.ok));
		assertTrue(page.isFinishing());
	}

	@Test
	public void phoneVerificationRefusesAWrongCodeThenOpensTheMenu() throws Exception {
		PhoneVerificationActivity verify = follow(signUp("kemi@galdalor.test", "ADA1"));
		assertTrue(((TextView) verify.findViewById(R.id.txt_verify_phone)).getText().toString().contains("8012345678"));
		// An empty code gets a toast, not the server's refusal dialog.
		click(verify, R.id.btn_verify);
		assertEquals(string(R.string.phone_verification_enter_code), toast());
		String first = server.codeFor("kemi@galdalor.test");
		click(verify, R.id.btn_resend_code);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast() != null && toast().startsWith("A new verification code was sent");
			}
		});
		String code = server.codeFor("kemi@galdalor.test");
		// Builds a wrong code whether or not the resend changed it: if both codes are 1234 the
		// test types x1234; otherwise it types the old code.
		type(verify, R.id.et_verify_code, code.equals(first) ? "x" + first : first);
		click(verify, R.id.btn_verify);
		okDialog("Invalid verification code");
		type(verify, R.id.et_verify_code, code);
		click(verify, R.id.btn_verify);
		Intent home = nextStarted(verify);
		assertOpens(PassengerMenuActivity.class, home);
		follow(home);
		assertTrue(prefs().getUserData().contains("\"verified\":true"));
		// The referral code given at sign-up brought the new passenger its credit.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The credit shows up after the menu opens, so this polls until the stored balance
				// reads 500.
				return "500".equals(prefs().getCreditBalance());
			}
		});
		// Verified on the server too: the next login goes straight to the menu.
		assertOpens(PassengerMenuActivity.class, loginAgain(R.id.btn_customer, "kemi@galdalor.test", "secret1"));
	}

	@Test
	public void cardIsCheckedRefusedUnpaidAndOnceTokenizedGoesWithTheSignUp() throws Exception {
		SignUpActivity signUp = openSignUp();
		click(signUp, R.id.btn_add_card);
		Intent cardRequest = nextStarted(signUp);
		final AddCardActivity card = follow(cardRequest);
		// With no card number typed, the error is set on the number field; these field checks set
		// EditText errors, while the expiry check shows a toast.
		type(card, R.id.et_cvv, "123");
		((Spinner) card.findViewById(R.id.spn_year)).setSelection(1);
		click(card, R.id.btn_save);
		assertEquals(string(R.string.msg_card_number), ((EditText) card.findViewById(R.id.et_card_no)).getError().toString());
		// A number differing from CARD only in its last digit gets the same error as an empty one.
		type(card, R.id.et_card_no, "4084084084084082");
		click(card, R.id.btn_save);
		assertEquals(string(R.string.msg_card_number), ((EditText) card.findViewById(R.id.et_card_no)).getError().toString());
		type(card, R.id.et_card_no, CARD);
		type(card, R.id.et_cvv, "12");
		click(card, R.id.btn_save);
		assertEquals(string(R.string.msg_card_secret), ((EditText) card.findViewById(R.id.et_cvv)).getError().toString());
		type(card, R.id.et_cvv, "123");
		// Calendar.MONTH counts from 0, so this runs from February on, when the first year entry
		// is refused as expired.
		if (Calendar.getInstance().get(Calendar.MONTH) > 0) {
			((Spinner) card.findViewById(R.id.spn_year)).setSelection(0);
			click(card, R.id.btn_save);
			assertEquals(string(R.string.msg_card_expiry), toast());
			((Spinner) card.findViewById(R.id.spn_year)).setSelection(1);
		}
		click(card, R.id.btn_save);
		// With no issuer the save ends in the toast and the card screen stays open.
		waitForToast(PaystackSdk.NOT_AVAILABLE);
		assertFalse(card.isFinishing());
		PaystackSdk.tokenIssuer = new PaystackSdk.TokenIssuer() {
			public Token issue(Card c) {
				return new Token("tok_" + c.getLast4digits(), c.getLast4digits());
			}
		};
		click(card, R.id.btn_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.isFinishing();
			}
		});
		// receiveResult hands the card screen's result code and intent to sign-up's
		// onActivityResult.
		shadowOf(signUp).receiveResult(cardRequest, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertEquals("xxxx xxxx xxxx 4081", ((TextView) signUp.findViewById(R.id.txt_card_no)).getText().toString());
		// Six values leave the referral empty; the masked number is stored along with the new
		// account.
		fill(signUp, "Femi", "Ojo", "femi@galdalor.test", "8076543210", "secret1", "secret1");
		click(signUp, R.id.btn_signup_profile);
		assertOpens(PhoneVerificationActivity.class, nextStarted(signUp));
		assertEquals("xxxx xxxx xxxx 4081", prefs().getCreditCardNo());
	}

	@Test
	public void cardPaidByCardIsSavedOnTheServerAndStored() throws Exception {
		final PassengerMenuActivity menu = follow(login(R.id.btn_customer, "tunde@galdalor.test", "passenger2"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView source = (TextView) menu.findViewById(R.id.txt_add_source);
				return source.getText().length() > 0 && !source.getText().toString().equals(string(R.string.searching));
			}
		});
		click(menu, R.id.btn_ride_now);
		Activity confirm = follow(nextStarted(menu));
		// Paying by card with no card stored shows add_card_msg, whose OK opens the add-card
		// screen.
		click(confirm, R.id.rb_card);
		click(confirm, R.id.btn_confirm_booking);
		okDialog(string(R.string.add_card_msg));
		final AddCardActivity card = follow(nextStarted(confirm));
		type(card, R.id.et_card_no, CARD);
		type(card, R.id.et_cvv, "123");
		((Spinner) card.findViewById(R.id.spn_year)).setSelection(1);
		// The one-element array lets the issuer read a token set later; the first token is empty
		// and the server refuses it.
		final String[] token = {""};
		PaystackSdk.tokenIssuer = new PaystackSdk.TokenIssuer() {
			public Token issue(Card c) {
				return new Token(token[0], c.getLast4digits());
			}
		};
		// A card the server refuses is not stored and the screen stays.
		click(card, R.id.btn_save);
		okDialog("The card could not be saved");
		assertFalse(card.isFinishing() || prefs().getIsCardAvailable());
		token[0] = "tok_4081";
		click(card, R.id.btn_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.isFinishing();
			}
		});
		assertTrue(prefs().getIsCardAvailable());
		assertEquals("xxxx xxxx xxxx 4081", prefs().getCreditCardNo());
		// The device keeps the masked number, not the card's token.
		assertFalse(prefs().getCarDetailsData().contains("tok_4081"));
		// The server keeps it: the next login brings the card back.
		loginAgain(R.id.btn_customer, "tunde@galdalor.test", "passenger2");
		// After the preferences are cleared, the login reply restores the masked number from the
		// server.
		assertEquals("xxxx xxxx xxxx 4081", prefs().getCreditCardNo());
	}

	/*** Logs in, opens the role's menu, empties the stored session and picks another menu row. */
	private void menuSwitchWithoutSession(int button, String email, String password) throws Exception {
		Activity menu = follow(login(button, email, password));
		// Emptying the stored session key makes the next menu action find no session.
		prefs().setSessionKey("");
		ListView list = (ListView) menu.findViewById(R.id.lv_menu);
		// Picks the menu row at position 1, with id 1 and no view.
		list.performItemClick(null, 1, 1);
		// OK on the session-expired dialog clears the stored email and role and opens the login
		// chooser.
		okDialog(string(R.string.session_expired));
		assertEquals("", prefs().getEmail());
		assertEquals("", prefs().getUserRole());
		assertOpens(LoginChooserActivity.class, nextStarted(menu));
	}

	@Test
	public void menuSwitchWithoutSessionEndsItAndOpensTheChooser() throws Exception {
		// The passenger and driver menus must both end a missing session the same way.
		menuSwitchWithoutSession(R.id.btn_customer, "ada@galdalor.test", "passenger1");
		menuSwitchWithoutSession(R.id.btn_driver, "emeka@galdalor.test", "driver1");
	}
}
