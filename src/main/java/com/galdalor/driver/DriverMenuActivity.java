/*
 * Hosts the driver's main screen: a sliding side menu next to a content area that shows one of
 * four fragments (current jobs, job history, notifications, settings). onCreate starts device
 * registration, the socket, the badge service and, for on-duty drivers, location tracking, then
 * fills both frames. Menu picks, the back key and notification intents all go through
 * onMenuSelected or the menu list to swap the content fragment. mContent and selectedItem are the
 * shared state that records which screen is shown. Exit and expired-session dialogs report back
 * through two delegate classes that match a tag string.
 */
package com.galdalor.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galdalor.LoginActivity;
import com.galdalor.LoginChooserActivity;
import com.galdalor.R;
import com.galdalor.app.SlidingFragmentActivity;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.dialogs.CommonMessageDialog;
import com.galdalor.fragment.NotificationFragment;
import com.galdalor.fragment.SettingsFragment;
import com.galdalor.fragment.driver.CurrentJobsFragment;
import com.galdalor.fragment.driver.DriverMenuListFragment;
import com.galdalor.fragment.driver.JobHistoryListFragment;
import com.galdalor.fragment.passenger.BookACarFragment;
import com.galdalor.gcm.RegisterDeviceToAppServer;
import com.galdalor.lib.SlidingMenu;
import com.galdalor.listeners.MenuSelectedListener;
import com.galdalor.location.LocationTracker;
import com.galdalor.model.TourDetailModel;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.socket.SocketHelper;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;

public class DriverMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants {

	/**
	 * The fragment currently in content_frame; instanceof checks on it decide how menu picks, back
	 * presses and notifications behave.
	 */
	private Fragment mContent;
	
	/**
	 * Menu index of the shown screen, using the numbering listed above onMenuSelected; it starts
	 * at 0, matching the default CurrentJobsFragment.
	 */
	private int selectedItem;

	private DriverMenuListFragment driverMenuListFragment;

	private Activity activity;

	/**
	 * Set when a new-job notification arrives while another screen is shown; case 0 of
	 * onMenuSelected consumes it together with tourDetailJson and then clears it.
	 */
	private boolean isFromNewJob;
	
	private String tourDetailJson;
	
	/** This delegate will be used to handle the click of Exit Message **/
	private DialogCommunicationDelegate dialogCommunicationDelegate;

	/**
	 * Tag given to the exit dialog; DialogCommunicationDelegate compares the returned tag against
	 * it to decide whether to clear the activity stack.
	 */
	private String EXIT_MESSAGE = "EXIT_MESSAGE";
	
	public boolean notificationIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		/** Register the device to the server for GCM notifications **/
		registerDeviceToServer();

		/** Connect the device to Socket **/
		connectSocket();

		startBadgeCountService();
		
		dialogCommunicationDelegate = new DialogCommunicationDelegate();
		
		// The location tracker runs only for a driver marked on duty; onDestroy stops it either
		// way.
		if(appPreferenceManager.getDriverOnDutyStatus()){
			startLocationService();
		}

		// Added before any fragment transaction, so every later back-stack change re-runs onResume
		// on the content fragment.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());
		
