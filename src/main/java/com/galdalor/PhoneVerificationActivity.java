package com.galdalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.application.ApplicationController;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.model.MessageModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.google.gson.Gson;

/**
 * Screen where a passenger or driver whose phone is not verified yet enters the code the server
 * sent. Login, sign-up and splash open it while the stored user is not verified.
 */
public class PhoneVerificationActivity extends AbstractFragmentActivity {

	private Activity activity;
	private TextView txtPhone;
	private EditText etCode;
	private Button btnVerify;
	private Button btnResend;
	/**
	 * True when the user is a passenger (extra IS_PASSENGER); a driver otherwise.
	 */
	private boolean isPassenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);
		activity = this;
		isPassenger = getIntent().getBooleanExtra(AppConstants.IS_PASSENGER, false);
		initUI();
		setHeaderTypeface();
		setStatusBar();
		setPhoneNumber();
	}

	/***
	 * Binds the views and their listeners.
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(getString(R.string.phone_verification_header));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.INVISIBLE);
		txtPhone = (TextView) findViewById(R.id.txt_verify_phone);
		etCode = (EditText) findViewById(R.id.et_verify_code);
		btnVerify = (Button) findViewById(R.id.btn_verify);
		btnResend = (Button) findViewById(R.id.btn_resend_code);
		btnVerify.setOnClickListener(new VerifyOnClickListener());
		btnResend.setOnClickListener(new ResendOnClickListener());
	}

	/***
	 * Shows the stored phone number with its country code.
	 */
	private void setPhoneNumber() {
		UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		if (userModel != null) {
			String code = userModel.getPhoneNoCode() == null ? "" : userModel.getPhoneNoCode();
			String phone = userModel.getPhoneNo() == null ? "" : userModel.getPhoneNo();
			txtPhone.setText(code + " " + phone);
		}
	}

	/***
	 * Stores the user as verified and opens the menu of its role with a cleared stack.
	 */
	private void onVerified(UserModel replyModel) {
		UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		if (userModel == null) {
			userModel = replyModel;
		}
		userModel.setVerified(true);
		appPreferenceManager.setUserData(new Gson().toJson(userModel));
		if (replyModel.getApiSessionKey() != null && replyModel.getApiSessionKey().length() > 0) {
			appPreferenceManager.setSessionKey(replyModel.getApiSessionKey());
		}

		// Taken off the stack while it is cleared, as LoginActivity does, then put back so that
		// switchToActivity finishes it.
		ApplicationController.activityStack.remove(activity);
		clearActivityStack();
		ApplicationController.activityStack.add(activity);
		if (!isPassenger && appPreferenceManager.getUserRole().equalsIgnoreCase(AppConstants.DRIVER)) {
			switchToActivity(activity, DriverMenuActivity.class, null);
		} else {
			switchToActivity(activity, PassengerMenuActivity.class, null);
		}
	}

	/***
	 * Sends the typed code; an empty code only shows a toast.
	 */
	private class VerifyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(btnVerify);
			String code = etCode.getText().toString().trim();
			if (code.length() == 0) {
				Toast.makeText(activity, getString(R.string.phone_verification_enter_code), Toast.LENGTH_LONG).show();
				return;
			}
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getVerifyPhoneApiTask(code, activity, new VerifyApiResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/***
	 * Asks the server to send a new code.
	 */
	private class ResendOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideKeyboard(btnResend);
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getResendCodeApiTask(activity, new ResendApiResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/***
	 * The verified user, or an error that the parser shows.
	 */
	private class VerifyApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			UserModel userModel = responseParser.getUserModel(result);
			// A null flag counts as verified, as on the other screens.
			if (userModel != null && (userModel.isVerified() == null || userModel.isVerified())) {
				onVerified(userModel);
			}
		}
	}

	/***
	 * Shows the server's message about the new code.
	 */
	private class ResendApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = responseParser.getSuccessModel(result);
			if (messageModel != null) {
				Toast.makeText(activity, responseParser.getMessage(messageModel), Toast.LENGTH_LONG).show();
			}
		}
	}
}
