/*
 * Hosts the passenger, operator and business-owner screens in a sliding-menu layout, with a menu
 * list fragment in menu_frame and the selected screen in content_frame. onCreate starts device
 * registration and the location and badge services, fetches car fares and the credit balance, and
 * registers the broadcast receivers. onMenuSelected swaps the content fragment and records it in
 * mContent, which back presses, activity results, new intents and the receivers then inspect.
 * Booking-status broadcasts update the first menu title, disconnect the socket when a trip is
 * over, and use static flags on ApplicationController so each status dialog appears once per job.
 * userRole is set in onCreate and must be in place before onMenuSelected runs.
 */
package com.galdalor.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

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
import com.galdalor.fragment.passenger.BookACarFragment;
import com.galdalor.fragment.passenger.BookingHistoryListFragment;
import com.galdalor.fragment.passenger.CreditFragment;
import com.galdalor.fragment.passenger.FavouriteDriverFragment;
import com.galdalor.fragment.passenger.PassengerMenuListFragment;
import com.galdalor.fragment.passenger.ReferFriendsFragment;
import com.galdalor.fragment.passenger.TransactionHistoryFragment;
import com.galdalor.gcm.RegisterDeviceToAppServer;
import com.galdalor.lib.SlidingMenu;
import com.galdalor.listeners.MenuSelectedListener;
import com.galdalor.location.LocationTracker;
import com.galdalor.model.CreditModel;
import com.galdalor.model.DriverLocationModel;
import com.galdalor.model.FareDetailModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.BadgeCountService;
import com.galdalor.operator.OperatorBookingHistoryFragment;
import com.galdalor.socket.SocketHelper;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements MenuSelectedListener so the menu list fragment can report taps through
 * onMenuSelected; implementing AppConstants lets the status, role, broadcast and request-code
 * constants be used unqualified throughout.
 */
