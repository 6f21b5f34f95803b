/*
 * A chooser screen. Each of its four buttons opens LoginActivity with a different LOGIN_TYPE
 * extra: business owner, driver, operator or passenger. LoginActivity turns that extra into the
 * role id sent with the login request, shows it as the header text, and shows the sign-up button
 * only for the passenger extra.
 */
package com.galdalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;

public class LoginChooserActivity extends AbstractFragmentActivity {

	private Activity activity;
	private Button btnOperator,btnCustomerLogin,btnDriverLogin,btnBusinessOwner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_chooser);
		// Assigned before the listeners are attached, because each listener passes it to
		// goToActivity when clicked.
		activity = this;
		initUi();
		initListener();
		// The status bar is set up after the views and listeners are ready.
		setStatusBar();
	}

	private void initUi() {
		btnOperator = (Button) findViewById(R.id.btn_operator);
		btnCustomerLogin = (Button) findViewById(R.id.btn_customer);
		btnDriverLogin = (Button) findViewById(R.id.btn_driver);
		btnBusinessOwner = (Button) findViewById(R.id.btn_business_owner);
	}

	private void initListener() {
		btnDriverLogin.setOnClickListener(new onDriverLoginClick());
		btnBusinessOwner.setOnClickListener(new onBusinessOwnerClick());
		btnCustomerLogin.setOnClickListener(new onCustomerLoginClick());
		btnOperator.setOnClickListener(new onOperatorClick());
	}

	private class onBusinessOwnerClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The extra is passed unchanged, and LoginActivity compares it case-insensitively
			// against its mode constants to choose the role id.
			bundle.putString(AppConstants.LOGIN_TYPE, AppConstants.BUSINESS_OWNER);
			goToActivity(activity, LoginActivity.class, bundle);
		}
		
	}
	
	private class onDriverLoginClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(AppConstants.LOGIN_TYPE, AppConstants.DRIVER_LOGIN);
			goToActivity(activity, LoginActivity.class, bundle);
		}
		
	}
	
	private class onOperatorClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(AppConstants.LOGIN_TYPE, AppConstants.OPERATOR);
			goToActivity(activity, LoginActivity.class, bundle);
		}
		
	}
	
	private class onCustomerLoginClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(AppConstants.LOGIN_TYPE, AppConstants.PASSENGER_LOGIN);
			goToActivity(activity, LoginActivity.class, bundle);
			
		}
		
	}

}
