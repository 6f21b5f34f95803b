package com.galdalor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.adapter.CountryCodeAdapter;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.AddCardActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.BundleConstants;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.Logger;
import com.galdalor.utils.NetworkUtils;
import com.galdalor.utils.ValidationRule;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Sign-up screen. It collects the form and an optional card, sends the sign-up request, stores the
 * returned user in preferences, then opens phone verification or the passenger menu.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SignUpActivity extends AbstractFragmentActivity implements AppConstants {

	/** The activity. */
	private Activity activity;

	/** The btn sign up. */
	private Button btnSignUp;

	/** The spn country id. */
	private Spinner spnCountryId;

	/** The et first name. */
	private EditText etFirstName;

	/** The et last name. */
	private EditText etLastName;

	/** The et email. */
	private EditText etEmail;

	/** The et mobile. */
	private EditText etMobile;

	/** The et password. */
	private EditText etPassword;

	/** The et confirm password. */
	private EditText etConfirmPassword;

	/** The et referral code. */
	private EditText etReferralCode;

	/** The img icon confirm password. */
	private ImageView imgIconConfirmPassword;

	/** The firstName. */
	private String firstName;

	/** The lastName. */
	private String lastName;

	/** The email. */
	private String email;

	/** The mobile. */
	private String mobile;

	/** The password. */
	private String password;

	/** The country code. */
	private String countryCode;

	/** The updated phone number. */
	private String phoneNumber;

	/** The api call async task. */
	private ApiCallAsyncTask apiCallAsyncTask;

	/** The user model. */
	private UserModel userModel;

	/** The session key. */
	private String sessionKey;

	/** The user role. */
	private String userRole;

	/** The user id. */
	private String userId;

	/** The progress dialog. */
	private ProgressDialog progressDialog;

	/** The NumberFormatter. */
	private NumberFormat formatter;

	/** The resultDisplayStr. */
	private String resultDisplayStr = "";

	/** The tipValue. */
	private String tipValue;

	/** The creditCardNo. */
	private String creditCardNo;

	/** The notification sent. */
	private String notificationSent;

	/** The card details model. */
	private CardDetailsModel cardDetailsModel;

	/** The btn add card. */
	private Button btnAddCard;

	/** The btn change card. */
	private Button btnChangeCard;

	/** The rlt layout card details. */
	private RelativeLayout rltLayoutCardDetails;

	/** The txt card number. */
	private TextView txtCardNumber;

	/** The card number. */
	private String cardNumber;

	/** The card cvv. */
	private String cardCVV;

	/** The card expiration date. */
	private String cardExpirationDate;

	/** The txt privacy terms. */
	private TextView txtPrivacyTerms;

	/** The spannable string for privacy policy. */
	private String spannableFirstString;

	/** The spannable string for privacy policy second string. */
	private String spannableSecondString;

	/** The spannable complete string. */
	private String spannableCompleteString;

	/** The spannable string for terms and condition. */
	private String spannableThirdString;

	/** The spannable string for terms and condition fourth string. */
	private String spannableForthString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, which looks up every view with findViewById.
		setContentView(R.layout.activity_signup);
		formatter = ApplicationController.getNumberFormatter();
		initUI();

		setStatusBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initUI() {
		super.initUI();
		// activity must be set before the spannable builder and the spinner setup below, since
		// both use it.
		activity = this;
		txtHeader.setText(activity.getResources().getString(R.string.registration));
		ibtnRight.setVisibility(View.INVISIBLE);
		txtPrivacyTerms = (TextView) findViewById(R.id.txt_privacy_terms);
		spannableStringBuilderForPrivacyTerms();
		btnSignUp = (Button) findViewById(R.id.btn_signup_profile);
		etReferralCode = (EditText) findViewById(R.id.et_referral);
		spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
		etFirstName = (EditText) findViewById(R.id.et_firstname);
		etLastName = (EditText) findViewById(R.id.et_lastname);
		etEmail = (EditText) findViewById(R.id.et_email_profile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etPassword = (EditText) findViewById(R.id.et_password_profile);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_profile);
		btnAddCard = (Button) findViewById(R.id.btn_add_card);
		imgIconConfirmPassword = (ImageView) findViewById(R.id.img_icon_confirm_profile);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_layout_cardetails);
		txtNotificationCount.setVisibility(View.INVISIBLE);
		rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_added_card);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		txtCardNumber = (TextView) findViewById(R.id.txt_card_no);
		// The card summary stays hidden until a card comes back from AddCardActivity.
		rltLayoutCardDetails.setVisibility(View.GONE);
		setTypeFace();
		setListeners();
		setCountryCodeToSpinner();
	}

	/**
	 * Sets the listeners at runtime.
	 */
	private void setListeners() {
		btnSignUp.setOnClickListener(new SignUpOnClickListener());
		etConfirmPassword.addTextChangedListener(new ConfirmPasswordTextWatcher());
		etPassword.addTextChangedListener(new PasswordTextWatcher());
		btnAddCard.setOnClickListener(new addCardListener());
		btnChangeCard.setOnClickListener(new changeCardListener());
	}

	/**
	 * Handles the result of phone number entry and of adding a card.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled result leaves the mobile field and the card
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Missing data or a missing PHONE_NUMBER extra clears the mobile field to empty rather
			// than keeping the old value.
			case CUSTOM_KEYBOARD_NUMBER_INPUT:
				etMobile.setText((data != null && data.getStringExtra(BundleConstants.PHONE_NUMBER) != null) ? data.getStringExtra(BundleConstants.PHONE_NUMBER) : "");
				break;
			// ADD_CARD_RESULT is the request code used by both addCardListener and
			// changeCardListener. The card comes back as JSON under "cardDetailsJson".
			case ADD_CARD_RESULT:
				if (data != null && data.hasExtra("cardDetailsJson")) {
					String cardJson = data.getStringExtra("cardDetailsJson");
					cardDetailsModel = new Gson().fromJson(cardJson, CardDetailsModel.class);
					txtCardNumber.setText(cardDetailsModel.getCardNumber());
					// Once a card is present, the card summary replaces the add button.
					rltLayoutCardDetails.setVisibility(View.VISIBLE);
					btnAddCard.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sets the type face.
	 */
	private void setTypeFace() {
		// The confirm password and referral fields are not listed, so they keep their default
		// typeface.
		Typeface varelaRoundRegular = createTypeFace(FONT_TYPE_VARELA_ROUND);
		etFirstName.setTypeface(varelaRoundRegular);
		etLastName.setTypeface(varelaRoundRegular);
		etEmail.setTypeface(varelaRoundRegular);
		etMobile.setTypeface(varelaRoundRegular);
		etPassword.setTypeface(varelaRoundRegular);
		txtPrivacyTerms.setTypeface(varelaRoundRegular);
		btnSignUp.setTypeface(createTypeFace(FONT_TYPE_VARELA_ROUND));
	}

	/**
	 * Make spannable string builder form the String resources separately for
	 * Privacy Polilcy and Terms and conditions And set Click listeners to on
	 * them.
	 */
	private void spannableStringBuilderForPrivacyTerms() {
		// The trailing " \n" puts the two links on their own line below the lead-in text.
		spannableFirstString = activity.getResources().getString(
				R.string.sign_up_screen_privacy_policy)
				+ " \n";
		spannableSecondString = activity.getResources().getString(R.string.privacy_policy);
		spannableThirdString = " " + activity.getResources().getString(R.string.and) + " ";
		spannableForthString = activity.getResources().getString(R.string.terms_condition);
		spannableCompleteString = spannableFirstString + spannableSecondString
				+ spannableThirdString + spannableForthString;
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spannableCompleteString);
		// The privacy link runs from the start of the privacy text to the start of " and ".
		// indexOf returns the first match, so these ranges hold only while each piece first occurs
		// at its own place in the complete string.
		stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
				spannableCompleteString.indexOf(spannableSecondString),
				spannableCompleteString.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.color_blue_positive_btn)),
				spannableCompleteString.indexOf(spannableSecondString),
				spannableCompleteString.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// The terms text is the last piece, so its spans run to the end of the string.
		stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		stringBuilder.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.color_blue_positive_btn)),
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ClickableSpan privacyClickableSpan = new TermsAndPrivacyClickableSpan(true);
		stringBuilder.setSpan(privacyClickableSpan,
				spannableCompleteString.indexOf(spannableSecondString),
				spannableCompleteString.indexOf(spannableThirdString),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ClickableSpan termsClickableSpan = new TermsAndPrivacyClickableSpan(false);
		stringBuilder.setSpan(termsClickableSpan,
				spannableCompleteString.indexOf(spannableForthString),
				spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		txtPrivacyTerms.setText(stringBuilder);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
		// the links would not respond.
		txtPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Go to the link passed in parameter.
	 * 
	 * @param url
	 *            the url to be opened.
	 */
	private void goToUrl(String url) {
		// startActivity throws ActivityNotFoundException when no app can view the URI.
		Uri uriUrl = Uri.parse(url);
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(urlIntent);
	}

	/**
	 * Masks the card number so that only its last four digits are shown.
	 */
	private void getFormattedCardNo() {
		// Example: "4111111111111111" becomes "xxxx xxxx xxxx 1111". Null or values shorter than 4
		// characters stay unchanged. A second call leaves the masked value as it is, since its
		// last four characters are kept.
		if (cardNumber != null && cardNumber.length() >= 4) {
			cardNumber = "xxxx xxxx xxxx "
					+ cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
		}
	}

	/**
	 * Validations for signing up.
	 * 
	 * @return true, if successful
	 */
	private boolean validationsForSigningUp() {
		// Checks run in this order and stop at the first failure, so each tap shows at most one
		// dialog.
		boolean isAllValidationsSatisfied = false;
		firstName = etFirstName.getText().toString().trim();
		lastName = etLastName.getText().toString().trim();
		email = etEmail.getText().toString().trim();
		mobile = etMobile.getText().toString().trim();
		// The password is not trimmed. Leading and trailing spaces count and must match the
		// confirm field exactly.
		password = etPassword.getText().toString();

		ValidationRule validationRule = new ValidationRule();
		AlertDialogMessage alertDialog = new AlertDialogMessage();

		if (firstName.equalsIgnoreCase("")) {
			showDialog(getResources().getString(R.string.msg_first_name), "", true);

		} else if (!validationRule.isValidFullName(firstName)) {
			showDialog(getResources().getString(R.string.invalid_first_name), "", true);
		} else if (lastName.equalsIgnoreCase("")) {
			showDialog(getResources().getString(R.string.msg_last_name), "", true);

		} else if (!validationRule.isValidFullName(lastName)) {
			showDialog(getResources().getString(R.string.invalid_last_name), "", true);
		} else if (email.equalsIgnoreCase("")) {
			showDialog(getResources().getString(R.string.msg_email), "", true);
		} else if (!validationRule.isValidEmail(email)) {
			showDialog(getResources().getString(R.string.invalid_email), "", true);
		} else if (email.contains(" ")) {
			showDialog(getResources().getString(R.string.invalid_email), "", true);
		} else if (mobile.equalsIgnoreCase("")) {
			showDialog(getResources().getString(R.string.msg_mobile), "", true);
		} else if (mobile.length() < 7) {
			showDialog(getResources().getString(R.string.invalid_mobile), "", true);
		} else if (password.equalsIgnoreCase("")) {
			showDialog(getResources().getString(R.string.msg_password), "", true);
		} else if (!validationRule.isPasswordLengthValid(password)) {
			showDialog(getResources().getString(R.string.invalid_password_lenght), "", true);
		} else {
			String confirmPassword = etConfirmPassword.getText().toString();
			if (confirmPassword.equalsIgnoreCase("")) {
				showDialog(getResources().getString(R.string.msg_confirm_password), "", true);
			} else if (!password.equals(confirmPassword)) {
				showDialog(getResources().getString(R.string.invalid_confirm_password), "", true);
			} else {
				// countryCode and phoneNumber are set only when every check passes. onClick reads
				// them right after this returns true.
				countryCode = spnCountryId.getSelectedItem().toString();
				phoneNumber = mobile;
				isAllValidationsSatisfied = true;
			}
		}
		return isAllValidationsSatisfied;
	}

	/**
	 * Gets the temp uri.
	 * 
	 * @return the temp uri
	 */
	private Uri getTempUri(String temp) {
		return Uri.fromFile(getTempFile(temp));
	}

	/**
	 * Gets the temp file.
	 * 
	 * @return the temp file
	 */
	private File getTempFile(String temp) {
		// Returns null when external storage is not mounted. When it is mounted but
		// getExternalCacheDir() is null, the internal cache dir is used instead.
		File f = null;
		if (isSDCARDMounted()) {
			if (getExternalCacheDir() != null) {
				f = new File(getExternalCacheDir(), temp);
			} else {
				f = new File(getCacheDir(), temp);
			}
			try {
				// createNewFile returns false for an existing file, so an existing file of that
				// name is reused. An IOException is ignored and the File is still returned.
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		return f;
	}

	/**
	 * Checks if is sdcard mounted.
	 * 
	 * @return true, if is sdcard mounted
	 */
	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Sets the country code to spinner.
	 */
	private void setCountryCodeToSpinner() {
		String[] countryList = getResources().getStringArray(R.array.array_country_code);
		// With the "ar" default language, the list is replaced by the one CommonUtils builds from
		// it.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase(ARABIC_LOCALE_CONSTANT)) {
			countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
		}
		CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, countryList);
		spnCountryId.setAdapter(countryCodeAdapter);
	}

	/**
	 * The Class SignUpApiCallResult.
	 */
	private class SignUpApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// If parsing gives a null model, nothing is stored and the screen stays as it is.
			userModel = responseParser.getUserModel(json);
			if (userModel != null) {

				appPreferenceManager.setUserData(json);

				Logger.debug("Login Response-->> " + json);
				sessionKey = userModel.getApiSessionKey();
				userRole = userModel.getUserRole();
				userId = userModel.getUserId();
				firstName = userModel.getFirstName();
				lastName = userModel.getLastName();
				email = userModel.getEmail();
				mobile = userModel.getPhoneNo();
				notificationSent = userModel.getNotificationStatus();
				tipValue = userModel.getTip();

				CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
				if (cardDetailsModel != null) {
					creditCardNo = cardDetailsModel.getCardNumber();
				}

				userModel.setPhoneNo(mobile);

				if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
					userModel.setCreditCardDetails(cardDetailsModel);
					appPreferenceManager.setCreditCardNo(cardDetailsModel.getCardNumber());
				} else {
					// With no card number in the response, the stored number is set to "" so no
					// earlier value remains.
					appPreferenceManager.setCreditCardNo("");
				}
				appPreferenceManager.setUserData(json);
				appPreferenceManager.setSessionKey(sessionKey);
				appPreferenceManager.setUserRole(userRole);
				appPreferenceManager.setUserId(userId);
				appPreferenceManager.setFirstName(firstName);
				appPreferenceManager.setLastName(lastName);
				appPreferenceManager.setEmail(email);
				appPreferenceManager.setMobile(mobile);
				appPreferenceManager.setNotificationSent(notificationSent);
				appPreferenceManager.setTipValue(tipValue);

				// isVerified() may be null. Null counts as verified and leads to the passenger
				// menu. Only an explicit false goes to phone verification.
				if (userModel != null && userModel.isVerified() != null && !userModel.isVerified()) {
					Bundle bundle = new Bundle();
					// IS_PASSENGER is true when the role equals "passenger", ignoring case.
					bundle.putBoolean(IS_PASSENGER, userRole.equalsIgnoreCase(PASSENGER));
					switchToActivity(activity, PhoneVerificationActivity.class, bundle);
				} else {
					switchToActivity(activity, PassengerMenuActivity.class, null);
				}
			}
		}
	}

	/**
	 * Show dialog with error message.
	 * 
	 * @param message
	 *            Passes the message.
	 * @param from
	 *            the action passed on to the dialog
	 * @param negativeBtnIsVisible
	 *            whether the dialog is cancelable
	 * 
	 */
	private void showDialog(String message, String from, boolean negativeBtnIsVisible) {
		// Every validation call passes "" for from and true for cancelable.
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, from, new DialogDelegate());
		commonInfoDialog.show();
		// The cancelable flag is applied after show(). It still takes effect, because it only
		// governs later back presses and outside taps.
		commonInfoDialog.setCancelable(negativeBtnIsVisible);
	}

	/**
	 * Callback for the info dialog; does nothing.
	 */
	public class DialogDelegate implements CommunicationInterface {

		/**
		 * Does nothing, so closing the dialog just returns to the form.
		 */
		@Override
		public void setCommunication(String positionFrom) {
		}
	}

	/**
	 * Formats the passed parameter double to antother decimal form of 2 digits
	 * after decimal.
	 * 
	 * @param d
	 *            the double to be formated.
	 * @return String, the type formatted double value
	 */
	private String formatFigureToTwoPlaces(double d) {
		// US symbols keep '.' as the separator whatever the device locale is.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		// "00.00" pads to two digits on each side. For example 5.5 gives "05.50", 0 gives "00.00",
		// and 123.456 gives "123.46".
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		return myFormatter.format(d);
	}

	/**
	 * Validates the form and sends the sign up request.
	 */
	private class SignUpOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a network connection only a toast is shown, and the form is not validated.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						getResources().getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			} else {
				if (validationsForSigningUp()) {
					try {
						// phoneNumber was set by validationsForSigningUp just before this.
						mobile = phoneNumber;
						UserModel userModel = new UserModel();
						userModel.setFirstName(firstName);
						userModel.setLastName(lastName);
						userModel.setEmail(email);
						userModel.setPhoneNo(mobile);
						userModel.setPhoneNoCode(countryCode);
						userModel.setPassword(password);
						// A blank or whitespace-only referral code is sent as "".
						if (etReferralCode.getText()!=null && etReferralCode.getText().toString().trim().length()>0){
							userModel.setReferralCode(etReferralCode.getText().toString().trim());
						}else{
							userModel.setReferralCode("");
						}
						userModel.setPhoneNo(mobile);
						userModel.setPhoneNoCode(countryCode);
						userModel.setCreditCardDetails(cardDetailsModel);
						
						// cardAvailable is true only when AddCardActivity has returned a card with
						// a number.
						if(cardDetailsModel != null && cardDetailsModel.getCardNumber() != null){
							userModel.setCardAvailable(true);
						}else{
							userModel.setCardAvailable(false);
						}

						apiCallAsyncTask = AsyncTaskForRequest.getSignUpApiTask(userModel,
								activity, new SignUpApiCallResult());
						// The task is passed to its own execute as the single parameter.
						apiCallAsyncTask.execute(apiCallAsyncTask);

					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Text watcher on etPassword so that the green or red check can be shown as
	 * the user enters the password considering the Confirm password is not
	 * blank.
	 * 
	 */
	private class PasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence passwordText, int arg1, int arg2, int arg3) {

			// Both watchers apply the same rule: the check is green only when both fields are
			// equal and non-empty. Each field needs its own watcher so that editing either one
			// refreshes the icon.
			String password = etConfirmPassword.getText().toString();
			if (passwordText.toString().equals(password)
					&& !passwordText.toString().equalsIgnoreCase("")) {
				imgIconConfirmPassword.setImageResource(R.drawable.img_confirm_passwword_true);
			} else {
				imgIconConfirmPassword.setImageResource(R.drawable.img_confirm_password_false);
			}
		}
	}

	/**
	 * Text watcher on etConfirmPassword so that the green or red check can be
	 * shown as the user enters the password considering the Password is not
	 * blank.
	 * 
	 */
	private class ConfirmPasswordTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence confirmPasswordText, int arg1, int arg2, int arg3) {

			// confirmPasswordText is the confirm field's new text. The password is read from its
			// field.
			String password = etPassword.getText().toString();
			if (confirmPasswordText.toString().equals(password)
					&& !confirmPasswordText.toString().equalsIgnoreCase("")) {
				imgIconConfirmPassword.setImageResource(R.drawable.img_confirm_passwword_true);
			} else {
				imgIconConfirmPassword.setImageResource(R.drawable.img_confirm_password_false);
			}
		}
	}

	/**
	 * Starts AddCardActivity to add a card.
	 */
	private class addCardListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, AddCardActivity.class);
			// Uses the same ADD_CARD_RESULT request code that onActivityResult handles.
			startActivityForResult(intent, ADD_CARD_RESULT);
		}
	}

	/**
	 * Starts AddCardActivity with the current card number to change the card.
	 */
	private class changeCardListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, AddCardActivity.class);
			if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
				// The current number is passed only when a returned card carries one.
				intent.putExtra("cardNumber", cardDetailsModel.getCardNumber());
			}
			startActivityForResult(intent, ADD_CARD_RESULT);
		}
	}

	/**
	 * Clickable span that opens the privacy policy or the terms and conditions.
	 */
	private class TermsAndPrivacyClickableSpan extends ClickableSpan {

		/** Whether this span opens the privacy policy. */
		private boolean isPrivacyPolicy;

		/**
		 * Instantiates a new custom click span.
		 * 
		 * @param isPrivacyPolicy
		 *            true for the privacy policy, false for the terms and conditions
		 */
		public TermsAndPrivacyClickableSpan(boolean isPrivacyPolicy) {
			this.isPrivacyPolicy = isPrivacyPolicy;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// linkColor is set before calling super, because ClickableSpan.updateDrawState copies
			// ds.linkColor into the text color and turns on the underline.
			ds.linkColor = getResources().getColor(R.color.privacy_color);
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(View widget) {
			Bundle bundle = new Bundle();
			if (isPrivacyPolicy) {
				// These screenName values are handed to TermsOfServiceActivity as they stand.
				bundle.putString("screenName", "Privacy Policy");
			} else
				bundle.putString("screenName", "Terms and Condition");
			goToActivity(activity, TermsOfServiceActivity.class, bundle);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