public class PassengerMenuActivity extends SlidingFragmentActivity
        implements MenuSelectedListener, AppConstants {
    /**
     * The fragment this activity last placed in content_frame. onMenuSelected and onCreate assign
     * it, but loadFragment replaces the frame without touching it.
     */
    public Fragment mContent;
    /**
     * Last menu position chosen. It is still 0 when onCreate hands it to the menu list fragment.
     */
    private int selectedItem;
    private PassengerMenuListFragment passengerMenuListFragment;
    private Activity activity;
    private CommonInfoDialog commonInfoDialog;
    private CommonMessageDialog commonMessageDialog;
    private TextView txtCurrentBalance;
    private ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Action tags for CommonMessageDialog; PassengerDialogDelegate matches them case-insensitively
     * to decide what a dialog's answer does.
     */
    private String DRIVER_CANCEL = "DRIVER_CANCEL";
    private String RATE_DRIVER = "RATE_DRIVER";
    private String TRIP_STARTED = "TRIP_STARTED";
    private String EXIT_MESSAGE = "EXIT_MESSAGE";
    public boolean notificationIntent;
    private UpdateCreditBroadcastReceiver updateCreditBroadcastReceiver;
    private IntentFilter creditUpdateIntentFilter;
    private PassengerCurrentBookingBroadcastReceiver
            passengerCurrentBookingBroadcastReceiver;
    /**
     * Raw booking JSON from the most recent broadcast, overwritten by whichever of the two booking
     * receivers runs.
     */
    public String currentBookingJson;
    private IntentFilter passengerCurrentBookingIntentFilter;
    private PassengerDialogDelegate passengerDialogDelegate;
    /**
     * Static, so it is shared by every instance of this activity. This class only ever sets it to
     * false, in the booking receiver.
     */
    public static boolean isToStartTimerForDriverLocation;
    private PassengerCurrentBookingStatusBroadcastReceiver
            passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    private ApiCallAsyncTask carFareApiCallAsyncTask;
    /**
     * Taken from the stored user model, or from preferences when there is none. It is used without
     * a null check in onCreate and in onMenuSelected.
     */
    private String userRole;

    /**
     * Order matters here. The layout and sliding menu must exist before the fragments are
     * committed, and userRole must be assigned before any menu selection, including the delayed
     * notification selections posted below.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start a task to register device
        RegisterDeviceToAppServer registerDeviceToAppServer =
                new RegisterDeviceToAppServer(getApplicationContext());
        registerDeviceToAppServer.startRegisteringDevice();

        // create activity context
        activity = PassengerMenuActivity.this;

        // start service to register for location service
        Intent intent = new Intent(getApplicationContext(),
                LocationTracker.class);
        startService(intent);
        // The listener calls onResume on whichever fragment sits in content_frame after every back
        // stack change, so a screen revealed by a pop can refresh itself.
        getSupportFragmentManager()
                .addOnBackStackChangedListener(getListener());

        // set the main content view
        setContentView(R.layout.activity_menu);
        // Lets the layout extend behind the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View
                .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // initialize the delegate class for on diaglo buttons click
        passengerDialogDelegate = new PassengerDialogDelegate();

        // set the Behind View
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            // add a dummy behind view when the menu frame is part of the content layout
            final View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        // restore the main content view
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager()
                    .getFragment(savedInstanceState, "mContent");
        }

        // With no restored fragment, the booking screen becomes the first content.
        if (mContent == null) {
            // initialize to book a car fragment first, when no content
            mContent = new BookACarFragment();
        }
        // set the content view
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mContent).commit();

        // set the menu fragment
        passengerMenuListFragment = new PassengerMenuListFragment(this,
                selectedItem);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, passengerMenuListFragment).commit();
        setSlidingMenu();

        // Runs without a progress bar. CarFareApiCallResult stores the response only when it holds
        // at least one car type.
        callCarFareApiTask();

        // to go to the booking history screen in the case of navigation
        // through notification
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final boolean isMyBookingHistoryNotification = bundle
                    .getBoolean(MY_BOOKING_HISTORY);
            if (isMyBookingHistoryNotification) {
                // select the booking history menu item after a short delay
                final Handler handler = new Handler();
                // The menu fragment was only scheduled by commit() above, so the selection is
                // posted 500 ms later rather than made at once. Position 1 is booking history in
                // both the passenger and the operator menu.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passengerMenuListFragment.setMenuItem(1);
                    }
                }, 500);
            } else {
                // Checked only when MY_BOOKING_HISTORY is false. A missing key reads as false, so
                // an intent without either flag selects nothing.
                final boolean isTONotification = bundle
                        .getBoolean(IS_TO_NOTIFICATION, false);
                if (isTONotification) {
                    // select the menu item after a short delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passengerMenuListFragment.setMenuItem(
                                    passengerMenuListFragment.getNotificationCountPosition());
                        }
                    }, 500);
                }
            }
        }

        // start badge service
        Intent intentBadge = new Intent(activity, BadgeCountService.class);
        startService(intentBadge);

        registerBroadCastReceivers();

        // userModel can be null when no user data is stored, and every use below checks for that
        // first.
        UserModel userModel = new Gson().fromJson(
                appPreferenceManager.getUserData(), UserModel.class);
        String userStatus = "";
        if (userModel != null) {
            userStatus = userModel.getStatus();
        }

        userRole = userModel != null ? userModel.getUserRole() : appPreferenceManager.getUserRole();

        // Only a passenger whose stored status is in progress triggers this. For example, an
        // operator with that status, or a passenger with an empty status, posts nothing. The
        // broadcast is delayed 500 ms, like the menu selections above.
        if ((userModel != null) &&
                (userModel.getStatus() != null) &&
                !(userStatus.equals(""))) {
            if (userStatus.equalsIgnoreCase(STATUS_IN_PROGRESS)
                    && !(userRole.equalsIgnoreCase(OPERATOR_ROLE))
                    && !(userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE))) {
                final Handler requestStatusHandler = new Handler();
                requestStatusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendPassengerRequestInProgressBroadcast();
                    }
                }, 500);
            }
        }
        setStatusBar();

        // Fetches the balance after creditApiCall's 3-second delay; the result updates the credits
        // row in the menu.
        creditApiCall();

    }

    /**
     * Sends REQUEST_PROCESS_BROADCAST with no extras; whichever receiver listens for that action
     * decides what follows.
     */
    private void sendPassengerRequestInProgressBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REQUEST_PROCESS_BROADCAST);
        sendBroadcast(intent);
    }

    /**
     * These two receivers live for the whole life of the activity and are removed in onDestroy.
     * They are registered on the application context, so they must be unregistered on that same
     * context.
     */
    private void registerBroadCastReceivers() {
        passengerCurrentBookingBroadcastReceiver =
                new PassengerCurrentBookingBroadcastReceiver();
        passengerCurrentBookingIntentFilter = new IntentFilter(
                PASSENGER_CURRENT_BOOKING_BROADCAST);
        getApplicationContext().registerReceiver(
                passengerCurrentBookingBroadcastReceiver,
                passengerCurrentBookingIntentFilter);


        updateCreditBroadcastReceiver = new UpdateCreditBroadcastReceiver();
        creditUpdateIntentFilter = new IntentFilter(
                CREDIT_UPDATE_BROADCAST);
        getApplicationContext().registerReceiver(
                updateCreditBroadcastReceiver, creditUpdateIntentFilter);

    }

    private void unregisterBroadcastReceivers() {
        getApplicationContext().unregisterReceiver(
                passengerCurrentBookingBroadcastReceiver);
        getApplicationContext().unregisterReceiver(
                updateCreditBroadcastReceiver);
    }

    /**
     * Listens for the same PASSENGER_CURRENT_BOOKING_BROADCAST action as the lifetime receiver. It
     * is added in onResume and removed in onPause, so while the activity is in front each booking
     * broadcast reaches both receivers, and while paused only the title-updating one.
     */
    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver =
                new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter(
                PASSENGER_CURRENT_BOOKING_BROADCAST);
        getApplicationContext().registerReceiver(
                passengerCurrentBookingStatusBroadcastReceiver,
                passengerCurrentBookingStatusIntentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * relies on onPause always following a matching onResume.
     */
    private void unregisterBroadcastReceiversTripStatus() {
        getApplicationContext().unregisterReceiver(
                passengerCurrentBookingStatusBroadcastReceiver);
    }

    /**
     * Shows the booking screen but, unlike onBackPressed, does not call setMenuItem to move the
     * menu highlight.
     */
    public void setBookingScreen() {
        onMenuSelected(0);
    }

    /**
     * Builds a new task on every call because an AsyncTask can be executed only once; the task is
     * passed to itself as its argument.
     */
    public void callCarFareApiTask() {
        carFareApiCallAsyncTask =
                AsyncTaskForRequest.getCarFareApiTask(activity,
                        new CarFareApiCallResult());
        carFareApiCallAsyncTask.setProgressBarVisible(false);
        carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);

    }

    /**
     * Purely visual: menu offset and shadow size come from dimension resources, with a
     * behind-scroll scale of 0.7 and a fade degree of 0.5.
     */
    private void setSlidingMenu() {

        // customize the SlidingMenu
        final SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindScrollScale(0.7f);
        slidingMenu.setFadeDegree(0.5f);
        slidingMenu.setFadeEnabled(true);

    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {

    }

    /**
     * Positions mean different screens per role. For example, position 2 opens
     * FavouriteDriverFragment for an operator or business owner, but CreditFragment plus a credit
     * refresh for a passenger. Operators have positions 0 to 4 and passengers 0 to 7; any other
     * position leaves fragment null.
     */
    @Override
    public void onMenuSelected(final int position) {
        selectedItem = position;
        Fragment fragment = null;

        // to remove partial back stack
        getSupportFragmentManager().popBackStackImmediate();

        // The outgoing booking or current-jobs screen removes its map fragment before it is
        // swapped out.
        if (mContent instanceof BookACarFragment) {
            ((BookACarFragment) mContent).removeMapFragment();
        } else if (mContent instanceof CurrentJobsFragment) {
            ((CurrentJobsFragment) mContent).removeMapFragment();
        }
        
        if (userRole.equalsIgnoreCase(OPERATOR_ROLE) ||
                userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
            switch (position) {
                case 0:
                    fragment = new BookACarFragment();
                    mContent = fragment;
                    creditApiCall();
                    break;
                case 1:
                    fragment = new OperatorBookingHistoryFragment();
                    mContent = fragment;
                    break;
                case 2:
                    fragment = new FavouriteDriverFragment();
                    mContent = fragment;
                    break;
                case 3:
                    fragment = new NotificationFragment();
                    mContent = fragment;
                    break;
                case 4:
                    fragment = new SettingsFragment();
                    mContent = fragment;
                    break;
                default:
                    break;
            }

        } else {

            // Four passenger screens refresh the credit balance on entry: booking, credits,
            // transaction history and refer friends.
            switch (position) {
                case 0:
                    fragment = new BookACarFragment();
                    mContent = fragment;
                    creditApiCall();
                    break;
                case 1:
                    fragment = new BookingHistoryListFragment();
                    mContent = fragment;
                    break;

                case 2:
                    fragment = new CreditFragment();

                    creditApiCall();

                    mContent = fragment;
                    break;
                case 3:
                    fragment = new TransactionHistoryFragment();
                    creditApiCall();
                    mContent = fragment;
                    break;
                case 4:
                    fragment = new FavouriteDriverFragment();
                    mContent = fragment;
                    break;
                case 5:
                    fragment = new ReferFriendsFragment();
                    creditApiCall();
                    mContent = fragment;
                    break;
                case 6:
                    fragment = new NotificationFragment();
                    mContent = fragment;

                    break;
                case 7:
                    fragment = new SettingsFragment();
                    mContent = fragment;
                    break;
                default:
                    break;
            }
        }


        // With an empty session key, the screen is not shown. Instead, a non-cancelable
        // session-expired dialog reports "invalid_session" to DialogDelegate. mContent has already
        // been reassigned above by then.
        if (appPreferenceManager.getSessionKey().equals("")) {
            showDialog(activity.getResources().getString(R.string.session_expired),
                    "invalid_session", false);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();

            // Closes the sliding menu 50 ms after the replacement is scheduled.
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSlidingMenu().showContent();
                }
            }, 50);

        }


    }

    /**
     * This method will give the on back stack change listener
     */
    private FragmentManager.OnBackStackChangedListener getListener() {

        // The manager check guards the call; the fragment's onResume is then invoked directly,
        // outside the normal lifecycle, on each change to the back stack.
        final FragmentManager.OnBackStackChangedListener result =
                new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                final FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    Logger.debug("Back stack changed.....");
                    final Fragment currFrag = manager
                            .findFragmentById(R.id.content_frame);
                    currFrag.onResume();
                }
            }
        };

        return result;
    }

    /**
     * On the booking screen, or with no content, back asks for exit confirmation; the dialog
     * reports EXIT_MESSAGE to passengerDialogDelegate, which calls clearActivityStack. From any
     * other screen, back returns to position 0 and moves the menu highlight to match.
     */
    @Override
    public void onBackPressed() {

        if (mContent != null) {
            if (mContent instanceof BookACarFragment) {
                final CommonMessageDialog commonMessageDialog =
                        new CommonMessageDialog(activity,
                                activity.getResources().getString(
                                        R.string.no),
                                activity.getResources().getString(
                                        R.string.yes),
                                activity.getResources().getString(
                                        R.string.exit_msg), EXIT_MESSAGE,
                                passengerDialogDelegate);
                commonMessageDialog.show();

            } else {
                onMenuSelected(0);
                setMenuItem(0);
            }
        } else {
            // show the alert to confirm the exit
            final CommonMessageDialog commonMessageDialog =
                    new CommonMessageDialog(activity,
                            activity.getResources().getString(R.string.no),
                            activity.getResources().getString(R.string.yes),
                            activity.getResources().getString(
                                    R.string.exit_msg), EXIT_MESSAGE,
                            passengerDialogDelegate);
            commonMessageDialog.show();

        }

    }

    /**
     * Only RESULT_OK results are handled. Booking results, destination picks and autocomplete
     * results are passed on only while the booking screen is showing. For example,
     * PAYMENT_PROCESS_RESULT opens position 3, which is transaction history for a passenger but
     * notifications for an operator.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOW_CREDIT_UPDATE:
                    onMenuSelected(0);
                    setMenuItem(0);
                    break;
                case RESULT_BOOKING_SUCCESS:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                case PAYMENT_PROCESS_RESULT:
                    onMenuSelected(3);
                    setMenuItem(3);
                    break;
                case RESULT_GET_DESTINATION:
                    // Latitude and longitude default to 0 when missing from the result; data
                    // itself is read without a null check.
                    if (mContent instanceof BookACarFragment) {
                        ((BookACarFragment) mContent)
                                .setLatLngDataToFareDialog(
                                        data.getDoubleExtra(LATITUDE, 0),
                                        data.getDoubleExtra(LONGITUDE, 0),
                                        data.getStringExtra(ADDRESS),
                                        data.getBooleanExtra(IS_DESTINATION,
                                                false));
                    }

                    break;
                case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                    if (mContent instanceof BookACarFragment) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers the status receiver on each resume; onPause removes it, so the two must stay
     * paired.
     */
    @Override
    protected void onResume() {
        registerBroadcastreceiversTripStatus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterBroadcastReceiversTripStatus();
        super.onPause();
    }

    /**
     * setIntent makes later getIntent calls see these extras. While the booking screen shows its
     * request progress dialog, the notification is ignored so that screen is not replaced.
     * Otherwise, booking history takes priority over current booking, which takes priority over
     * notifications.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if ((mContent instanceof BookACarFragment)) {
            final ProgressDialog progressDialog =
                    ((BookACarFragment) mContent).requestingProgressDialog;
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                return;
            }
        }
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final boolean isMyBookingHistoryNotification = bundle
                    .getBoolean(MY_BOOKING_HISTORY);
            final boolean isCurrentBookingNotification = bundle
                    .getBoolean(CURRENT_BOOKING);
            final boolean isToNotication = bundle
                    .getBoolean(IS_TO_NOTIFICATION);
            bundle.getBoolean(CREDIT_UPDATE_BROADCAST);
            if (isMyBookingHistoryNotification) {
                // If history is already showing, it reloads the list in place; otherwise it only
                // moves the menu selection through the menu fragment.
                if (mContent instanceof BookingHistoryListFragment) {
                    ((BookingHistoryListFragment) mContent)
                            .callBookingHistoryTask(true);
                } else {
                    passengerMenuListFragment.setMenuItem(1);
                }
            } else if (isCurrentBookingNotification) {
                onMenuSelected(0);
            } else if (isToNotication) {
                // Skips the switch when the notification screen is already showing; the row comes
                // from the menu fragment, because its position differs between role menus.
                if (!(mContent instanceof NotificationFragment)) {
                    final int notificationRow =
                            passengerMenuListFragment.getNotificationCountPosition();
                    onMenuSelected(notificationRow);
                    setMenuItem(notificationRow);
                }
            }
        }
    }

    /**
     * Stops the location service started in onCreate and removes the two lifetime receivers
     * registered there.
     */
    @Override
    protected void onDestroy() {
        // stop location service
        final Intent intent = new Intent(this, LocationTracker.class);
        stopService(intent);
        unregisterBroadcastReceivers();
        super.onDestroy();
    }

    /**
     * These three helpers delegate to the menu list fragment, so they must not be called before
     * onCreate has created it.
     */
    public void setMenuTitle(final int position, final String title) {
        passengerMenuListFragment.setTitle(position, title);
    }

    public String getTitle(final int position) {
        return passengerMenuListFragment.getTitle(position);
    }

    public void setMenuItem(int position) {
        passengerMenuListFragment.setMenuItem(position);
    }

    /**
     * format the double values currency figures
     */
    public String formatFigureToTwoPlaces(final double number) {
        // DecimalFormat with US symbols and a '.' separator gives the same output under any device
        // locale. The pattern "0.00" has no grouping, so 1234.5 becomes "1234.50" and 0.5 becomes
        // "0.50".
        final Locale currentLocale = Locale.getDefault();
        final DecimalFormatSymbols otherSymbols =
                new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        final DecimalFormat myFormatter =
                new DecimalFormat("0.00", otherSymbols);

        final String output = myFormatter.format(number);
        return output;
    }

    /**
     * it will show the common dialog
     */
    private void showDialog(final String message, final String action, boolean isCancelable) {
        // Each call builds a new dialog whose OK button reports the action string to
        // DialogDelegate. Only "invalid_session" is acted on, so the empty actions used by the
        // status receiver just close the dialog. Cancelability is applied after show.
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(activity, activity
                .getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    private void dismissEarlierDialog() {

    }

    /**
     * replaces the content fragment and shows the content view
     *
     * @param fragment the fragment to show
     */
    public void loadFragment(final Fragment fragment) {
        // Unlike onMenuSelected, this neither pops the back stack nor checks the session, and it
        // does not update mContent or selectedItem.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();

        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }

    /**
     * Each call posts its own request 3 seconds later. For example, onCreate followed by tapping
     * the booking row produces two requests, and apiCallAsyncTask keeps only the latest task.
     */
    private void creditApiCall() {
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiCallAsyncTask = AsyncTaskForRequest.
                        getCreditBalanceApiTask(activity, new
                                CreditBalanceApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }, 3000);
    }

    /**
     * Runs only when the role stored in preferences is PASSENGER. Row 2 is the passenger credits
     * screen; its title becomes the credits label, four spaces, the currency name and the stored
     * balance. For example, a balance of "13" yields label + "    " + currency + "13".
     */
    public void updateCredit() {
        if (appPreferenceManager.getUserRole()
                .equalsIgnoreCase(PASSENGER)) {
            setMenuTitle(2, activity.getResources().getString(
                    R.string.galdalor_credits) + "    "
                    + activity.getResources().getString(R.string.currency_name)
                    + new AppPreferenceManager(activity).getCreditBalance());
        }
    }

    /**
     * Resets the menu's notification badge to 0.
     */
    public void setPassengerMenuNotificationCount() {
        passengerMenuListFragment.setNotificationCount(0);
    }



    /**
     * Reacts to CREDIT_UPDATE_BROADCAST by redrawing the credits title from the stored balance,
     * without a network call.
     */
    private class UpdateCreditBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // refresh the credit shown in the menu
           updateCredit();
        }
    }

    /**
     * Handles only "invalid_session". It clears all stored preferences, calls clearActivityStack,
     * then opens LoginChooserActivity as a new task.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(final String type) {
            if(type.equalsIgnoreCase("invalid_session")){
                AppPreferenceManager appPreferenceManager = new
                        AppPreferenceManager(activity);
                appPreferenceManager.clearAllData();
                clearActivityStack();
                final Intent intent = new Intent(activity,
                        LoginChooserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Saves the raw response as car type data only when the parser returns a non-null, non-empty
     * list; otherwise earlier data is left as it was.
     */
    private class CarFareApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(final String response) {
            final ArrayList<FareDetailModel> carTypeList = responseParser
                    .getCarTypeList(response);
            if ((carTypeList != null) && (carTypeList.size() != 0)) {

                appPreferenceManager.setCarTypeData(response);
            }
        }

    }

    /**
     * Opens position 1, the booking history screen in both role menus.
     */
    private class AcceptripAlertOkClickListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            onMenuSelected(1);
        }
    }

    /**
     * The lifetime receiver. It first forwards the JSON to the booking screen if that is showing,
     * then sets menu row 0. Accepted, waiting, started, pending, new and assigned show the
     * current-booking title. Ended, cancelled by passenger, any other status, or no parsable
     * status show book-a-car and disconnect the socket. The driver-location timer flag is cleared
     * for every parsed status except pending, new and assigned.
     */
    private class PassengerCurrentBookingBroadcastReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            currentBookingJson = intent
                    .getStringExtra(PASSENGER_CURRENT_BOOKING_JSON);

            final DriverLocationModel driverLocationModel = responseParser
                    .getDriverLocationModel(currentBookingJson);
            if (mContent instanceof BookACarFragment) {
                ((BookACarFragment) mContent).
                        handleTripStatusResponse(currentBookingJson, false);
            }

            if ((driverLocationModel != null)
                    && (driverLocationModel.getStatus() != null)) {
                final String status = driverLocationModel.getStatus();

                if (status.equalsIgnoreCase(STATUS_ACCEPTED)
                        || status.equalsIgnoreCase(STATUS_WAITING)
                        || status.equalsIgnoreCase(STATUS_STARTED)) {

                    setMenuTitle(0, activity.getResources().getString(R.string
                            .current_booking));
                    isToStartTimerForDriverLocation = false;
                } else {
                    if (status.equalsIgnoreCase(STATUS_ENDED)) {
                        setMenuTitle(0, activity.getResources().getString(R.string
                                .book_a_car));
                        isToStartTimerForDriverLocation = false;
                        SocketHelper.getInstance(activity).dissconnectSocket();

                    } else if (status
                            .equalsIgnoreCase(STATUS_PENDING) ||
                            status.equalsIgnoreCase(STATUS_NEW) ||
                            status.equalsIgnoreCase(STATUS_ASSIGNED)) {
                        setMenuTitle(0, activity.getResources().getString(R.string
                                .current_booking));
                    } else if (status
                            .equalsIgnoreCase(STATUS_CANCELLED_BY_PASSENGER)) {
                        setMenuTitle(0, activity.getResources().getString(R.string
                                .book_a_car));
                        isToStartTimerForDriverLocation = false;
                        SocketHelper.getInstance(activity).dissconnectSocket();

                    } else {
                        setMenuTitle(0, activity.getResources().getString(R.string
                                .book_a_car));
                        isToStartTimerForDriverLocation = false;
                        SocketHelper.getInstance(activity).dissconnectSocket();


                    }
                }
            } else {
                setMenuTitle(0, activity.getResources().getString(R.string
                        .book_a_car));
                SocketHelper.getInstance(activity).dissconnectSocket();

            }
        }

    }

    /**
     * Maps dialog answers to navigation. TRIP_STARTED opens the booking screen and DRIVER_CANCEL
     * opens history. RATE_DRIVER opens RateTripActivity with the booking screen's tourId, or an
     * empty id on any other screen. EXIT_MESSAGE calls clearActivityStack, and unknown types are
     * ignored.
     */
    public class PassengerDialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String type) {

            if (type.equalsIgnoreCase(TRIP_STARTED)) {
                onMenuSelected(0);

            } else if (type.equalsIgnoreCase(RATE_DRIVER)) {

                String tourId = "";

                if (mContent instanceof BookACarFragment) {
                    final BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                    tourId = bookACarFragment.tourId;

                }
                final Bundle bundle = new Bundle();
                bundle.putString(TOUR_ID, tourId);
                goToActivity(activity, RateTripActivity.class, bundle);
            } else if (type.equalsIgnoreCase(DRIVER_CANCEL)) {
                onMenuSelected(1);
            }else if (type.equalsIgnoreCase(EXIT_MESSAGE)) {
                clearActivityStack();

            }

        }

    }

    private class StartTripAlertOkClickListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    private class EndTripAlertOkClickListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    private class CancelByDriverTripAlertOkClickListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    /**
     * Clears stored data and opens LoginActivity as a new task; unlike DialogDelegate, it neither
     * clears the activity stack nor uses LoginChooserActivity.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            final AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
                    activity);
            appPreferenceManager.clearAllData();
            final Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private class ApiErrorOkButtonListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }

    /**
     * Calls clearActivityStack when the exit confirmation is accepted.
     */
    private class ExitConfirmOkListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            clearActivityStack();
        }
    }

    /**
     * Stores the raw JSON, then rounds the credit up to a whole number. For example, 12.1 becomes
     * 13, 12.0 stays 12 and -2.5 becomes -2. That count is stored as a string before the menu
     * title is refreshed. Gson throws on malformed JSON, and this method does not catch it.
     */
    private class CreditBalanceApiResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(final String response) {

            final CreditModel creditModel =
                    new Gson().fromJson(response, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(response);
                final int credits = (int) Math.ceil(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + credits);
                updateCredit();
            }
        }
    }

    /**
     * Registered only while resumed. The static ApplicationController flags make most status
     * dialogs appear once per job even when a status repeats. For example, ACCEPTED, ACCEPTED,
     * WAITING, STARTED asks the booking screen for status once. It then clears the accepted flag
     * and shows the arrival dialog, then clears the waiting flag and shows the trip-started
     * dialog.
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            currentBookingJson = intent
                    .getStringExtra(PASSENGER_CURRENT_BOOKING_JSON);

            final DriverLocationModel driverLocationModel = responseParser
                    .getDriverLocationModel(currentBookingJson);

            if ((driverLocationModel != null)
                    && (driverLocationModel.getStatus() != null)) {
                final String status = driverLocationModel.getStatus();
                dismissEarlierDialog();
                // Clearing the started flag here lets a later STARTED show its dialog again;
                // IS_JOB_ACCEPTED blocks repeat status requests until another status clears it.
                if (status.equalsIgnoreCase(STATUS_ACCEPTED)) {
                    ApplicationController.IS_JOB_STARTED = false;
                    if (!ApplicationController.IS_JOB_ACCEPTED) {
                        if (mContent instanceof BookACarFragment) {
                            ((BookACarFragment) mContent).callRequestStatusApi(
                                    true);
                        }
                        ApplicationController.IS_JOB_ACCEPTED = true;
                    }


                } else if (status
                        .equalsIgnoreCase(STATUS_WAITING)) {
                    // The arrival text has its "passengerName" placeholder replaced with the
                    // stored first name.
                    if (!ApplicationController.IS_JOB_WAITING) {
                        ApplicationController.IS_JOB_ACCEPTED = false;
                        if (!ApplicationController.IS_JOB_WAITING) {
                            // show the dialog
                            showDialog(
                                    activity.getResources().getString(
                                            R.string.arrived_waiting_msg)
                                            .replace(
                                                    "passengerName",
                                                    appPreferenceManager
                                                            .getFirstName()),
                                    "", true);
                            ApplicationController.IS_JOB_WAITING = true;
                            ApplicationController.IS_WAITING_ALERT_SHOWED =
                                    true;
                        }
                    }

                } else if (status.equalsIgnoreCase(STATUS_STARTED)) {
                    ApplicationController.IS_JOB_WAITING = false;
                    if (!ApplicationController.IS_JOB_STARTED) {
                        // show the dialog
                        commonMessageDialog = new CommonMessageDialog(
                                activity,
                                activity.getResources().getString(R.string.no),
                                activity.getResources()
                                        .getString(R.string.yes),
                                activity.getResources().getString(
                                        R.string.passenger_trip_started_msg),
                                TRIP_STARTED, passengerDialogDelegate);
                        commonMessageDialog.show();

                        ApplicationController.IS_JOB_STARTED = true;
                    }

                } else if (status.equalsIgnoreCase(STATUS_ENDED)) {
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;
                    // show the dialog
                    commonMessageDialog = new CommonMessageDialog(
                            activity,
                            activity.getResources().getString(R.string.no),
                            activity.getResources().getString(R.string.yes),
                            activity.getResources().getString(
                                    R.string.passenger_trip_ended_msg),
                            RATE_DRIVER, passengerDialogDelegate);

                    creditApiCall();
                    commonMessageDialog.show();
                    if (mContent instanceof BookACarFragment) {
                        final BookACarFragment bookACarFragment = (BookACarFragment) mContent;
                        bookACarFragment.setPassengerMarker();
                    }


                } else if (status
                        .equalsIgnoreCase(STATUS_CANCELLED_BY_DRIVER)) {
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;
                    commonMessageDialog = new CommonMessageDialog(
                            activity,
                            activity.getResources().getString(R.string.no),
                            activity.getResources().getString(R.string.yes),
                            activity.getResources().getString(
                                    R.string.passenger_trip_cancelled_by_driver_msg),
                            DRIVER_CANCEL, passengerDialogDelegate);
                    commonMessageDialog.show();

                } else if (status
                        .equalsIgnoreCase(STATUS_PASSENGER_UNAVALIABLE)) {
                    ApplicationController.IS_JOB_WAITING = false;
                    ApplicationController.IS_JOB_STARTED = false;
                    ApplicationController.IS_JOB_ACCEPTED = false;
                    if ((mContent instanceof BookACarFragment)) {
                        ((BookACarFragment) mContent).cancelRequestingDialogAndApi();
                        showDialog(activity.getResources().getString(
                                R.string.passenger_unavailable_socket_alert), "", true);
                        creditApiCall();
                    }

                }

            }

        }
    }

}
