/*
 * Runs the app's startup. On each resume before startup begins, it checks Google Play services,
 * then asks for the needed permissions. Once nothing is left to ask, it waits 2.5 seconds, creates
 * or upgrades the local database behind a progress dialog and calls the version API. The version
 * reply either routes straight to the role's home screen or shows a two-button dialog, and
 * DialogDelegate turns the choice into a Play Store visit, a retry, a move on or an exit.
 * Permission denials loop back through AppPermission dialogs or the app settings screen, and
 * sessionKey and userRole are read when startup begins for the routing at the end.
 */
package com.galdalor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.galdalor.application.ApplicationController;
import com.galdalor.dao.CreateOrUpgradeDbTask;
import com.galdalor.delegate.CommunicationInterfaceBoth;
import com.galdalor.dialogs.TwoButtonDialog;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.model.AppVersionModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.permissions.AlertDialogProperties;
import com.galdalor.permissions.AppPermission;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/*
* Class containing splash screen implementation
* */

public class SplashActivity extends AbstractFragmentActivity {

	/**
	 * Permissions shown in the current permission dialog; okayButtonListener requests exactly
	 * these again.
	 */
	private String[] permissionArray;
	private static final int RC_CAMERA_AND_WIFI = 123;
	private ArrayList<String> permissions, listRational;
	private Activity activity;
	private AppPermission appPermission;
	/**
	 * These codes are passed together as an int array to AppPermission.requestPermissionList in
	 * methodRequiresPermission.
	 */
	public final static int PERMISSION_REQUEST_CAMERA = 102;
	/**
	 * Request code for every permission request this screen makes, re-requests included, so all
	 * answers reach the same case in onRequestPermissionsResult.
	 */
	public final static int MULTIPLE_PERMISSION_REQUEST = 130;
	public final static int PERMISSION_REQUEST_PHONE_STATE = 106;
	public final static int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
	public final static int PERMISSION_REQUEST_STORAGE = 109;
	/**
	 * While true, onResume skips the permission request so an open dialog does not trigger another
	 * one. onPause clears it, so coming back from the background before startup has begun runs the
	 * check again.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Colours, button labels and listeners for the permission dialog, built afresh each time one
	 * is shown.
	 */
	private AlertDialogProperties alertDialogProperties;

	/**
	 * Shown without a cancel option while the database task runs; DbCreatedResult closes it.
	 */
	private ProgressDialog progressDialog;
	/*** Set once startAppProcess has run, so the startup flow runs only once. */
	private boolean isAppProcessStarted = false;


	/***
	 * 	This method will perform operations before	    creating the layout
	 * 	@param savedInstanceState previously saved state of the activity
	 * 	
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		activity = this;
		permissions = new ArrayList<>();
		// Sets the shared static flag on every launch of the splash, before any other startup
		// step.
		ApplicationController.LOAD_ADMIN_LOCATION_SCREEN = true;

	}


	/**
	 * Request code given to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only on SUCCESS. A problem the user can fix shows Google's resolution dialog,
	 * and one they cannot fix finishes the splash at once. Both return false, so permissions wait,
	 * and onResume checks again once the dialog has closed.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			if(googleApiAvailability.isUserResolvableError(status)) {
				googleApiAvailability.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST,new CancleListener()).show();
			}
			else {
				Logger.debug("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Finishes the splash when the Play services resolution dialog is cancelled instead of
	 * resolved.
	 */
	private class CancleListener implements DialogInterface.OnCancelListener{

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume until the startup flow has started, so the checks run again after
		// the Play services dialog, the app settings or a trip to the background. Permissions are
		// only requested once Play services reports SUCCESS.
		if(!isAppProcessStarted && isGooglePlayServicesAvailable() && !isDialogShowing)
			methodRequiresPermission();

	}
	
