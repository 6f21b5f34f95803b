/*
 * Settings screen built on AbstractFragment: the header shows the menu button, and each row gets
 * its own click listener. The profile row picks the driver or passenger profile screen from the
 * stored role. The three page rows open TermsOfServiceActivity with a page title. Logout tears
 * down the session before starting the login chooser in a new task.
 */
package com.galdalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdalor.LoginChooserActivity;
import com.galdalor.R;
import com.galdalor.TermsOfServiceActivity;
import com.galdalor.driver.DriverProfileActivity;
import com.galdalor.location.LocationTracker;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.passenger.PassengerProfileActivity;
import com.galdalor.socket.SocketHelper;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;

/**
 * Settings of every role: profile, the static pages and logout.
 */
public class SettingsFragment extends AbstractFragment {

	private View view;
	private Activity activity;

	public SettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		activity = getActivity();
		initView(view);
		return view;
	}

	/***
	 * Binds the header and the rows.
	 */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.menu_settings));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);

		view.findViewById(R.id.txt_settings_profile).setOnClickListener(new ProfileOnClickListener());
		view.findViewById(R.id.txt_settings_about_us).setOnClickListener(new PageOnClickListener("About Us"));
		view.findViewById(R.id.txt_settings_privacy_policy).setOnClickListener(new PageOnClickListener("Privacy Policy"));
		view.findViewById(R.id.txt_settings_terms).setOnClickListener(new PageOnClickListener("Terms and Condition"));
		view.findViewById(R.id.txt_settings_logout).setOnClickListener(new LogoutOnClickListener());
	}

	/***
	 * Opens the profile screen of the user's role.
	 */
	private class ProfileOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a stored role equal to DRIVER, ignoring case, opens the driver profile; any
			// other value, null included, opens the passenger profile.
			if (AppConstants.DRIVER.equalsIgnoreCase(appPreferenceManager.getUserRole())) {
				startActivity(new Intent(activity, DriverProfileActivity.class));
			} else {
				startActivity(new Intent(activity, PassengerProfileActivity.class));
			}
		}
	}

	/***
	 * Opens TermsOfServiceActivity on the page named by screenName.
	 */
	private class PageOnClickListener implements View.OnClickListener {
		private final String screenName;

		PageOnClickListener(String screenName) {
			this.screenName = screenName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, TermsOfServiceActivity.class);
			// The literal titles above go as they are under the extra key screenName.
			intent.putExtra("screenName", screenName);
			startActivity(intent);
		}
	}

	/***
	 * Clears the stored session, stops the background work and returns to the login chooser.
	 */
	private class LogoutOnClickListener implements View.OnClickListener {
		/**
		 * Stored data is cleared first, then the LocationTracker and BadgeCountService services
		 * are stopped, the socket is closed and the activity stack cleared. The hosting activity
		 * must be an AbstractFragmentActivity, or the cast throws ClassCastException.
		 */
		@Override
		public void onClick(View v) {
			appPreferenceManager.clearAllData();
			activity.stopService(new Intent(activity.getApplicationContext(), LocationTracker.class));
			activity.stopService(new Intent(activity.getApplicationContext(), BadgeCountService.class));
			SocketHelper.getInstance(activity.getApplicationContext()).dissconnectSocket();
			((AbstractFragmentActivity) activity).clearActivityStack();
			Intent intent = new Intent(activity, LoginChooserActivity.class);
			// NEW_TASK with CLEAR_TASK ends every activity already in the task, so back cannot
			// return to a screen of the old session.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
	}
}
