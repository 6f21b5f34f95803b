/*
 * A login screen. The type of login comes from the LOGIN_TYPE intent extra, and the screen checks
 * the email and password before sending one of two login requests. When a response arrives, it
 * copies the user's fields into AppPreferenceManager and moves to the passenger menu, the driver
 * menu or phone verification. Each time the screen resumes, it clears the previous session: it
 * stops the location and badge services, disconnects the socket, cancels notifications and clears
 * the tour and notification tables. The fields from sessionKey to tipValue are written only in the
 * login callback, apart from email, which a login click also sets. The forgot-password flow shows
 * the joined server messages in the same info dialog.
 */
package com.galdalor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.application.ApplicationController;
import com.galdalor.dao.DbHelper;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.dialogs.ForgotPasswordDialog;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.location.LocationTracker;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.LoginErrorResponseModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.NotificationModel;
import com.galdalor.model.TourDetailModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.socket.SocketHelper;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.galdalor.utils.ValidationRule;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LoginActivity extends AbstractFragmentActivity {

	private Activity activity;
	private Button btnLogin, btnSignUp;
	private EditText etEmail, etPassword;
	/**
	 * Starts as "" rather than null, so the equalsIgnoreCase calls in getIntentData cannot throw
	 * when the extra is missing. An empty mode hides sign-up and gives roleId "6".
	 */
	private String loginMode = "";
	/**
	 * Set only in getIntentData. LoginOnClickListener reads it to choose between the two login
	 * requests and sends it with either one.
	 */
	private String roleId;
	private TextView txtForgotPassword;

	// Response Variables
	private UserModel userModel;

	/**
	 * Holds only the most recent login task. Each click replaces it with a new one.
	 */
	private ApiCallAsyncTask apiCallAsyncTask;

	/**
	 * Response values kept on the activity between parsing and saving. A field the response leaves
	 * unset keeps its earlier value.
	 */
	private String sessionKey;
	private String userRole;
	private String userId;
	private String firstName;
	private	String lastName;
	private String email;
	private String mobile;
	private String password;
	private String  creditCardNo;
	private String notificationSent;
	private String tipValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up views. getIntentData runs
		// last because it changes btnSignUp, which initUI assigns.
		setContentView(R.layout.activity_login);
		initUI();
		setStatusBar();
		getIntentData();
	}

	private void getIntentData() {
		if (getIntent().hasExtra(AppConstants.LOGIN_TYPE))
			loginMode = getIntent().getStringExtra(AppConstants.LOGIN_TYPE);
		// The sign-up button stays visible only in passenger mode.
		if (!loginMode.equalsIgnoreCase(AppConstants.PASSENGER_LOGIN))
			btnSignUp.setVisibility(View.GONE);


		// Every mode other than the three named ones, including the empty default, falls through
		// to "6".
		if (loginMode.equalsIgnoreCase(AppConstants.PASSENGER_LOGIN))
			roleId = "5";
		else if (loginMode.equalsIgnoreCase(AppConstants.OPERATOR))
			roleId = "4";
		else if (loginMode.equalsIgnoreCase(AppConstants.BUSINESS_OWNER))
			roleId = "3";
		else
			roleId = "6";

		txtHeader.setText(loginMode);
		txtNotificationCount.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		//reset everything

		ApplicationController.IS_JOB_ACCEPTED = false;
		ApplicationController.IS_JOB_STARTED = false;
		ApplicationController.BADGE_COUNT = 0;



		Intent i=new Intent(getApplicationContext(), LocationTracker.class);
		stopService(i);

		Intent intentBadge=new Intent(getApplicationContext(), BadgeCountService.class);
		stopService(intentBadge);

		SocketHelper.getInstance(getApplicationContext()).dissconnectSocket();

		NotificationManager mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		// DbHelper is set up before any model call touches the tables.
		DbHelper.init(getApplicationContext());
		TourDetailModel.clearHistoryTable();
		// A null id means there is no current tour, so nothing is deleted.
		String id = TourDetailModel.getCurrentTourId();
		if(id != null){
			TourDetailModel.deleteTourData(id);
		}

		NotificationModel.clearNotificationTable();

		super.onResume();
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
		activity = this;
		btnSignUp = (Button) findViewById(R.id.btn_signup);
		btnLogin = (Button) findViewById(R.id.btn_login);

		etEmail = (EditText) findViewById(R.id.et_mail_id_login);
		etPassword = (EditText) findViewById(R.id.et_password_login);
		// Must be assigned before setUserEmail, which reads the email saved by the last successful
		// login.
		appPreferenceManager = new AppPreferenceManager(activity);
		txtForgotPassword=(TextView) findViewById(R.id.txt_forgot_password);
		setTypface();
		setListeners();

		setUserEmail();

	}

	private void setUserEmail(){
		// Any exception is swallowed, so a failed prefill just leaves the field empty.
		try {
			if(appPreferenceManager!=null && appPreferenceManager.getEmail()!=null && appPreferenceManager.getEmail().length()>0)
				etEmail.setText(appPreferenceManager.getEmail());
		}catch (Exception e){}

	}


	private void setTypface() {
		etEmail.setTypeface(typefaceRegular);
		btnLogin.setTypeface(typefaceRegular, Typeface.BOLD);
		btnSignUp.setTypeface(typefaceRegular, Typeface.BOLD);
	}

	private void setListeners() {
		btnSignUp.setOnClickListener(new SignUpOnClickListener());
		btnLogin.setOnClickListener(new LoginOnClickListener());
		txtForgotPassword.setOnClickListener(new ForgotPasswordOnClickListener());
	}

	public class LoginOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Click event LogIN");
			// The email is trimmed but the password is not, so any spaces in the password are sent
			// as typed.
			email = etEmail.getText().toString().trim();
			password = etPassword.getText().toString();
			if (isValidFields()) {
				// customer ("5") and driver ("6") use the regular login, other roles the operator login
				if (roleId.equalsIgnoreCase("6") || roleId
						.equalsIgnoreCase("5")) {
					// Login Task
					apiCallAsyncTask = AsyncTaskForRequest.getLoginApiTask(email, password, roleId, activity,
							new LoginApiCallResult());
					apiCallAsyncTask.execute(apiCallAsyncTask);
				} else {
					// Login Task
					apiCallAsyncTask = AsyncTaskForRequest.getLoginApiTaskOperator(email, password, roleId, activity,
							new LoginApiCallResult());
					apiCallAsyncTask.execute(apiCallAsyncTask);
				}
			}
		}
	}

	public class SignUpOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Click event SignUP");
			goToActivity(activity, SignUpActivity.class, null);

		}
	}

	private boolean isValidFields() {
		boolean isValidate = false;
		ValidationRule valid = new ValidationRule();
		AlertDialogMessage alert = new AlertDialogMessage();
		if (!(email == null || email.equalsIgnoreCase(""))) {

			if (!(password == null || password.equalsIgnoreCase(""))) {

				if (!valid.isValidEmail(email))
					Toast.makeText(activity, getString(R.string.invalid_email),
							Toast.LENGTH_LONG).show();
				else if (!valid.isPasswordLengthValid(password))
					Toast.makeText(activity,
							getString(R.string.invalid_password_lenght),
							Toast.LENGTH_LONG).show();
				else
					isValidate = true;

			} else
				Toast.makeText(activity, getString(R.string.msg_password),
						Toast.LENGTH_LONG).show();

		} else

			Toast.makeText(activity, getString(R.string.msg_email),
					Toast.LENGTH_LONG).show();

		return isValidate;
	}

	/**
	 * The same result is parsed twice: once by responseParser into a UserModel and once by Gson
	 * into a LoginErrorResponseModel. If either parse comes back null, the callback does nothing
	 * and shows no message.
	 */
	private class LoginApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("Login Response" + result);
			userModel = responseParser.getUserModel(result);

			LoginErrorResponseModel tempModel = new Gson().fromJson(result, LoginErrorResponseModel.class);

			if (userModel != null && tempModel != null) {

				// Status 400 with a message shows a dialog with the title "CHANGE_LOGIN".
				// DialogDelegate acts on that same string by going back. Status 400 without a
				// message is dropped silently.
				if(tempModel != null && tempModel.getStatusCode() == 400){
					if(tempModel.getMessage() == null)
						return;
					LoginActivity.this.showDialog(tempModel.getMessage(), "CHANGE_LOGIN", true);
					return;
				}

				Logger.debug("Login Response-->> " + result);
				sessionKey = userModel.getApiSessionKey();
				userRole = userModel.getUserRole();
				userId = userModel.getUserId();
				firstName=userModel.getFirstName();
				lastName=userModel.getLastName();
				// The email typed by the user is replaced by the server's value, so the server's
				// value is what gets saved and prefilled next time.
				email=userModel.getEmail();
				mobile= userModel.getPhoneNo();
				notificationSent=userModel.getNotificationStatus();
				tipValue=userModel.getTip();

				CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
				// With no card details, creditCardNo keeps whatever an earlier response on this
				// activity set, or null.
				if (cardDetailsModel != null)
					creditCardNo = cardDetailsModel.getCardNumber();

				userModel.setPhoneNo(mobile);
				// For drivers, every occurrence of the phone code is removed from the number. For
				// example, "+15551234" with code "+1" becomes "5551234".
				if (userRole.equalsIgnoreCase(AppConstants.DRIVER)){
					mobile=mobile.replace(userModel.getPhoneNoCode(),"");
					userModel.setPhoneNo(mobile);
				}
				// Saved after the driver's number is trimmed, so the stored JSON and the mobile
				// preference hold the same value.
				appPreferenceManager.setUserData(new Gson().toJson(userModel));
				appPreferenceManager.setSessionKey(sessionKey);
				appPreferenceManager.setUserRole(userRole);
				appPreferenceManager.setUserId(userId);
				appPreferenceManager.setFirstName(firstName);
				appPreferenceManager.setLastName(lastName);
				appPreferenceManager.setEmail(email);
				appPreferenceManager.setMobile(mobile);
				appPreferenceManager.setCreditCardNo(creditCardNo);
				appPreferenceManager.setNotificationSent(notificationSent);
				appPreferenceManager.setTipValue(tipValue);
				appPreferenceManager.setDriverOnDutyStatus(userModel.getOnDuty());

				// A null verification flag counts as verified.
				if (userModel == null || userModel.isVerified() == null
						|| userModel.isVerified()) {
					if (userRole.equalsIgnoreCase(AppConstants.PASSENGER)){
						// This activity is taken out of the stack before clearActivityStack and
						// put back afterwards, so it stays in the stack through the clear.
						ApplicationController.activityStack.remove(activity);
						clearActivityStack();
						ApplicationController.activityStack.add(activity);

						switchToActivity(activity, PassengerMenuActivity.class,
								null);

					}
					else if (userRole.equalsIgnoreCase(AppConstants.DRIVER)){

						ApplicationController.activityStack.remove(activity);
						clearActivityStack();
						ApplicationController.activityStack.add(activity);
						switchToActivity(activity, DriverMenuActivity.class, null);

					}
					else if (userRole.equalsIgnoreCase(AppConstants.OPERATOR_ROLE) || userRole.equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE)){

						ApplicationController.activityStack.remove(activity);
						clearActivityStack();
						ApplicationController.activityStack.add(activity);

						switchToActivity(activity, PassengerMenuActivity.class,
								null);

					}
				} else {
					// The bundle is used only on the phone verification path. IS_PASSENGER tells
					// that screen whether the user logged in as a passenger.
					Bundle bundle = new Bundle();
					bundle.putBoolean(AppConstants.IS_PASSENGER, userRole.equalsIgnoreCase(AppConstants.PASSENGER));
					if(userRole.equalsIgnoreCase(AppConstants.OPERATOR_ROLE) || userRole.equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE)){

						switchToActivity(activity, PassengerMenuActivity.class,
								null);

						// Operators and business owners skip phone verification and are saved as
						// verified, so their next login takes the verified branch.
						userModel.setVerified(true);
						appPreferenceManager.setUserData(new Gson().toJson(userModel));

					}else {
						switchToActivity(activity, PhoneVerificationActivity.class, bundle);
					}
				}
			}
		}
	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String command) {
			// The keyboard is hidden on every command. Only "CHANGE_LOGIN" also triggers a back
			// press, so the forgot-password dialog, whose title is "", just closes.
			hideKeyboard(btnLogin);
			if (command.equalsIgnoreCase("CHANGE_LOGIN")) {
				onBackPressed();
			}
		}

	}

	private void showDialog(String message, String title, boolean isCancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, title,
				new DialogDelegate());
		commonInfoDialog.show();
		// Called after show, with the value given by the caller. Both current callers pass true.
		commonInfoDialog.setCancelable(isCancelable);

	}


	//===============================Inner Class============================//

	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}

	}

	/**
	 * The US symbols and the explicit '.' separator keep a dot as the decimal mark whatever the
	 * device locale. The pattern "00.00" gives at least two whole digits and exactly two decimals:
	 * 3.456 becomes "03.46" and 12345.6 becomes "12345.60".
	 */
	public String formatFigureToTwoPlaces(double value) {

		String retVal;
		String defaultFormat = "00.00";

		Locale deafult = Locale.getDefault();

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat(defaultFormat, symbols);
		retVal = myFormatter.format(value);

		return retVal;
	}

	private class ForgotPasswordOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(activity, new ForgetPasswordResult());
			// The title feature is requested before show, while the dialog's window is not yet
			// displayed.
			forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			forgotPasswordDialog.show();
		}
	}

	private class ForgetPasswordResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);
			MessageModel messageModel=responseParser.getSuccessModel(result);
			// Only a "Success" type produces a dialog. Any other type, or a null model, is ignored
			// without telling the user.
			if (messageModel!=null&&messageModel.getType().equalsIgnoreCase("Success")) {
                String message="";
                // The messages are joined with commas and the trailing comma is then removed.
                // ["Sent", "Check mail"] builds "Sent,Check mail," and ends as "Sent,Check mail".
                // An empty list leaves "", with no comma to remove.
                for (String msg:messageModel.getMessages()) {
                    message+=msg+",";
                }
				if(message.lastIndexOf(',')!=-1)
					message=message.substring(0,message.lastIndexOf(','));
				showDialog(message, "", true);

			}
		}
	}
}