	/***
	 * 	This method performs main operations of SplashScreen
	 * 	
	 */
	private void startAppProcess()
	{
		// Set before the timer starts, so a resume during the 2.5 s wait does not start a second
		// run.
		isAppProcessStarted = true;
		printKeyHash();
		// Read here, before the version check, and used later by gotoNextScreen.
		sessionKey = appPreferenceManager.getSessionKey();
		userRole = appPreferenceManager.getUserRole();
		// The tick interval equals the total, so onTick does nothing and onFinish fires once after
		// 2.5 seconds, keeping the splash visible at least that long.
		new CountDownTimer(2500, 2500){

			@Override
			public void onTick(long millisUntilFinished){
			}
			
			@Override
			public void onFinish(){
				createDb();
			}
			
		}.start();
	}
	
	/***
	 * 	This method requires permission for app
	 * 	
	 */
	private void methodRequiresPermission() {
		// check for permission
		appPermission = AppPermission.getInstance();

		String[] perms = {Manifest.permission.CAMERA};

		int[] permission = {PERMISSION_REQUEST_ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CAMERA,
				PERMISSION_REQUEST_PHONE_STATE, PERMISSION_REQUEST_STORAGE
		};

		// A false return means nothing has to be requested, so startup begins at once; a request
		// made with MULTIPLE_PERMISSION_REQUEST is answered in the matching case of
		// onRequestPermissionsResult.
		if (!appPermission.requestPermissionList(activity, permission, SplashActivity.MULTIPLE_PERMISSION_REQUEST))
			startAppProcess();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isDialogShowing = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Rebuilt on each result, so only this round's denials count.
		listRational = new ArrayList<>();
		switch (requestCode) {
			case SplashActivity.MULTIPLE_PERMISSION_REQUEST: {
				ArrayList<String> tempPermList = new ArrayList<>();
				// An empty result, as when the request is interrupted, finishes the splash.
				if (grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						boolean shouldShow = false;
						// Below Android 6 nothing is added to either list, so the code falls
						// through to startAppProcess.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							shouldShow = shouldShowRequestPermissionRationale(permissions[i]);

							// Denied permissions are split. If the system will still show a
							// rationale, they can be asked again and go to tempPermList; if not,
							// the prompt is blocked and only app settings can grant them, so they
							// go to listRational. Example: camera denied with rationale true and
							// location denied with rationale false gives tempPermList [CAMERA] and
							// listRational [location].
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								if (!shouldShow) {
									listRational.add(permissions[i]);
								} else {
									tempPermList.add(permissions[i]);
								}
							}
						}
					}
					// Askable denials take priority: their dialog re-requests only them, and any
					// blocked ones show up in the next round's result.
					if (!tempPermList.isEmpty()) {
						isDialogShowing = true;
						String[] tempArray = new String[tempPermList.size()];
						tempPermList.toArray(tempArray);
						tempPermList.clear();
						permissionArray = tempArray;
						alertDialogProperties = new AlertDialogProperties();
						alertDialogProperties.setButtontextColor(activity.getResources().getColor(R.color.white));
						alertDialogProperties.setCancelable(false);
						alertDialogProperties.setCancelButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setOkayButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setCancelButtonText("Exit");
						alertDialogProperties.setOkayButtonText("Ok");
						alertDialogProperties.setMessageTextColor(activity.getResources().getColor(R.color.black));
						alertDialogProperties.setOkayButtonListener(new okayButtonListener());
						alertDialogProperties.setCancelButtonListener(new cancelButtonListener());
						appPermission.showPermissionDialog(activity, alertDialogProperties, permissionArray);
					} else if (!listRational.isEmpty()) {
						isDialogShowing = true;
						String[] tempArray = new String[listRational.size()];
						listRational.toArray(tempArray);
						tempPermList.clear();
						permissionArray = tempArray;
						alertDialogProperties = new AlertDialogProperties();
						alertDialogProperties.setButtontextColor(activity.getResources().getColor(R.color.white));
						alertDialogProperties.setCancelable(false);
						alertDialogProperties.setCancelButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setOkayButtonColor(activity.getResources().getColor(R.color.common_red_color));
						alertDialogProperties.setCancelButtonText("Exit");
						alertDialogProperties.setOkayButtonText("App Settings");
						alertDialogProperties.setMessageTextColor(activity.getResources().getColor(R.color.black));
						alertDialogProperties.setOkayButtonListener(new goToSettings());
						alertDialogProperties.setCancelButtonListener(new cancelButtonListener());
						appPermission.showPermissionDialog(activity, alertDialogProperties, permissionArray);
					} else {
						startAppProcess();
					}

				} else {
					finish();
				}

			}
			break;
			// The single camera request code is accepted and left without handling.
			case PERMISSION_REQUEST_CAMERA:
				break;
		}
	}

	/**
	 * Re-requests the permissions in the dialog under the same code, so the answer returns to the
	 * MULTIPLE_PERMISSION_REQUEST case.
	 */
	class okayButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			appPermission.requestPermissionList(activity, permissionArray, MULTIPLE_PERMISSION_REQUEST);
			appPermission.closeDialog();
		}
	}

	/**
	 * Closes the dialog and opens the app's settings screen, where the permissions can be granted;
	 * coming back resumes the splash, which checks them again.
	 */
	private class goToSettings implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			appPermission.closeDialog();
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", getPackageName(), null)), REQUEST_APP_SETTINGS);
		}
	}

	/**
	 * Exit button: closes the dialog and takes the back action.
	 */
	class cancelButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			appPermission.closeDialog();
			onBackPressed();

		}
	}

	/***
	 * 	This method will create database
	 * 	instance and calls method to create it
	 * 	
	 */
	private void createDb(){
		try {
			// The progress dialog cannot be cancelled, so the user cannot dismiss it before
			// DbCreatedResult does.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.initializing_app));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The delegate continues the startup flow when the task ends.
			new CreateOrUpgradeDbTask(new DbCreatedResult(), getApplicationContext()).execute();
		} catch (Exception e){}
	}
	
	/***
	 * 	This is Interface implementation of db task.
	 * 	It calls method to create db
	 * 	
	 */
	private class DbCreatedResult implements CreateOrUpgradeDbTask.DbTaskDelegate
	{
		/**
		 * The version check follows database setup, so it never starts before the task reports
		 * back.
		 */
		@Override
		public void dbTaskCompletedWithResult(Boolean result)
		{
			progressDialog.cancel();
			callVersionApi();
		}
	}
	
	
	/***
	 * 	This method will call api to check
	 * 	version number of app
	 * 	
	 */
	private void callVersionApi()
	{
		// The task is handed itself as its execute argument; VersionApiCallResult receives the
		// reply JSON. Retry comes back through here too.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getVersionApiCallAsyncTask(this, new VersionApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}
	
	/***
	 * 	This method is api call back result inner class
	 * 	
	 */
	private class VersionApiCallResult implements ApiCallAsyncTaskDelegate
	{
		@Override
		public void apiCallResult(String json)
		{
			// The reply is parsed twice: first as a MessageModel to detect an error, then, if it
			// is not one, as an AppVersionModel.
			Gson gson = new Gson();
			MessageModel messageModel = gson.fromJson(json, MessageModel.class);
			if(messageModel != null && messageModel.getType() != null && 
					(messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase(AppConstants.ERROR_MSG)) )
			{
				// Messages are joined with commas and the trailing comma is removed: ["Server
				// down", "Try later"] gives "Server down,Try later". With no messages the text
				// stays empty.
				String errorMessage = "";
				if(messageModel.getMessages() != null)
					for(String str : messageModel.getMessages())
						errorMessage += str+",";
				
				
				if(errorMessage.lastIndexOf(',') != -1)
					errorMessage = errorMessage.substring(0, errorMessage.lastIndexOf(',')); 
				
				// The version_error tag makes Retry call the API again and Exit clear the activity
				// stack.
				showDialog(errorMessage, "version_error", false,
						activity.getResources().getString(R.string.retry), activity.getResources().getString(R.string.exit));
				
			}
			else
			{
				AppVersionModel versionModel = gson.fromJson(json, AppVersionModel.class);
				
				// The result code decides the step. NO_NEW_RELEASE goes on,
				// OPTIONAL_RELEASE_AVAILABLE offers Update now or Later, and MANDATORY_RELEASE
				// offers Update now or Exit. Any other code leaves the splash showing with no
				// dialog.
				if(versionModel != null && versionModel.getResultCode().equalsIgnoreCase("NO_NEW_RELEASE"))
				{
					gotoNextScreen();
				}
				else if(versionModel != null && versionModel.getResultCode().equalsIgnoreCase("OPTIONAL_RELEASE_AVAILABLE"))
				{
					showDialog(versionModel.getMessage(), "version_update", false,
							activity.getResources().getString(R.string.update_now), activity.getResources().getString(R.string.later));
				}
				else if(versionModel != null && versionModel.getResultCode().equalsIgnoreCase("MANDATORY_RELEASE"))
				{
					showDialog(versionModel.getMessage(), "version_update_force", false, 
							activity.getResources().getString(R.string.update_now), activity.getResources().getString(R.string.exit));
				}
			}
		}
	}

	/**
	 * Optional update: OK opens the store, and cancel continues to the next screen.
	 */
	private class OptionalVesionUpdateAlertAction implements AlertDialogMessage.AlertDialogListener,
			AlertDialogMessage.AlertDialogCancelListener
	{
		@Override
		public void onAlertDialogOkButtonListener()
		{
			gotoPlayStore();
		}

		@Override
		public void onAlertDialogCancelButtonListener()
		{
			gotoNextScreen();
		}
	}

	/**
	 * Forced update: OK opens the store, and cancel clears the activity stack.
	 */
	private class ForceVesionUpdateAlertAction implements AlertDialogMessage.AlertDialogListener,
			AlertDialogMessage.AlertDialogCancelListener
	{
		@Override
		public void onAlertDialogOkButtonListener()
		{
			gotoPlayStore();
		}

		@Override
		public void onAlertDialogCancelButtonListener()
		{
			clearActivityStack();
		}
	}

	/**
	 * Version error: OK repeats the call, and cancel clears the activity stack.
	 */
	private class VersionApiErrorAlertActionResult implements AlertDialogMessage.AlertDialogListener,
			AlertDialogMessage.AlertDialogCancelListener
	{
		@Override
		public void onAlertDialogOkButtonListener()
		{
			callVersionApi();
		}

		@Override
		public void onAlertDialogCancelButtonListener()
		{
			clearActivityStack();
		}
	}
	
	/***
	 * 	This method will start main activity according user role
	 * 	i.e Passenger, driver, admin
	 * 	
	 */
	public void gotoNextScreen()
	{
		// Stays null when the stored user data is not valid JSON, and routing then goes by the
		// role alone.
		UserModel userModel = null;
		try
		{
			userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		} 
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		
		// Without a stored session key the login chooser opens.
		if(sessionKey != null && !sessionKey.equalsIgnoreCase(""))
		{
			// Only an explicit false for isVerified sends the user to phone verification; null
			// counts as verified. The bundle tells that screen whether the role is passenger.
			if(userModel != null && userModel.isVerified() != null && !userModel.isVerified())
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean(AppConstants.IS_PASSENGER, (userRole.equalsIgnoreCase(AppConstants.PASSENGER)) ? true : false);
				switchToActivity(activity, PhoneVerificationActivity.class, bundle);
			}
			else
			{
				// Passenger, operator and business-owner roles share the passenger menu, driver
				// gets the driver menu, and any other role goes to the login chooser.
				if (userRole.equalsIgnoreCase(AppConstants.PASSENGER) || userRole.equalsIgnoreCase(AppConstants.OPERATOR_ROLE) ||
						userRole.equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE))
					switchToActivity(activity, PassengerMenuActivity.class, null);
				else if (userRole.equalsIgnoreCase(AppConstants.DRIVER))
					switchToActivity(activity, DriverMenuActivity.class, null);
				else
					switchToActivity(this, LoginChooserActivity.class, null);
			}
		}
		else
			switchToActivity(this, LoginChooserActivity.class, null);
	}
	
	/**
	 * Filled by startAppProcess, so gotoNextScreen must run after it.
	 */
	private String sessionKey, userRole;
	
	
	// ----------------------This method will open application in Play Store----------------------------------
	private void gotoPlayStore() 
	{
		// Tries the store app's market URI first and falls back to the web page when no app
		// handles it. Either way the stack is cleared afterwards, so the splash does not stay
		// behind.
		final String appPackageName = getPackageName();
		try 
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} 
		catch (ActivityNotFoundException anfe) 
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		clearActivityStack();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/***
	 * 	This method will print key hash
	 * 	
	 */
	public void printKeyHash()
	{
		@SuppressWarnings("deprecation")
		PackageInfo info;
		try
		{
			// Each signing certificate is hashed with SHA, Base64-encoded and logged; lookup or
			// algorithm failures are ignored and nothing is logged.
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) 
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.debug("MY KEY HASH:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} 
		catch (PackageManager.NameNotFoundException e){} 
		catch (NoSuchAlgorithmException e){}
	}
	
	
	@SuppressLint("SdCardPath")
	public void backupDatabase() throws IOException 
	{
		// Copies the app's private database file to the root of external storage 1 KB at a time;
		// read returns -1 at end of file, which ends the loop.
		String inFileName = "/data/data/" + getPackageName() + "/databases/galdalor_db";
		File dbFile = new File(inFileName);
		String outFileName = Environment.getExternalStorageDirectory()+ "/galdalor_db";
		//Open your local db as the input stream and the empty db as the output stream; both are
		// closed when the copy ends or fails
		try (FileInputStream fis = new FileInputStream(dbFile);
				OutputStream output = new FileOutputStream(outFileName))
		{
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0) 
			{
				output.write(buffer, 0, length);
			}
			output.flush();
		}
	}
	
	//------LIFE CYCLE METHODS-------------------------------------
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	/***
	 * 	This method will show dialog box and give
	 * 	dialog delegate to enable communication
	 * 	with dialog box
	 * 
	 */
	private void showDialog(final String str,final String actionType, boolean cancelable,final String strYes,final String strNo)
	{
		// The labels are passed No first, then Yes, along with the message and the tag;
		// DialogDelegate receives the choice.
		TwoButtonDialog dialog = new TwoButtonDialog(activity, strNo,strYes, str, actionType, new DialogDelegate());
		dialog.show();
		// Cancelable is set after show, so it applies to the dialog already on screen.
		dialog.setCancelable(cancelable);
	}
	
	/***
	 * 	This method will give interface
	 * 	implementation of dialog
	 * 
	 */
	public class DialogDelegate implements CommunicationInterfaceBoth
	{
		/**
		 * Dispatches on the pair it gets. actionType is matched against "ok" and the Update now
		 * and Retry labels to decide a positive press, and str is matched against the tags given
		 * to showDialog. On a positive press both update tags open the store and version_error
		 * retries. Otherwise version_update continues, version_update_force and version_error
		 * clear the stack, and REQUEST_PERMISSION finishes the splash.
		 */
		@Override
		public void setCommunication(final String str, final String actionType) 
		{
			if(actionType.equalsIgnoreCase("ok") || actionType.equalsIgnoreCase(activity.getResources().getString(R.string.update_now)) || 
					actionType.equalsIgnoreCase(activity.getResources().getString(R.string.retry)))
			{
				if(str.equalsIgnoreCase("version_update"))
				{
					gotoPlayStore();
				}
				else if(str.equalsIgnoreCase("version_update_force"))
				{
					gotoPlayStore();
				}
				else if(str.equalsIgnoreCase("version_error"))
				{
					callVersionApi();
				}
				else if(str.equalsIgnoreCase("REQUEST_PERMISSION"))
				{

				}
			}
			else
			{
				if(str.equalsIgnoreCase("version_update"))
				{
					gotoNextScreen();
				}
				else if(str.equalsIgnoreCase("version_update_force"))
				{
					clearActivityStack();
				}
				else if(str.equalsIgnoreCase("version_error"))
				{
					clearActivityStack();
				}
				else if(str.equalsIgnoreCase("REQUEST_PERMISSION"))
				{
					SplashActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Request code for opening the app settings screen.
	 */
	private int REQUEST_APP_SETTINGS = 2112;


	/***
	 * 	This method will hide status bar
	 *
	 */
	public void hideStatusBar()
	{
		// SYSTEM_UI_FLAG_FULLSCREEN alone hides only the status bar; the navigation bar stays.
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}
}