		setContentView(R.layout.activity_menu);
		// set the Behind View
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// set the Above View Fragment
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager()
					.getFragment(savedInstanceState, "mContent");
		}
		
		// With no saved fragment, the driver lands on current jobs.
		if (mContent == null) {
			mContent = new CurrentJobsFragment();
		}
		
		// Checking if the notification comes from notification to show the notification screen.
		if(getIntent() != null && getIntent().getBooleanExtra(IS_TO_NOTIFICATION, false)){
			mContent = new NotificationFragment();
			selectedItem = 2;
			
			/** Reset the flag so the notification screen is opened only once for this intent **/
			getIntent().putExtra(IS_TO_NOTIFICATION, false);
		}
		
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.content_frame, mContent).commit();
		
		// set the Menu List
		driverMenuListFragment = new DriverMenuListFragment(this,
				selectedItem);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.menu_frame, driverMenuListFragment)
		.commit();

		setSlidingMenu();
		
		setStatusBar();
	}
	
	private void startLocationService() {
		Intent intent = new Intent(getApplicationContext(), LocationTracker.class);
		startService(intent);
	}

	private void registerDeviceToServer(){
		RegisterDeviceToAppServer registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
		registerDeviceToAppServer.startRegisteringDevice();
	}
	
	private void connectSocket(){
		SocketHelper socketHelper = SocketHelper.getInstance(getApplicationContext());
		socketHelper.initSocketHelper();
	}

	private void startBadgeCountService(){
		/** Starting the Badge count service **/
		Intent intentBadge = new Intent(activity, BadgeCountService.class);
		startService(intentBadge);
	}
	private void setSlidingMenu() {
		// customize the SlidingMenu
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindScrollScale(0.7f);
		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.setFadeEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	// method of MenuSelectedListener

	/**
	 * 0 - Current jobs
	 * 1 - Job History
	 * 2 - Notifications
	 * 3 - Settings
	 */
	@Override
	public void onMenuSelected(int position) 
	{
		// Picking the shown item again does not swap fragments; a current-jobs screen is forced to
		// reload through its first-time flag and onResume, and the menu is closed after 50 ms.
		if(position == selectedItem) 
		{
			if(mContent instanceof CurrentJobsFragment)
			{
				((CurrentJobsFragment)mContent).isFirstTimeCurrentJobCall = true;
				((CurrentJobsFragment)mContent).onResume();
			}
			Logger.debug("Already selected menu");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					getSlidingMenu().showContent();
				}
			}, 50);
		}
		else 
		{
			selectedItem = position;
			Fragment fragment = null;
			
			// Pops the top back-stack entry, synchronously, before the content is replaced.
			getSupportFragmentManager().popBackStackImmediate();
			
			// The outgoing screen removes its map fragment before a new screen takes the frame.
			if (mContent instanceof BookACarFragment) {
				/** Remove the existing map fragment **/
				((BookACarFragment)mContent).removeMapFragment();
			}
			else if (mContent instanceof CurrentJobsFragment) {
				/** Remove the existing map fragment **/
				((CurrentJobsFragment)mContent).removeMapFragment();
			}
			
			switch (position) {
			case 0:
				fragment = new CurrentJobsFragment();
				mContent = fragment;
				
				// A new job that came in while another screen was shown is handed to the fresh
				// CurrentJobsFragment here, as a model parsed from the stored JSON.
				if(isFromNewJob){
					TourDetailModel tourDetailModel = new Gson().fromJson(tourDetailJson, TourDetailModel.class);
					((CurrentJobsFragment)mContent).tourDetailModel = tourDetailModel;
					((CurrentJobsFragment)mContent).isFromNewJob = isFromNewJob;
					isFromNewJob = false;
				}
				break;

			case 1:
				fragment = new JobHistoryListFragment();
				mContent = fragment;

				break;

			case 2:
				fragment = new NotificationFragment();
				mContent = fragment;

				break;

			case 3:
				fragment = new SettingsFragment();
				mContent = fragment;

				break;

			default:
				break;
			}

			// An empty session key shows the expired-session dialog instead of the new screen; its
			// OK tag "invalid_session" leads to DialogDelegate.
			if(appPreferenceManager.getSessionKey().equals("")){
				showDialog(activity.getResources().getString(R.string.session_expired));
			} else {
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						getSlidingMenu().showContent();
					}
				}, 50);
			}
		}
	}
	
	
	private void showDialog(String message){
		// The "invalid_session" tag is what DialogDelegate matches to log the driver out.
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "invalid_session", new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(true);
	}
	/**
	 * Handle the click of OK button in the Invalid Session Alert Dialog
	 */
	private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			
			AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
			appPreferenceManager.clearAllData();

			Intent intent = new Intent(activity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	
	private FragmentManager.OnBackStackChangedListener getListener()
	{	
		// After each back-stack change, the fragment now in content_frame is resumed again so it
		// refreshes what it shows.
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
		{
	      	public void onBackStackChanged()
	      	{
	          	FragmentManager manager = getSupportFragmentManager();
	          	
	          	if ( manager != null )
	          	{
	          	   	Logger.debug("Back stack changed.....");
	          		Fragment currFrag = manager.findFragmentById(R.id.content_frame);
	          		currFrag.onResume();
	          	}         
	      	}
	  	};

	  	return result;
	  }
	
	
	/**
	 * Select the menu item at the given position
	 */
	public void setMenuItem(int position) 
	{
		// Delegates to the menu list fragment, which owns the highlighted row.
		driverMenuListFragment.setMenuItem(position);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Only the current-jobs screen, or no screen, asks to exit; any other screen goes back to
		// current jobs. For example, from job history (selectedItem 1), onMenuSelected(0) swaps in
		// a new CurrentJobsFragment and setMenuItem(0) moves the highlight.
		if(mContent != null)
		{
			if (mContent instanceof CurrentJobsFragment)
			{
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, 
						dialogCommunicationDelegate);
				commonMessageDialog.show();
			} 
			else
			{
				onMenuSelected(0);
				setMenuItem(0);
			}
		}
		else
		{
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, 
					dialogCommunicationDelegate);
			commonMessageDialog.show();
		}
		
	}
	
	/** This will handle the click of Message Dialog **/ 
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String returnType) {
			// The comparison ignores case; on a match, stored data is cleared, open activities are
			// closed and login is started in a new task.
			if(returnType.equalsIgnoreCase("invalid_session")){
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
				appPreferenceManager.clearAllData();
				
				clearActivityStack();
				
				Intent intent = new Intent(activity, LoginChooserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} 
		}
	}
	
	/**
	 * Handle the click of Ok button in the Exit Message Dialog
	 */
	private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener 
	{
		@Override
		public void onAlertDialogOkButtonListener() 
		{
			clearActivityStack();
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Taking this instance out of the stack before clearActivityStack and adding it back
		// afterwards keeps it out of that call's reach and leaves a single entry for it.
		ApplicationController.activityStack.remove(this);
		
		clearActivityStack();
		
		ApplicationController.activityStack.add(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	 }
	
	// Handles notification extras delivered to the running activity
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls see these extras rather than the
		// launch ones.
		this.setIntent(intent);
		
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// Missing keys read as false; only the first true flag, checked in the order new job,
			// cancelled job, announcement, is acted on.
			boolean isNewJobNotification = bundle.getBoolean(NEW_JOB_NOTIFICATION);
			boolean isCancelJobNotification = bundle.getBoolean(CANCEL_JOB_BY_PASSENGER_NOTIFICATION);
			boolean isAnnouncementNotification = bundle.getBoolean(IS_TO_NOTIFICATION);
			
			if(isNewJobNotification){
				/** If Notification comes then showing the current job screen **/
				isFromNewJob = true;
				tourDetailJson = intent.getStringExtra(TOUR_MODEL);
				
				// If current jobs is already shown, the job is pushed straight into it and the
				// pending flag is cleared at once; otherwise the JSON stays in tourDetailJson for
				// case 0 of onMenuSelected.
				if(mContent instanceof CurrentJobsFragment){
					TourDetailModel tourDetailModel = new Gson().fromJson(intent.getStringExtra(TOUR_MODEL), TourDetailModel.class);
					((CurrentJobsFragment)mContent).tourDetailModel = tourDetailModel;
					((CurrentJobsFragment)mContent).showMapInfoWindow(tourDetailModel, true);
					((CurrentJobsFragment)mContent).isFromNewJob = true;
					isFromNewJob = false;
				} else {
					/** Switch to the current jobs screen **/
					driverMenuListFragment.setMenuItem(0);
				}
				
			} else if(isCancelJobNotification){
				// A passenger cancellation reloads job history if it is shown, or selects that
				// screen (index 1) otherwise.
				if(mContent instanceof JobHistoryListFragment){
					/** Reload the job history **/
					((JobHistoryListFragment)mContent).callJobHistoryAsyncTask();
				} else {
					driverMenuListFragment.setMenuItem(1);
				}
				
			} else if(isAnnouncementNotification) {
				/** Valid only when Notification screen is not opened **/
				if(!(mContent instanceof NotificationFragment)){
					driverMenuListFragment.setMenuItem(2);
					setMenuItem(2);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the tracker started in onCreate; the intent names the same LocationTracker class.
		Intent intent = new Intent(this, LocationTracker.class);
		stopService(intent);
		super.onDestroy();
	}
	
	public void setDriverMenuNotificationCount(){
		// Resets the menu's notification badge to zero. A notification screen opened at start is
		// built before the menu list, which then has no badge to reset yet.
		if (driverMenuListFragment.getView() != null) {
			driverMenuListFragment.setNotificationCount(0);
		}
	}
	
	/** This will handle the click of Message Dialog **/ 
	public class DialogCommunicationDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String returnType) {
			// Only the exit dialog's tag leads to clearing the activity stack; other tags are
			// ignored.
			if(returnType.equalsIgnoreCase(EXIT_MESSAGE)){
				clearActivityStack();
			}
		}
	}
}
