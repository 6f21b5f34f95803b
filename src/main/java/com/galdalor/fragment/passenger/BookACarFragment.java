package com.galdalor.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.app.SlidingFragmentActivity;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.dialogs.CommonMessageDialog;
import com.galdalor.dialogs.DriverOnRouteNotificationDialog;
import com.galdalor.dialogs.FareCalculatorDialog;
import com.galdalor.dialogs.NoCarNotificationDialog;
import com.galdalor.googleplacemodels.GeoCodeModel;
import com.galdalor.googleplacemodels.PredictionModel;
import com.galdalor.model.BookingStatusResponseModel;
import com.galdalor.model.ChargesModel;
import com.galdalor.model.CreditModel;
import com.galdalor.model.DriverLocationModel;
import com.galdalor.model.ExpireResponseModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.NearbyCarsModel;
import com.galdalor.models.DistanceResponseModel;
import com.galdalor.models.ElementModel;
import com.galdalor.models.RowsModel;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.ResponseParser;
import com.galdalor.operator.OperatorConfirmBookingActivity;
import com.galdalor.passenger.ConfirmBookingActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.socket.SocketHelper;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.GPSTracker;
import com.galdalor.utils.Logger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants {

    // The host cast used throughout; onCreateView and several handlers cast getActivity() to
    // PassengerMenuActivity, so this fragment can only be hosted by that activity.
    private PassengerMenuActivity activity;
    private Button btnRideNow, btnRideLater;

    // carId holds the car type constant that searches, pins and the confirmation bundle use;
    // place_id starts empty and is the value callGeoLocationApi sends, and sourcePlace holds the
    // last resolved pickup address.
    private String carId, mode, placeToSearch = null, sourcePlace, place_id = "";
    // The selected state of these four buttons is what Ride Now and refresh read to decide the car
    // type; setCarButtons clears all four before one is selected again.
    public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4;
    private ImageButton ibtnMenu;
    private ImageButton ibtnClearTextField, ibtnRefresh;

    private ArrayList<PredictionModel> predictionList;
    // Markers for the nearby cars of the requested type, in the reversed order built by
    // GetNearbyCarsApiResultDelegate; initView replaces it with a fresh list.
    private ArrayList<Marker> carMarkerList;

    private GoogleMap mapBookCar;
    // passengerMarker is only added by setCurrentLocationMarker in trip mode or set by a drag; the
    // two trip markers exist only in trip mode and are nulled when returning to booking mode, and
    // the info window adapter compares markers against all three.
    private Marker passengerMarker, carActiveTripMarker, pickupActiveTripMarker;
    // The current pair is the device or last accepted map centre, the new pair the chosen pickup;
    // most lookups use the new pair when it is set and fall back to the current pair. The
    // ForDestScreen pair is a copy sent to the confirmation screen.
    private Double currentLatitude, currentLongitude, currentLatForDestScreen, currentLngForDestScreen,
            newLatitude, newLongitude, receiverLat, receiverLng;
    // Primitive doubles, so 0 means no driver position yet; they come from the first nearby car or
    // from the trip's driver location and feed the ETA runnable and the booking bundle.
    private double driverLat, driverLng;

    private LocationBroadcastReceiver broadCastReciver;
    private IntentFilter locationBroadcastFilter;

    private MapView mapView;
    private NumberFormat formatter;

    private View view, fragmentView;
    private ApiCallAsyncTask apiCallAsyncTaskGetNearbyCars, apiCallAsyncTaskPlaceSearch;
    private Handler mSeacrhNearByCarsHandler;
    private Handler mTripExpireHandler;

    // isSearching picks the searching text over the no-cars text in the info window,
    // isFirstTimeNearByCalled lets the first location broadcast trigger one refresh, and
    // isCurrentBooking is true while the trip view is shown.
    private boolean isSearching = true, isFirstTimeNearByCalled = true, isPlaceSearch, isCurrentBooking, isIgnore;

    private SlidingFragmentActivity slidingFragmentActivity;
    private SocketStatusBroadcastReceiver socketStatusBroadcastReceiver;
    private IntentFilter socketStatusIntentFilter;

    private RequestSuccessBroadcastReceiver requestSuccessBroadcastReceiver;
    private IntentFilter requestProcessIntentFilter;
    // Set when the status API reports an accepted trip and consumed once by the trip-status
    // receiver, so the driver-arrived dialog appears at most once per acceptance.
    private boolean flagWaiting = false;

    private RequestProgressCountDownTimer requestProgressCountDownTimer;
    // Shown while a ride request is pending; tripExpireRunnable only calls the expiry API while
    // this dialog is still showing.
    public ProgressDialog requestingProgressDialog;
    private ApiCallAsyncTask requestStatusApiCallAsyncTask;

    private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
    private IntentFilter passengerCurrentBookingStatusIntentFilter;
    public String tourId;
    private String tripStatus;
    private String userRole;
    private Button btnCancelTrip, btnCallDriver;
    private NoCarNotificationDialog noCarNotificationDialog;
    private DriverOnRouteNotificationDialog driverOnRouteNotificationDialog;
    private CommonMessageDialog commonMessageDialog;
    private TextView txtETA, txtDriverName, txtCarColor, txtCarName, txtCarNo, txtInfoWindow;
    private RelativeLayout rltLayoutCarDetails, rltLayoutTaxi, rltLayoutMapOverlay, rltLayoutFareCalculator, rltLayoutFareCalculatorChild;
    private ImageView imgDriver, imgPassengerIcon;
    private TextView txtAddSource;
    private CommonInfoDialog commonInfoDialog;
    private RelativeLayout rltLayoutLocation;
    private Toast singleToast;

    private FocusOnCarCountDownTimer focusOnCarCountDownTimer;
    // While true, trip updates move the camera onto the driver or pickup marker;
    // FocusOnCarCountDownTimer sets it back to true when it finishes.
    private boolean focusOnCar = true;

    private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;
    private BookingStatusResponseModel bookingStatusResponseModel;

    private LinearLayout lnOverlay;

    // FareCalculatorDialog
    private FareCalculatorDialog dialogFareCalculator;
    // One-shot gate for showNearbyCars: callers arm it right before asking for a search, and
    // showNearbyCars disarms it after it runs, so stray calls do not fire extra requests.
    private boolean canContinueSearching = false;
    // Gate for reverse geocoding; set false after an autocomplete pick so the chosen address stays
    // in the field instead of being replaced by a geocoded one.
    private boolean isAddressLoaded = false;
    // Makes CameraChangedListener drop the first background geocode result instead of writing it
    // into the address field.
    private boolean firstTime = true;
    // While true, camera moves do not move the pickup; set when the autocomplete screen opens and
    // cleared one second after a camera change by widgetFlagRunnable, or at once by the
    // my-location button.
    private boolean isGooglePlaceWidget = true;
    // Tracks the map zoom from CameraChangedListener so every camera animation keeps the user's
    // zoom; reset to 16 by the my-location button and by an autocomplete pick.
    private float zoomLevel = 16.0f;
    private boolean isZooming = false;
    private int ETADriver = 0;
    // Gesture states for the overlay pinch handler set up in setListeners.
    private String DRAG = "DRAG", NONE = "NONE", ZOOM = "ZOOM";
    private boolean isRunningTrip = false;

    // Builds the screen in an order later steps rely on: the location receiver first, then inflate
    // and initView (which sets mapBookCar), an optional restore of trip mode, the default marker,
    // the remaining receivers, the map listeners, and finally a delayed first search and a credit
    // request.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registered on the application context, so it outlives the view unless onDestroyView
        // unregisters it through the same context.
        registerLocationBroadCastReceiver();
        activity = (PassengerMenuActivity) getActivity();

        view = inflater.inflate(R.layout.fragment_book_a_car, null);
        initView(view);
        userRole = appPreferenceManager.getUserRole();

        txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
        mTripExpireHandler = new Handler();
        mSeacrhNearByCarsHandler = new Handler();
        // Standard is selected from the start, so refresh and Ride Now default to CAR_STANDARD
        // before the user picks a type.
        ibtnVehicle1.setSelected(true);
        String menuTitle = ((PassengerMenuActivity) getActivity()).getTitle(0);
        previousZoomLevel = zoomLevel;
        String currentBookingJson = ((PassengerMenuActivity) getActivity()).currentBookingJson;
        // Restores trip mode when the activity's first menu title is CURRENT_BOOKING and it holds
        // a booking JSON; isFromApi is false, so the data is not broadcast again.
        if (menuTitle != null && menuTitle.equals(CURRENT_BOOKING) && currentBookingJson != null) {
            handleTripStatusResponse(currentBookingJson, false);
        }

        // Runs after the restore above, so a car type taken from a restored trip is replaced by
        // standard here.
        carId = CAR_STANDARD;
        isAddressLoaded = true;
        // canContinueSearching is still false at this point, so the search inside addDefaultMaker
        // does nothing; the first real search comes from startMapSearchRunnable two seconds later.
        addDefaultMaker();

        registerBroadcastReceiver();
        registerBroadcastreceiversTripStatus();

        ((PassengerMenuActivity) getActivity()).callCarFareApiTask();
        // The my-location handler resets zoom, shows searching in the address field, re-enables
        // reverse geocoding and camera-driven pickup changes, arms one search and re-reads the
        // location; returning false lets the map still run its default move to the user's
        // position.
        mapBookCar.setMyLocationEnabled(true);
        mapBookCar.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                zoomLevel = 16.0f;
                txtAddSource.setText(activity.getResources().getString(R.string.searching));
                isAddressLoaded = true;
                isGooglePlaceWidget = false;
                canContinueSearching = true;
                txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
                addCurrentMarker();
                return false;
            }
        });

        // Panning the map is what moves the pickup in booking mode; see CameraChangedListener.
        mapBookCar.setOnCameraChangeListener(new CameraChangedListener());

        bookingStatusResponseModel = new BookingStatusResponseModel();
        appPreferenceManager = new AppPreferenceManager(activity);
        // Low-credit flags start cleared on every creation of this view, before the credit request
        // below refreshes the stored balance.
        appPreferenceManager.setLowCreditStatus(false);
        appPreferenceManager.setIsLowCreditUpdate(false);

        ETAHandler = new Handler();
        // Gives the map and the location fix two seconds before startMapSearchRunnable hides the
        // overlay and runs the first nearby-car search.
        new Handler().postDelayed(startMapSearchRunnable, 2000);
        creditApiCall();
        return view;
    }

    // Picks a location with this precedence: the default constants, overridden by a GPS fix, which
    // is itself overridden by ApplicationController.PASSENGER_CURRENT_LAT/LNG when both are set.
    // With a fix it searches, sets both pairs to that point and reverse-geocodes; without one it
    // does the same at the defaults and shows a toast. The search only fires if a caller armed
    // canContinueSearching first.
    private void addCurrentMarker() {
        double latitude = DEFAULT_LATTITUDE, longitude = DEFAULT_LONGITUDE;
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;
            }
            try {
                showNearbyCars(latitude, longitude, carId);
                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                callReverseGeoLocationApi(latitude, longitude);
            } catch (Exception e) {
                // Any failure schedules addDefaultMaker two seconds later, and that method
                // reschedules itself the same way, so attempts repeat until one succeeds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultMaker();
                    }
                }, 2000);
            }

        } else {
            try {
                showNearbyCars(latitude, longitude, carId);
                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                callReverseGeoLocationApi(latitude, longitude);
            } catch (Exception e) {

            }
            Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    // Like addCurrentMarker, but with a fix it stores the coordinates before searching and also
    // moves the camera through setCurrentLocationMarker; it is called at creation and by its own
    // retry.
    public void addDefaultMaker() {
        double latitude = DEFAULT_LATTITUDE, longitude = DEFAULT_LONGITUDE;
        GPSTracker gpsTracker = new GPSTracker(activity);
        Location location = gpsTracker.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
                latitude = ApplicationController.PASSENGER_CURRENT_LAT;
                longitude = ApplicationController.PASSENGER_CURRENT_LNG;
            }

            try {
                currentLatitude = newLatitude = latitude;
                currentLongitude = newLongitude = longitude;
                showNearbyCars(latitude, longitude, carId);
                callReverseGeoLocationApi(latitude, longitude);
                setCurrentLocationMarker(latitude, longitude);
            } catch (Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultMaker();
                    }
                }, 2000);
            }
        } else {
            try {
                showNearbyCars(latitude, longitude, carId);
                // Without a fix only the new pair is set, so currentLatitude stays as it was (null
                // on first use) and code preferring the current pair falls back to the new one.
                newLatitude = latitude;
                newLongitude = longitude;
                callReverseGeoLocationApi(latitude, longitude);
            } catch (Exception e) {

            }

            Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    // Both receivers go on the application context and are paired with unregisterBroadcastReceiver
    // in onDestroyView; unregistering one that was never registered makes Android throw
    // IllegalArgumentException.
    private void registerBroadcastReceiver() {
        socketStatusBroadcastReceiver = new SocketStatusBroadcastReceiver();
        socketStatusIntentFilter = new IntentFilter(SOCKET_STATUS_BROADCAST);
        getActivity().getApplicationContext().registerReceiver(socketStatusBroadcastReceiver, socketStatusIntentFilter);

        requestSuccessBroadcastReceiver = new RequestSuccessBroadcastReceiver();
        requestProcessIntentFilter = new IntentFilter(REQUEST_PROCESS_BROADCAST);
        getActivity().getApplicationContext().registerReceiver(requestSuccessBroadcastReceiver, requestProcessIntentFilter);
    }

    private void unregisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(socketStatusBroadcastReceiver);
        getActivity().getApplicationContext().unregisterReceiver(requestSuccessBroadcastReceiver);
    }

    // Cancels any running poller first so only one polls at a time; the very long duration means
    // onFinish is in effect never reached, leaving a driver-location call every 10 seconds until
    // the timer is cancelled by a socket connect, a 400 error or onDestroyView.
    private void startDriverLocationApiCountDownTimer() {
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        driverLocationApiCountDownTimer = new DriverLocationApiCountDownTimer(99999999999999L, 10000L);
        driverLocationApiCountDownTimer.start();
    }

    private void callDriverLocationApi() {
        // The result goes to handleTripStatusResponse with isFromApi true.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverLocationApi(activity, new DriverLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private Handler ETAHandler;

    // Reschedules itself on every run: every 90 seconds once a driver position is known, every 5
    // seconds while driverLat or driverLng is still 0. A route request is made only when the
    // passenger's current pair and both driver coordinates are set. setCarDetailLayout removes
    // pending runs.
    private Runnable DriverETARunnable = new Runnable() {
        @Override
        public void run() {

            if (currentLatitude != null && currentLongitude != null && driverLng != 0 && driverLat != 0) {
                calculateRoute(currentLatitude, currentLongitude, driverLat, driverLng);
            }

            if (driverLat != 0 && driverLng != 0) {
                ETAHandler.postDelayed(DriverETARunnable, 90000L);//each 90 sec
            } else {
                ETAHandler.postDelayed(DriverETARunnable, 5000L);
            }
        }
    };

    // Central handler for trip state, fed by the driver-location API, the cached booking JSON and
    // the trip-status receiver. It keeps driver details, decides between booking mode and trip
    // mode from the trip status, and in trip mode redraws the driver and pickup pins. Operator and
    // business-owner roles, and a detached fragment, return at once.
    public void handleTripStatusResponse(String json, boolean isFromApi) {
        if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE) || getActivity() == null) {
            return;
        }
        responseParser = new ResponseParser(activity);
        // Error dialogs are off while parsing, because a response without a booking is a normal
        // case here and should not pop a dialog.
        responseParser.setToShowErrorDailog(false);
        DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(json);
        BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(json);
        // The stored details are replaced and persisted only when photo URL and car colour are
        // present, so a partial response does not overwrite a full driver card that
        // setCarDetailLayout reads back from preferences.
        if (bookingStatusResponseTemp != null && bookingStatusResponseTemp.getPhotoUrl() != null && bookingStatusResponseTemp.getCarColor() != null) {
            bookingStatusResponseModel = bookingStatusResponseTemp;
            Log.d("Driver Dtails: ", new Gson().toJson(bookingStatusResponseModel));

            String carDetailsData = new Gson().toJson(bookingStatusResponseModel);
            appPreferenceManager.setCarDetailsData(carDetailsData);
        }
        responseParser.setToShowErrorDailog(true);
        if (driverLocationModel == null) {
            MessageModel messageModel = responseParser.getErrorModel(json);
            // A 400 error message means no active trip: polling stops, the trip markers are
            // dropped and the booking view is restored if the address field is hidden.
            if (messageModel != null
                    && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase(ERROR_MSG)
                    && messageModel.getStatusCode() == 400) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
                pickupActiveTripMarker = null;
                carActiveTripMarker = null;
                if (getActivity() != null) {
                    ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
                    if (!txtAddSource.isShown()) {
                        visibleBookingView();
                    }
                }
            }
        } else {
            // API results are rebroadcast as the current booking, so
            // PassengerCurrentBookingStatusBroadcastReceiver and any other listener see the same
            // data as socket updates.
            if (isFromApi) {
                Intent intent = new Intent();
                intent.setAction(PASSENGER_CURRENT_BOOKING_BROADCAST);
                driverLocationModel.setLatitude(driverLocationModel.getLatitude());
                driverLocationModel.setLongitude(driverLocationModel.getLongitude());
                driverLocationModel.setSlatitude(driverLocationModel.getSlatitude());
                driverLocationModel.setSlongitude(driverLocationModel.getSlongitude());
                driverLocationModel.setStatus(driverLocationModel.getStatus());
                intent.putExtra(PASSENGER_CURRENT_BOOKING_JSON, new Gson().toJson(driverLocationModel));
                activity.sendBroadcast(intent);
            }

            // With a live socket the polling timer is no longer needed; otherwise the socket is
            // started again.
            if (SocketHelper.getInstance(activity).isConnected()) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                SocketHelper.getInstance(activity).initSocketHelper();
            }

            clearCarPins();
            tripStatus = driverLocationModel.getStatus();
            tourId = driverLocationModel.getTourId();
            // Status dispatch: null returns to booking mode; accepted, assigned, started, new,
            // pending and waiting show the trip view; any other status also returns to booking
            // mode.
            if (tripStatus == null) {
                visibleBookingView();
            } else if (tripStatus.equalsIgnoreCase(STATUS_ACCEPTED) || tripStatus.equalsIgnoreCase(STATUS_ASSIGNED)
                    || tripStatus.equalsIgnoreCase(STATUS_STARTED) || tripStatus.equalsIgnoreCase(STATUS_NEW)
                    || tripStatus.equalsIgnoreCase(STATUS_PENDING) || tripStatus.equalsIgnoreCase(STATUS_WAITING)) {
                hideBookingViews();
                mapBookCar.clear();
                // A latitude and longitude of -1 mean the driver has no position yet; then no car
                // pin is drawn and the camera goes to the pickup pin instead.
                if (driverLocationModel.getLatitude() != -1 && driverLocationModel.getLongitude() != -1) {
                    driverLat = driverLocationModel.getLatitude();
                    driverLng = driverLocationModel.getLongitude();
                    // The pin follows the trip's car type: standard uses type 1, premium type 2,
                    // any other type type 3, and carId is switched to the trip's type.
                    int carDrawable = R.drawable.pin_cartype_1;
                    if (driverLocationModel.getCarTypeId() != null) {
                        carId = driverLocationModel.getCarTypeId();
                        if (driverLocationModel.getCarTypeId().equalsIgnoreCase(CAR_STANDARD)) {
                            carDrawable = R.drawable.pin_cartype_1;
                        } else if (driverLocationModel.getCarTypeId().equalsIgnoreCase(CAR_PREMIUM)) {
                            carDrawable = R.drawable.pin_cartype_2;
                        } else {
                            carDrawable = R.drawable.pin_cartype_3;
                        }
                    }
                    carActiveTripMarker = mapBookCar.addMarker(new MarkerOptions()
                            .position(new LatLng(driverLocationModel.getLatitude(), driverLocationModel.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(carDrawable)));
                    if (focusOnCar) {
                        animateCameraOnMarker(carActiveTripMarker.getPosition());
                    }
                }
                pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions()
                        .position(new LatLng(driverLocationModel.getSlatitude(), driverLocationModel.getSlongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                        .draggable(false));
                if (driverLocationModel.getLatitude() == -1 && driverLocationModel.getLongitude() == -1 && focusOnCar) {
                    animateCameraOnMarker(pickupActiveTripMarker.getPosition());
                }
                // Passing null turns off marker dragging while a trip is shown.
                mapBookCar.setOnMarkerDragListener(null);
            } else {
                visibleBookingView();
            }
        }
    }

    // Returns to booking mode: disconnects the socket, clears trip state, markers and the stored
    // booking model so call and cancel cannot act on old data, and shows the booking widgets
    // again.
    private void visibleBookingView() {
        SocketHelper.getInstance(activity).dissconnectSocket();
        rltLayoutLocation.setVisibility(View.VISIBLE);
        bookingStatusResponseModel = new BookingStatusResponseModel();
        rltLayoutCarDetails.setVisibility(View.VISIBLE);
        isCurrentBooking = false;
        imgPassengerIcon.setVisibility(View.VISIBLE);
        txtInfoWindow.setVisibility(View.VISIBLE);
        carActiveTripMarker = null;
        passengerMarker = null;
        tripStatus = null;
        mapBookCar.clear();
        txtHeader.setText(getActivity().getResources().getString(R.string.header_book_a_car));
        txtAddSource.setVisibility(View.VISIBLE);
        ibtnRefresh.setVisibility(View.VISIBLE);
        ibtnRight.setVisibility(View.VISIBLE);
        ibtnVehicle3.setVisibility(View.VISIBLE);
        ibtnVehicle2.setVisibility(View.VISIBLE);
        rltLayoutTaxi.setVisibility(View.VISIBLE);
        ibtnVehicle1.setVisibility(View.VISIBLE);
        btnCancelTrip.setVisibility(View.GONE);
        btnCallDriver.setVisibility(View.GONE);
        ibtnClearTextField.setVisibility(View.VISIBLE);
        // initView runs again on the saved view to re-fetch the map and widgets, rebind listeners
        // and start a new carMarkerList.
        initView(fragmentView);

        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.current_booking));

        if (receiverLat != null && receiverLat != 0 && receiverLng != null && receiverLng != 0) {
            setCurrentLocationMarker(receiverLat, receiverLng);
            showNearbyCars(receiverLat, receiverLng, carId);
        }
    }

    // Switches to trip mode; isCurrentBooking is set first so the camera listener, location
    // receiver and refresh runnable stop treating map moves as new pickups. The booking widgets
    // are hidden, any open fare calculator is dismissed and the driver card is filled by
    // setCarDetailLayout.
    private void hideBookingViews() {
        if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
            return;
        }
        isCurrentBooking = true;
        rltLayoutLocation.setVisibility(View.GONE);
        mapBookCar.clear();
        if (getActivity() != null) {
            imgPassengerIcon.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.GONE);
            ((PassengerMenuActivity) getActivity()).setMenuTitle(0, CURRENT_BOOKING);
            rltLayoutTaxi.setVisibility(View.GONE);
            txtHeader.setText(getActivity().getResources().getString(R.string.current_booking));
            txtAddSource.setVisibility(View.GONE);
            ibtnRefresh.setVisibility(View.GONE);
            ibtnRight.setVisibility(View.INVISIBLE);
            ibtnVehicle1.setVisibility(View.GONE);
            ibtnVehicle3.setVisibility(View.GONE);
            ibtnVehicle2.setVisibility(View.GONE);
            btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);
            ibtnClearTextField.setVisibility(View.GONE);
            if (dialogFareCalculator != null) {
                dialogFareCalculator.dismiss();
            }
            btnCallDriver.setVisibility(View.VISIBLE);
            btnCancelTrip.setVisibility(View.VISIBLE);

            setCarDetailLayout();
        }
    }

    // Keeps the user's current zoomLevel and turns the map north-up.
    private void animateCameraOnMarker(LatLng currentLocation) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation).zoom(zoomLevel).bearing(0)
                .build();

        mapBookCar.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    // Binds widgets and the map from the given view; called from onCreateView and again from
    // visibleBookingView. txtHeader and ibtnRight are inherited fields used right after
    // super.initUI.
    private void initView(View view) {
        super.initUI(view);
        fragmentView = view;
        txtHeader.setText(activity.getResources().getString(R.string.header_book_a_car));
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
        // Every later map call relies on mapBookCar being set here from the child map fragment.
        mapBookCar = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();

        // Both map callbacks must be set before markers get their info windows; see
        // CarMarkerOnClickListener and CarInfoWindowAdapter.
        mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());

        mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());

        imgPassengerIcon = (ImageView) view.findViewById(R.id.img_user_map_icon);
        lnOverlay = (LinearLayout) view.findViewById(R.id.ln_overlay);

        btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
        btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);
        btnRideNow = (Button) view.findViewById(R.id.btn_ride_now);
        btnRideLater = (Button) view.findViewById(R.id.btn_ride_later);
        ibtnVehicle1 = (ImageButton) view.findViewById(R.id.ibtn_vehicle1);
        ibtnVehicle2 = (ImageButton) view.findViewById(R.id.ibtn_vehicle2);
        ibtnVehicle3 = (ImageButton) view.findViewById(R.id.ibtn_vehicle3);
        ibtnVehicle4 = (ImageButton) view.findViewById(R.id.ibtn_scwhite);

        txtETA = (TextView) view.findViewById(R.id.txt_eta);
        txtInfoWindow = (TextView) view.findViewById(R.id.txt_info_window);
        txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
        txtCarColor = (TextView) view.findViewById(R.id.txt_car_color);
        txtCarName = (TextView) view.findViewById(R.id.txt_car_name);
        txtCarNo = (TextView) view.findViewById(R.id.txt_car_number);

        imgDriver = (ImageView) view.findViewById(R.id.img_driver);
        rltLayoutCarDetails = (RelativeLayout) view.findViewById(R.id.rlt_layout_cardetails);
        // The driver card starts hidden; setCarDetailLayout or visibleBookingView make it visible.
        rltLayoutCarDetails.setVisibility(View.GONE);
        rltLayoutTaxi = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype);
        ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);
        txtAddSource = (TextView) view.findViewById(R.id.txt_add_source);
        ibtnRight.setVisibility(View.GONE);
        ibtnRight.setImageResource(R.drawable.btn_done);

        rltLayoutFareCalculator = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator);
        rltLayoutFareCalculatorChild = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator_child);

        ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
        ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);

        rltLayoutMapOverlay = (RelativeLayout) view.findViewById(R.id.rlt_layout_map_overlay);

        // A fresh list replaces the old one; markers from before are removed by the map clears
        // that callers run first.
        carMarkerList = new ArrayList<Marker>();

        btnRideNow.setEnabled(true);
        btnRideNow.setClickable(true);

        rltLayoutLocation = (RelativeLayout) view.findViewById(R.id.rlt_layout_location);
        setListeners();
    }

    // Each vehicle button gets one listener class for both gestures: a tap selects the type and
    // searches, a long press opens the fare calculator. Vehicle 1 is standard, 2 premium, 3
    // express and 4 extra.
    private void setListeners() {
        txtAddSource.setOnClickListener(new addressTextViewClick());
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        btnRideNow.setOnClickListener(new DoneButtonOnClickListener());
        ibtnVehicle1.setOnLongClickListener(new CarGoButtonListener());
        ibtnVehicle1.setOnClickListener(new CarGoButtonListener());
        ibtnVehicle3.setOnLongClickListener(new CarBusinessButtonListener());
        ibtnVehicle3.setOnClickListener(new CarBusinessButtonListener());
        ibtnVehicle2.setOnClickListener(new CarEconomyButtonListener());
        ibtnVehicle2.setOnLongClickListener(new CarEconomyButtonListener());
        ibtnVehicle4.setOnClickListener(new CarExtrasButtonListener());
        ibtnVehicle4.setOnLongClickListener(new CarExtrasButtonListener());
        ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
        rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
        ibtnRefresh.setOnClickListener(new RefreshCarsNearbyOnClickListener());
        ibtnRefresh.setVisibility(View.VISIBLE);

        btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
        btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
        btnRideLater.setOnClickListener(new RideLaterClickListener());
        rltLayoutFareCalculator.setOnClickListener(new FareCalculatorLayoutOnClick());
        rltLayoutFareCalculator.setClickable(true);
        rltLayoutFareCalculatorChild.setOnClickListener(new FareCalculatorInnerLayoutOnClick());

        // Pinch handling on the overlay scales the overlay view itself, not the map: the first
        // finger sets DRAG and the pivot, a second finger more than 10 px away switches to ZOOM.
        // Example: fingers first 200 px apart and now 300 px apart give a scale of 1.5. Returning
        // true consumes every event; startMapSearchRunnable hides this overlay after two seconds.
        lnOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // handle touch events here
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        oldDistPoint = spacingPoint(event);
                        if (oldDist > 10f) {
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        long currentTime = System.currentTimeMillis();
                        System.out.println("current time :" + currentTime);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode != DRAG) {
                            if (mode == ZOOM) {
                                PointF newDist = spacingPoint(event);

                                float newD = spacing(event);
                                float scale = newD / oldDist;
                                float sclx = newDist.x / oldDistPoint.x;
                                float scly = newDist.y / oldDistPoint.y;
                                zoom(scale, scale, start);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;
    private PointF oldDistPoint;

    // Pivot is set before scale so the view grows and shrinks around the given point.
    public void zoom(Float scaleX, Float scaleY, PointF pivot) {
        lnOverlay.setPivotX(pivot.x);
        lnOverlay.setPivotY(pivot.y);
        lnOverlay.setScaleX(scaleX);
        lnOverlay.setScaleY(scaleY);
    }

    // Straight-line distance between the first two pointers; for example, offsets of 30 and 40 px
    // give 50. Needs at least two pointers on screen.
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Signed x and y offsets between the first two pointers, without taking the length.
    private PointF spacingPoint(MotionEvent event) {
        PointF point = new PointF();
        point.x = event.getX(0) - event.getX(1);
        point.y = event.getY(0) - event.getY(1);
        return point;
    }

    // Writes the average of the first two pointer positions into the given point.
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Uses US symbols with a dot separator so the digits do not depend on the device locale; the
    // pattern keeps at least two integer digits and exactly two decimals, so 5.5 becomes "05.50"
    // and 123.456 becomes "123.46".
    public String formatFigureToTwoPlaces(double value) {
        Locale locale = Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        return myFormatter.format(value);
    }

    // Returning true stops the map's default behaviour, so tapping a car pin neither centres the
    // camera nor opens a window; only the pickup and passenger markers show their info windows.
    private class CarMarkerOnClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.equals(pickupActiveTripMarker)) {
                marker.showInfoWindow();
            } else if (marker.equals(passengerMarker)) {
                passengerMarker.showInfoWindow();
            }
            return true;
        }
    }

    // Builds the whole info window; getInfoContents returns null so only getInfoWindow decides.
    // The text is chosen in order: trip pickup with a driver pin gives the driver's ETA, a started
    // trip gives running trip, pending or new gives request pending, the passenger marker gives
    // the ETA of the first car pin or searching or no cars, any other marker gives its ETA from
    // the passenger, and otherwise pickup unknown.
    private class CarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getInfoWindow(Marker marker) {
            String time;
            if (marker.equals(pickupActiveTripMarker) && carActiveTripMarker != null) {
                time = calculateReachingTime(pickupActiveTripMarker.getPosition().latitude, pickupActiveTripMarker.getPosition().longitude, carActiveTripMarker.getPosition().latitude, carActiveTripMarker.getPosition().longitude);
            } else if (tripStatus != null && tripStatus.equalsIgnoreCase(STATUS_STARTED)) {
                time = activity.getResources().getString(R.string._running_trip);
            } else if (tripStatus != null && (tripStatus.equalsIgnoreCase(STATUS_PENDING) || tripStatus.equalsIgnoreCase(STATUS_NEW))) {
                time = activity.getResources().getString(R.string.request_pending);
            } else if (pickupActiveTripMarker != null && carActiveTripMarker != null) {
                time = calculateReachingTime(pickupActiveTripMarker.getPosition().latitude, pickupActiveTripMarker.getPosition().longitude, carActiveTripMarker.getPosition().latitude, carActiveTripMarker.getPosition().longitude);
            } else if (marker.equals(passengerMarker) && passengerMarker != null) {
                if (carMarkerList != null && !carMarkerList.isEmpty()) {
                    // Uses the first marker in carMarkerList, which is the last car of the API
                    // response because the list is reversed before pins are added.
                    LatLng nearestCarPosition = carMarkerList.get(0).getPosition();
                    time = calculateReachingTime(passengerMarker.getPosition().latitude, passengerMarker.getPosition().longitude, nearestCarPosition.latitude, nearestCarPosition.longitude);
                } else {
                    if (isSearching) {
                        time = activity.getResources().getString(R.string.searching);
                    } else {
                        time = activity.getResources().getString(R.string.no_cars);
                    }
                }
            } else if (passengerMarker != null) {
                time = calculateReachingTime(passengerMarker.getPosition().latitude, passengerMarker.getPosition().longitude, marker.getPosition().latitude, marker.getPosition().longitude);
            } else {
                time = activity.getResources().getString(R.string.pickup_unknown);
            }
            // When the fragment is detached this returns null, and the map then falls back to its
            // default window; the same text is also mirrored into txtInfoWindow.
            View v = null;
            if (getActivity() != null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.item_min_reached, null);
                TextView txtReachingTime = (TextView) v.findViewById(R.id.txt_address);
                txtReachingTime.setWidth((int) CommonUtils.dpTopx(50, activity));
                txtReachingTime.setText(time);
                txtInfoWindow.setText(time);
            }
            return v;
        }
    }

    // Turns straight-line distance into whole minutes at the fixed speed, rounding any partial
    // minute up. Example: 1000 m takes 203.36 s, giving 3 min and 23 s, so the text becomes 4 mins
    // away. Under one second both parts are 0 and the away_1 text is returned instead.
    private String calculateReachingTime(Double passengerLattitude, Double passsengerLongitude, Double carLattitude, Double carLongitude) {
        double distanceInMeters = CommonUtils.distFrom(passengerLattitude, passsengerLongitude, carLattitude, carLongitude);
        // assumed average driving speed used for the estimate
        double speedMeterPerSec = 4.91744;
        double timeInSeconds = distanceInMeters / speedMeterPerSec;
        int minRequired = (int) (timeInSeconds / 60);
        int secRequired = (int) (timeInSeconds % 60);
        String minTime;
        // Singular only for exactly one minute; the greater-than test adds nothing beyond the
        // equality check.
        if (minRequired > 0 && minRequired == 1) {
            minTime = activity.getResources().getString(R.string.min);
        } else {
            minTime = activity.getResources().getString(R.string.mins);
        }
        String reachingTime;
        // Arabic uses the formatter loaded in onResume so digits are shown in that locale's style.
        if (!Locale.getDefault().getLanguage().equals(ARABIC_LOCALE_CONSTANT)) {
            reachingTime = minRequired + " " + minTime;
        } else {
            reachingTime = formatter.format(minRequired) + " " + minTime;
        }
        // round up partial minutes
        if (secRequired != 0) {
            minRequired++;
            minTime = activity.getResources().getString(minRequired == 1 ? R.string.min : R.string.mins);
            if (!Locale.getDefault().getLanguage().equals(ARABIC_LOCALE_CONSTANT)) {
                reachingTime = minRequired + " " + minTime;
            } else {
                reachingTime = formatter.format(minRequired) + " " + minTime;
            }
        }
        reachingTime = reachingTime + " " + activity.getResources().getString(R.string.away);
        if (minRequired == 0) {
            reachingTime = activity.getResources().getString(R.string.away_1);
        }
        return reachingTime;
    }

    // Forwards to the fare calculator, which is only created by a long press on a vehicle button;
    // the dialog must exist before this is called.
    public void setLatLngDataToFareDialog(Double lat, Double lng, String address, boolean isDestination) {
        dialogFareCalculator.setLatLngDataToFareDialog(lat, lng, address, isDestination);
    }

    // Tap: clear all selections and select standard, disable Ride Now until results arrive, clear
    // pins, arm one search at the new pickup (or the current point if none) and restart the
    // 30-second refresh. Long press: select standard and open the fare calculator with index 1 and
    // all four buttons.
    private class CarGoButtonListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("SCTaxi Button on Click");
            setCarButtons();
            ibtnVehicle1.setSelected(true);
            btnRideNow.setEnabled(false);
            btnRideNow.setClickable(false);
            btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.color_disabled_btn));
            if (carMarkerList != null) {
                clearCarPins();
            }
            carId = CAR_STANDARD;
            canContinueSearching = true;
            if (newLatitude == null) {
                setCurrentLocationMarker(currentLatitude, currentLongitude);
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else {
                setCurrentLocationMarker(newLatitude, newLongitude);
                showNearbyCars(newLatitude, newLongitude, carId);
            }
            // showNearbyCars already disarms the gate after it runs; this also disarms it when the
            // gate was not consumed.
            canContinueSearching = false;
            resetSearchHandler();
        }

        @Override
        public boolean onLongClick(View v) {
            setCarButtons();
            ibtnVehicle1.setSelected(true);
            dialogFareCalculator = new FareCalculatorDialog((SlidingFragmentActivity) getActivity(), rltLayoutFareCalculator, 1, ibtnVehicle1, ibtnVehicle3, ibtnVehicle2, ibtnVehicle4, currentLatitude, currentLongitude);
            dialogFareCalculator.show();
            canContinueSearching = false;
            resetSearchHandler();
            return true;
        }
    }

    // Same flow as CarGoButtonListener for the express type; the fare calculator gets index 3.
    private class CarBusinessButtonListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("COACH Button on Click");
            setCarButtons();
            ibtnVehicle3.setSelected(true);
            btnRideNow.setEnabled(false);
            btnRideNow.setClickable(false);
            btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.color_disabled_btn));
            if (carMarkerList != null) {
                clearCarPins();
            }
            carId = CAR_EXPRESS;
            canContinueSearching = true;
            if (newLatitude == null) {
                setCurrentLocationMarker(currentLatitude, currentLongitude);
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else {
                setCurrentLocationMarker(newLatitude, newLongitude);
                showNearbyCars(newLatitude, newLongitude, carId);
            }
            canContinueSearching = false;
            resetSearchHandler();
        }

        @Override
        public boolean onLongClick(View v) {
            setCarButtons();
            ibtnVehicle3.setSelected(true);
            dialogFareCalculator = new FareCalculatorDialog((SlidingFragmentActivity) getActivity(), rltLayoutFareCalculator, 3, ibtnVehicle1, ibtnVehicle3, ibtnVehicle2, ibtnVehicle4, currentLatitude, currentLongitude);
            dialogFareCalculator.show();
            canContinueSearching = false;
            resetSearchHandler();
            return true;
        }
    }

    // Same flow as CarGoButtonListener for the extra type; the fare calculator gets index 4.
    private class CarExtrasButtonListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("SCWhite Button on Click");
            setCarButtons();
            ibtnVehicle4.setSelected(true);
            btnRideNow.setEnabled(false);
            btnRideNow.setClickable(false);
            btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.color_disabled_btn));
            if (carMarkerList != null) {
                clearCarPins();
            }
            carId = CAR_EXTRA;
            canContinueSearching = true;
            if (newLatitude == null) {
                setCurrentLocationMarker(currentLatitude, currentLongitude);
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else {
                setCurrentLocationMarker(newLatitude, newLongitude);
                showNearbyCars(newLatitude, newLongitude, carId);
            }
            canContinueSearching = false;
            resetSearchHandler();
        }

        @Override
        public boolean onLongClick(View v) {
            setCarButtons();
            ibtnVehicle4.setSelected(true);
            dialogFareCalculator = new FareCalculatorDialog((SlidingFragmentActivity) getActivity(), rltLayoutFareCalculator, 4, ibtnVehicle1, ibtnVehicle3, ibtnVehicle2, ibtnVehicle4, currentLatitude, currentLongitude);
            dialogFareCalculator.show();
            canContinueSearching = false;
            resetSearchHandler();
            return true;
        }
    }

    // Same flow as CarGoButtonListener for the premium type; the fare calculator gets index 2.
    private class CarEconomyButtonListener implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("PREMIUM Button on Click");
            setCarButtons();
            ibtnVehicle2.setSelected(true);
            btnRideNow.setEnabled(false);
            btnRideNow.setClickable(false);
            btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.color_disabled_btn));

            if (carMarkerList != null) {
                clearCarPins();
            }
            carId = CAR_PREMIUM;
            canContinueSearching = true;
            if (newLatitude == null) {
                setCurrentLocationMarker(currentLatitude, currentLongitude);
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else {
                setCurrentLocationMarker(newLatitude, newLongitude);
                showNearbyCars(newLatitude, newLongitude, carId);
            }
            canContinueSearching = false;
            resetSearchHandler();
        }

        @Override
        public boolean onLongClick(View v) {
            setCarButtons();
            ibtnVehicle2.setSelected(true);
            dialogFareCalculator = new FareCalculatorDialog((SlidingFragmentActivity) getActivity(), rltLayoutFareCalculator, 2, ibtnVehicle1, ibtnVehicle3, ibtnVehicle2, ibtnVehicle4, currentLatitude, currentLongitude);
            dialogFareCalculator.show();
            canContinueSearching = false;
            resetSearchHandler();
            return true;
        }
    }

    // Clears all four so that after the caller selects one, exactly one button is selected.
    private void setCarButtons() {
        ibtnVehicle3.setSelected(false);
        ibtnVehicle1.setSelected(false);
        ibtnVehicle2.setSelected(false);
        ibtnVehicle4.setSelected(false);
    }

    // Public entry that recentres and searches, preferring the current pair over the new pair,
    // unlike most other callers. The search only fires if the gate is already armed, and any
    // exception is swallowed.
    public void setPassengerMarker() {
        try {
            if (currentLatitude != null && currentLongitude != null) {
                setCurrentLocationMarker(currentLatitude, currentLongitude);
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else if (newLatitude != null && newLongitude != null) {
                setCurrentLocationMarker(newLatitude, newLongitude);
                showNearbyCars(newLatitude, newLongitude, carId);
            }
        } catch (Exception e) {
        }
    }

    // Ticks do nothing; when it finishes, camera follow is turned back on and the camera jumps to
    // the driver pin if one exists.
    private class FocusOnCarCountDownTimer extends CountDownTimer {
        public FocusOnCarCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            focusOnCar = true;
            if (carActiveTripMarker != null) {
                animateCameraOnMarker(carActiveTripMarker.getPosition());
            }
        }
    }

    // Removes each car marker, then clears the whole map when a coordinate is known, which also
    // drops passenger and trip markers; with both pairs null only the car markers go.
    private void clearCarPins() {
        for (Marker marker : carMarkerList) {
            marker.remove();
        }
        if (newLatitude != null) {
            clearMapPins(newLatitude, newLongitude);
        } else {
            clearMapPins(currentLatitude, currentLongitude);
        }
        carMarkerList.clear();
    }

    // Runs only when the gate is armed. It cancels any running request so a late result for an
    // older position or type cannot redraw pins, clears the map, falls back to carId when no type
    // is given and starts a request whose delegate remembers that type. The gate is disarmed even
    // when no request was sent.
    private void showNearbyCars(Double latitude, Double longitude, String carTypeId) {
        if (canContinueSearching) {
            txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
            if (apiCallAsyncTaskGetNearbyCars != null) {
                apiCallAsyncTaskGetNearbyCars.cancel(true);
            }
            clearMapPins(latitude, longitude);

            if (carTypeId == null || carTypeId.length() == 0) {
                carTypeId = carId;
            }
            if (latitude != null && longitude != null) {
                apiCallAsyncTaskGetNearbyCars = AsyncTaskForRequest.getNearByCarsApiCallAsyncTask(latitude, longitude, activity, new GetNearbyCarsApiResultDelegate(carTypeId), carTypeId);
                apiCallAsyncTaskGetNearbyCars.execute(apiCallAsyncTaskGetNearbyCars);
            }
            canContinueSearching = false;
        }
    }

    // Handles a nearby-cars response against the type that was requested, not the carId at
    // response time.
    private class GetNearbyCarsApiResultDelegate
            implements ApiCallAsyncTaskDelegate {

        private String carTypeId;

        private GetNearbyCarsApiResultDelegate(String carId) {
            this.carTypeId = carId;
        }

        @Override
        public void apiCallResult(String json) {
            Logger.debug("Nearby Cars--->" + json);
            // Error dialogs are off while parsing, so a failed or empty response falls into the
            // no-cars branch below without a popup.
            responseParser.setToShowErrorDailog(false);
            ArrayList<NearbyCarsModel> nearbyCarsList = responseParser.getNearbyCarsModel(json);
            responseParser.setToShowErrorDailog(true);
            if (nearbyCarsList != null && !nearbyCarsList.isEmpty()) {
                // Reselects the button for the requested type; any type that is not premium,
                // standard or express selects vehicle 4.
                if (carTypeId.equals(CAR_PREMIUM)) {
                    setCarButtons();
                    ibtnVehicle2.setSelected(true);
                } else if (carTypeId.equals(CAR_STANDARD)) {
                    setCarButtons();
                    ibtnVehicle1.setSelected(true);
                } else if (carTypeId.equals(CAR_EXPRESS)) {
                    setCarButtons();
                    ibtnVehicle3.setSelected(true);
                } else {
                    setCarButtons();
                    ibtnVehicle4.setSelected(true);
                }
                isSearching = false;
                // The driver position is taken from the first car in response order, before the
                // list is reversed; a parse failure keeps the previous values.
                try {
                    driverLat = Double.parseDouble(nearbyCarsList.get(0).getLatitude());
                    driverLng = Double.parseDouble(nearbyCarsList.get(0).getLongitude());
                } catch (Exception e) {
                }
                // After reversing, the first car of the response ends up last in carMarkerList;
                // the ETA below reads that last marker.
                Collections.reverse(nearbyCarsList);
                if (carMarkerList != null) {
                    clearCarPins();
                }
                // when type found
                boolean isCarFound = false;

                // Ride Now is enabled whenever the response has any car, even if none match the
                // requested type.
                btnRideNow.setEnabled(true);
                btnRideNow.setClickable(true);
                btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);

                for (NearbyCarsModel nearbyCarsModel : nearbyCarsList) {
                    // Only cars of the requested type get pins; the icon itself comes from the
                    // fragment's carId in addNearbyCabMapPins.
                    if (nearbyCarsModel.getCarTypeId().equals(carTypeId)) {
                        isCarFound = true;

                        Logger.debug("Nearby cars list Latitude" + nearbyCarsModel.getLatitude());
                        Double nearbyLat = Double.parseDouble(nearbyCarsModel.getLatitude());
                        Double nearbyLng = Double.parseDouble(nearbyCarsModel.getLongitude());
                        carMarkerList.add(addNearbyCabMapPins(nearbyLat, nearbyLng, carTypeId));
                    }
                }
                if (newLatitude != null) {
                    setCurrentLocationMarker(newLatitude, newLongitude);
                } else {
                    setCurrentLocationMarker(currentLatitude, currentLongitude);
                }
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : carMarkerList) {
                    builder.include(marker.getPosition());
                }
                if (!carMarkerList.isEmpty()) {
                    // ETA from the new pickup to the last marker, which is the first car of the
                    // response.
                    String time = calculateReachingTime(newLatitude, newLongitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().latitude, carMarkerList.get(carMarkerList.size() - 1).getPosition().longitude);
                    txtInfoWindow.setText(time);
                }
                // Schedules the next refresh 30 seconds from now; results keep the periodic
                // refresh going this way.
                resetSearchHandler();
                boundToMap(builder);
                if (!isCarFound) {
                    // The toast text depends on type: standard gives no taxi, premium no classic,
                    // any other type no VIP.
                    showAToast(carTypeId.equals(CAR_STANDARD) ? activity.getResources().getString(R.string.no_taxi_found)
                            : carTypeId.equals(CAR_PREMIUM) ? activity.getResources().getString(R.string.no_classic_found)
                            : activity.getResources().getString(R.string.no_vip_found));
                }
            } else {
                // Empty or unparsable response: select the type's button, disable Ride Now, forget
                // the markers, recentre on the new pickup and show a no-cars text, with a
                // bike-specific text for the express type.
                if (carTypeId.equals(CAR_PREMIUM)) {
                    setCarButtons();
                    ibtnVehicle2.setSelected(true);
                } else if (carTypeId.equals(CAR_STANDARD)) {
                    setCarButtons();
                    ibtnVehicle1.setSelected(true);
                } else if (carTypeId.equals(CAR_EXPRESS)) {
                    setCarButtons();
                    ibtnVehicle3.setSelected(true);
                } else {
                    setCarButtons();
                    ibtnVehicle4.setSelected(true);
                }
                isSearching = false;
                btnRideNow.setEnabled(false);
                btnRideNow.setClickable(false);
                btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.color_disabled_btn));
                if (carMarkerList != null && !carMarkerList.isEmpty()) {
                    carMarkerList.clear();
                }
                setCurrentLocationMarker(newLatitude, newLongitude);
                if (carTypeId.equalsIgnoreCase(CAR_EXPRESS)) {
                    txtInfoWindow.setText(R.string.no_bike_nearby);
                } else {
                    txtInfoWindow.setText(activity.getResources().getString(R.string.no_cars));
                }
                resetSearchHandler();
            }
        }
    }

    // Animates to the new pickup, or the current point when the new pair is unset. If that throws,
    // the same call is retried every 500 ms through MapBoundRunnable until it succeeds.
    private void boundToMap(LatLngBounds.Builder builder) {
        try {
            LatLng position;
            if (newLatitude != null && newLongitude != null) {
                position = new LatLng(newLatitude, newLongitude);
            } else {
                position = new LatLng(currentLatitude, currentLongitude);
            }

            mapBookCar.animateCamera(CameraUpdateFactory.newLatLng(position), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            new Handler().postDelayed(new MapBoundRunnable(builder), 500);
        }
    }

    // Carries the builder to the delayed retry of boundToMap.
    private class MapBoundRunnable implements Runnable {
        private LatLngBounds.Builder builder;

        public MapBoundRunnable(LatLngBounds.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            boundToMap(builder);
        }
    }

    // Posted two seconds after creation: hides the pinch overlay and arms and runs the first
    // search, preferring the current pair.
    private Runnable startMapSearchRunnable = new Runnable() {

        @Override
        public void run() {
            lnOverlay.setVisibility(View.GONE);
            if (currentLatitude != null && currentLongitude != null) {
                canContinueSearching = true;
                showNearbyCars(currentLatitude, currentLongitude, carId);
            } else if (newLatitude != null && newLongitude != null) {
                canContinueSearching = true;
                showNearbyCars(newLatitude, newLongitude, carId);
            }
        }
    };

    // Posted 190 seconds after a ride request; if the requesting dialog is still up, the request
    // is expired on the server using the global tour id.
    private Runnable tripExpireRunnable = new Runnable() {

        @Override
        public void run() {
            if (requestingProgressDialog != null && requestingProgressDialog.isShowing()) {
                TripExpireApi(ApplicationController.CURRENT_TOUR_ID);
            }
        }
    };

    // Periodic refresh fired 30 seconds after resetSearchHandler; it does not repost itself, the
    // next run is scheduled by the search result. It searches only outside trip mode, but arms the
    // gate in both modes, so in trip mode the next showNearbyCars call from any path will send a
    // request.
    private Runnable searchNearByCarsRunnable = new Runnable() {

        @Override
        public void run() {
            canContinueSearching = true;
            try {
                if (!isCurrentBooking) {
                    if (currentLatitude != null && currentLongitude != null) {
                        showNearbyCars(currentLatitude, currentLongitude, carId);
                    } else if (newLatitude != null && newLongitude != null) {
                        showNearbyCars(newLatitude, newLongitude, carId);
                    }
                }
            } catch (Exception e) {

            }

        }
    };

    // The icon follows the fragment's carId, not the carTypeId argument: standard uses type 1,
    // premium type 2, any other type type 3.
    private Marker addNearbyCabMapPins(Double latitude, Double longitude, String carTypeId) {
        LatLng cabLatLng = new LatLng(latitude, longitude);
        Marker nearbyCabMarker = null;
        String carId = this.carId;
        if (latitude != null && longitude != null) {
            nearbyCabMarker = mapBookCar.addMarker(new MarkerOptions().position(cabLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(carId.equalsIgnoreCase(CAR_STANDARD) ? R.drawable.pin_cartype_1 : carId.equalsIgnoreCase(CAR_PREMIUM) ? R.drawable.pin_cartype_2 : R.drawable.pin_cartype_3)));
        }
        return nearbyCabMarker;
    }

    // Clears every marker on the map when both coordinates are given and does nothing otherwise;
    // the position itself is not used.
    private void clearMapPins(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            LatLng currentLocation = new LatLng(latitude, longitude);
            if (latitude != null && longitude != null) {
                mapBookCar.clear();
            }
        }
    }

    // On drop, the dragged marker becomes the pickup: the address is cleared, reverse geocoding is
    // re-enabled, the map is cleared and recentred, and a geocode and a search follow; the search
    // only fires if the gate was armed.
    private class PickUpPointMarkerDragListener implements GoogleMap.OnMarkerDragListener {

        @Override
        public void onMarkerDragStart(Marker marker) {
            txtAddSource.setText("");
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            isAddressLoaded = true;
            passengerMarker = marker;
            LatLng location = marker.getPosition();
            newLatitude = location.latitude;
            newLongitude = location.longitude;

            txtAddSource.setText("");
            clearCarPins();
            setCurrentLocationMarker(newLatitude, newLongitude);
            callReverseGeoLocationApi(newLatitude, newLongitude);
            showNearbyCars(newLatitude, newLongitude, carId);
        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }
    }

    // Every resume builds a new shared ResponseParser, fetches the driver location once (which may
    // switch to trip mode), loads the number formatter used for Arabic ETAs and restarts the
    // 30-second refresh that onPause stopped.
    @Override
    public void onResume() {
        super.onResume();
        responseParser = new ResponseParser(activity);
        callDriverLocationApi();
        formatter = ApplicationController.getNumberFormatter();
        resetSearchHandler();
    }

    // Location updates are ignored in trip mode. The first branch reads coordinates from the
    // intent's string extras; the other branch does not read the intent, it keeps a copy of the
    // current pair for the confirmation screen, recentres on it, triggers one refresh on the first
    // broadcast and reverse-geocodes it.
    private class LocationBroadcastReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isCurrentBooking) {
                if (isPlaceSearch && newLatitude == null && newLongitude == null) {
                    currentLatitude = Double.valueOf(intent.getStringExtra(LATITUDE));
                    currentLongitude = Double.valueOf(intent.getStringExtra(LONGITUDE));
                } else {
                    if (currentLatitude != null && currentLongitude != null) {
                        currentLatForDestScreen = currentLatitude;
                        currentLngForDestScreen = currentLongitude;
                    }
                    setCurrentLocationMarker(currentLatitude, currentLongitude);
                    if (isFirstTimeNearByCalled) {
                        ibtnRefresh.performClick();
                        isFirstTimeNearByCalled = false;
                    }
                    callReverseGeoLocationApi(currentLatitude, currentLongitude);
                }
            }
        }
    }


    // Registered on the application context and paired with unregisterLocationBroadcastReceiver in
    // onDestroyView.
    private void registerLocationBroadCastReceiver() {
        broadCastReciver = new LocationBroadcastReceiver();
        locationBroadcastFilter = new IntentFilter(LOCATION_BROADCAST);
        getActivity().getApplicationContext().registerReceiver(broadCastReciver, locationBroadcastFilter);
        Logger.debug("");
    }

    // Stops the 30-second refresh while the fragment is not visible; onResume restarts it.
    @Override
    public void onPause() {
        mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        super.onPause();
    }

    // Stops the polling timers and the pending expiry, removes the map fragment and unregisters
    // all four receivers; each unregister needs its matching registration from onCreateView to
    // have run.
    @Override
    public void onDestroyView() {
        if (driverLocationApiCountDownTimer != null) {
            driverLocationApiCountDownTimer.cancel();
        }
        cancelRequestProgressTimer();
        mTripExpireHandler.removeCallbacks(tripExpireRunnable);
        removeMapFragment();
        unregisterLocationBroadcastReceiver();
        unregisterBroadcastReceiver();
        unregisterBroadcastReceiversTripStatus();
        super.onDestroyView();

    }

    private void unregisterLocationBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(broadCastReciver);
    }

    // Looks up R.id.map in the activity's fragment manager and removes it with this fragment's
    // manager; a failed commit is printed and ignored.
    public void removeMapFragment() {
        SupportMapFragment mapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Moves the camera only, at the current zoom, without adding a marker.
    private void setCurrentMarkerInCenter(Double lattitude, Double longitude) {
        LatLng currentLocation = new LatLng(lattitude, longitude);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)
                .zoom(zoomLevel)
                .bearing(0)
                .build();
        mapBookCar.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    // Moves the camera to the point at the current zoom. In trip mode it also adds a hidden,
    // draggable user marker and asks for its info window. isSearching becomes true so the info
    // window says searching until a search result arrives.
    private void setCurrentLocationMarker(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            LatLng currentLocation = new LatLng(latitude, longitude);
            if (isCurrentBooking) {
                passengerMarker = mapBookCar.addMarker(new MarkerOptions()
                        .position(currentLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                        .draggable(true));
                passengerMarker.setVisible(false);
                passengerMarker.showInfoWindow();
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .build();

            mapBookCar.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));


            isSearching = true;
        }
    }


    // Recentres on the new pickup, or on the current point when no pickup is set.
    private class MapCenterRunnable implements Runnable {

        @Override
        public void run() {
            if (newLatitude != null) {
                setCurrentMarkerInCenter(newLatitude, newLongitude);
            } else {
                setCurrentMarkerInCenter(currentLatitude, currentLongitude);
            }
        }


    }

    // Removing before posting keeps at most one refresh pending, so each user action or search
    // result pushes the next automatic search 30 seconds out.
    private void resetSearchHandler() {
        if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
            mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable, 30 * 1000);
        }
    }

    // No-op callback for single-button info dialogs.
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String result) {

        }
    }

    // Fills the driver card from the details JSON that handleTripStatusResponse stored in
    // preferences. The card is shown only when status, car colour and photo are present, colour is
    // not "-1" and status is neither pending nor assigned; call and cancel are hidden unless the
    // trip is accepted or waiting. Any exception, such as malformed stored JSON, is swallowed.
    private void setCarDetailLayout() {
        try {
            if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                return;
            }
            String carDetailsData = appPreferenceManager.getCarDetailsData();
            if (carDetailsData != null && carDetailsData.length() > 0) {
                // Only replaces the in-memory model when preferences hold data, so an empty store
                // keeps whatever model is already loaded.
                bookingStatusResponseModel = new Gson().fromJson(carDetailsData, BookingStatusResponseModel.class);
            }

            if (bookingStatusResponseModel != null
                    && bookingStatusResponseModel.getStatus() != null && bookingStatusResponseModel.getCarColor() != null
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_PENDING)
                    && bookingStatusResponseModel.getPhotoUrl() != null
                    && !bookingStatusResponseModel.getCarColor().equalsIgnoreCase("-1")
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_PENDING)
                    && !bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_ASSIGNED)) {

                rltLayoutCarDetails.setVisibility(View.VISIBLE);
                txtDriverName.setText(bookingStatusResponseModel.getFullName());
                txtCarColor.setText(bookingStatusResponseModel.getCarColor());
                txtCarName.setText(bookingStatusResponseModel.getModelName());
                txtCarNo.setText(bookingStatusResponseModel.getCarPlateNo());
                loadDriverImage(bookingStatusResponseModel.getPhotoUrl());
                if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_ACCEPTED)
                        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_WAITING)) {
                    btnCallDriver.setVisibility(View.GONE);
                    btnCancelTrip.setVisibility(View.GONE);
                }
                ETAHandler.removeCallbacks(DriverETARunnable);
                // An accepted trip with both positions known gets one route-based ETA; other
                // statuses hide the ETA text.
                if (bookingStatusResponseModel.getStatus().equalsIgnoreCase(STATUS_ACCEPTED)) {
                    if (currentLatitude != null && currentLongitude != null && driverLng != 0 && driverLat != 0) {
                        calculateRoute(currentLatitude, currentLongitude, driverLat, driverLng);
                    }
                } else {
                    txtETA.setVisibility(View.GONE);
                    ETAHandler.removeCallbacks(DriverETARunnable);
                }
            } else {
                txtETA.setVisibility(View.VISIBLE);
                rltLayoutCarDetails.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // Keeps one info dialog at a time by dismissing the previous one; cancelability is set after
    // showing.
    private void showDialog(String message, String action, boolean isCancelable) {
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }
    }

    // Dismisses any info dialog first; the action "call_cancel_trip" passed here is the string
    // TwoButtonDialog checks before cancelling.
    private void showTwoButtonDialog(String message, String action, boolean isCancelable) {
        dismissEarlierDialog();
        commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes), message, action, new TwoButtonDialog());
        commonMessageDialog.show();
        commonMessageDialog.setCancelable(isCancelable);
    }

    // Asks the distance API for a route from passenger to driver without a progress bar;
    // RouteCalculateApiCallResult writes the result into txtETA.
    private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
        ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
        apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
        apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
    }

    // Reads the duration value of each element of the first row, so the last element's value wins,
    // and divides it by 60 as seconds. Example: 725 gives 12.08, shown as 12 minutes away. A value
    // of 0 leaves the less-than-a-minute text, and parse errors are ignored.
    private class RouteCalculateApiCallResult
            implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            Gson gson = new Gson();

            try {
                DistanceResponseModel distanceResponseModel = gson.fromJson(json, DistanceResponseModel.class);
                // These two statuses mean the whole request gave no route, so only an error toast
                // is shown.
                if (distanceResponseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") || distanceResponseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                } else {
                    double timeinmins = 0;
                    if (distanceResponseModel.getRows().get(0).getElements().get(0).getStatus() != null && !distanceResponseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                        for (int i = 0; i < distanceResponseModel.getRows()
                                .get(0).getElements().size(); i++) {
                            timeinmins = distanceResponseModel.getRows().get(0).getElements().get(i).getDuration().getValue();
                            timeinmins = timeinmins/60;
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                    if (timeinmins > 0) {
                        txtETA.setText((int)(timeinmins) + " minutes away");
                    } else {
                        txtETA.setText("Less than a minute away");

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void loadDriverImage(String driverImage) {
        // The photo path is relative and is appended to the server base address and project name;
        // Picasso shows a profile placeholder until the image loads.
        String imgUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + driverImage;

        String url = null;
        if (imgUrl != null && !imgUrl.equals("")) {
            url = imgUrl;
            Picasso.with(activity).load(url).placeholder(R.drawable.icon_profile).into(imgDriver);

        }
    }

    // ACTION_CALL dials at once instead of opening the dialer, which Android allows only with the
    // call-phone permission. A missing or empty number shows a non-cancelable info dialog.
    private class CallDriverOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (bookingStatusResponseModel != null) {
                if (bookingStatusResponseModel.getDriverNumber() != null && !bookingStatusResponseModel.getDriverNumber().equalsIgnoreCase("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + bookingStatusResponseModel.getDriverNumber()));
                    activity.startActivity(callIntent);
                } else {
                    showDialog(activity.getResources().getString(R.string.driver_number_unavailable), "", false);
                }
            }
        }
    }

    // Cancelling first fetches the cancellation charges; the actual cancel request runs only after
    // the user confirms in the two-button dialog.
    private class CancelTripOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            getCancellationChargesApi();
        }
    }

    // Timer ticks pass false and leave an earlier request running; socket-triggered calls pass
    // true and cancel the outstanding request before starting a new one.
    public void callRequestStatusApi(boolean isFromSocketBroadCast) {
        if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
            return;
        }
        if (isFromSocketBroadCast && requestStatusApiCallAsyncTask != null) {
            requestStatusApiCallAsyncTask.cancel(true);
        }
        requestStatusApiCallAsyncTask = AsyncTaskForRequest.getRequestStatusApiCallAsyncTask(activity, new StatusApiCallResult());
        requestStatusApiCallAsyncTask.execute(requestStatusApiCallAsyncTask);
    }

    // A 400 error with no booking dismisses the requesting dialog, shows the no-car dialog and
    // stops polling. Accepted keeps the driver details, arms flagWaiting, stops polling and shows
    // the driver-on-route dialog; pending stops polling and shows the no-car dialog. Any parsed
    // booking then recentres and searches, which only fires if the gate is armed.
    private class StatusApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                return;
            }
            responseParser.setToShowErrorDailog(false);
            BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(json);
            if (bookingStatusResponseTemp == null) {
                MessageModel messageModel = responseParser.getErrorModel(json);
                if (messageModel != null
                        && messageModel.getType().equals(ERROR_MSG)
                        && messageModel.getStatusCode() == 400) {
                    if (requestingProgressDialog != null) {
                        requestingProgressDialog.dismiss();
                    }
                    AlertDialogMessage alertDialogMessage = new AlertDialogMessage();

                    if (noCarNotificationDialog != null) {
                        noCarNotificationDialog.cancel();
                    }
                    noCarNotificationDialog = new NoCarNotificationDialog(activity);
                    noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noCarNotificationDialog.show();
                    cancelRequestProgressTimer();
                }
            } else {
                if (bookingStatusResponseTemp.getStatus() != null) {
                    if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase(STATUS_ACCEPTED)) {
                        flagWaiting = true;
                        bookingStatusResponseModel = bookingStatusResponseTemp;
                        Logger.debug("Driver Dtails: " + new Gson().toJson(bookingStatusResponseModel));
                        cancelRequestProgressTimer();

                        if (driverOnRouteNotificationDialog != null) {
                            driverOnRouteNotificationDialog.cancel();
                        }
                        driverOnRouteNotificationDialog = new DriverOnRouteNotificationDialog(activity, bookingStatusResponseModel);
                        driverOnRouteNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        driverOnRouteNotificationDialog.show();
                    } else if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase(STATUS_PENDING)) {
                        cancelRequestProgressTimer();
                        if (noCarNotificationDialog != null) {
                            noCarNotificationDialog.cancel();
                        }
                        noCarNotificationDialog = new NoCarNotificationDialog(activity);
                        noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        noCarNotificationDialog.show();
                    }
                }
                if (currentLatitude != null && currentLongitude != null) {
                    setCurrentLocationMarker(currentLatitude, currentLongitude);
                    showNearbyCars(currentLatitude, currentLongitude, carId);
                } else if (newLatitude != null && newLongitude != null) {
                    setCurrentLocationMarker(newLatitude, newLongitude);
                    showNearbyCars(newLatitude, newLongitude, carId);
                }
            }
        }
    }

    // Cancels the trip for the given tour id; CancelTripApiCallResult handles the result.
    private void TripCancelApi(String tourId) {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(tourId, getActivity(), new CancelTripApiCallResult());
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    // Expires a pending request for the given tour id; ExpireTripApiCallResult handles the result.
    private void TripExpireApi(String tourId) {
        ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest.getExpireTripPassengerApiTask(tourId, getActivity(), new ExpireTripApiCallResult());
        expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
    }

    // A success-type message returns to booking mode, refreshes the credit balance and shows a
    // cancellable cancelled dialog; other results are left as they are.
    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && (messageModel == null || messageModel.getType() != null)
                    && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase(SUCCESS_MSG)) {
                visibleBookingView();
                creditApiCall();
                showDialog(activity.getResources().getString(R.string.trip_cancelled), "", true);
            }
        }
    }

    private void getCancellationChargesApi() {
        ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancellationChargesApiTask(getActivity(), new CancellationChargesApiCallResult());
        cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
    }

    // The server's charges message becomes the text of the yes/no confirmation.
    private class CancellationChargesApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            ChargesModel chargesModel = responseParser.getChargesModel(json);
            if (chargesModel != null) {
                showTwoButtonDialog(chargesModel.getMessage(), "call_cancel_trip", true);
            }
        }
    }

    // Only the "call_cancel_trip" action cancels, using the tourId stored by
    // handleTripStatusResponse.
    public class TwoButtonDialog implements CommunicationInterface {

        @Override
        public void setCommunication(String result) {
            if (result.equalsIgnoreCase("call_cancel_trip")) {
                TripCancelApi(tourId);
            }
        }
    }

    // Registered on the application context and paired with unregisterBroadcastReceiversTripStatus
    // in onDestroyView.
    private void registerBroadcastreceiversTripStatus() {
        passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
        passengerCurrentBookingStatusIntentFilter = new IntentFilter(PASSENGER_CURRENT_BOOKING_BROADCAST);
        getActivity().getApplicationContext().registerReceiver(passengerCurrentBookingStatusBroadcastReceiver, passengerCurrentBookingStatusIntentFilter);
    }

    private void unregisterBroadcastReceiversTripStatus() {
        getActivity().getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
    }

    /**
     * This BroadCast used for handling Trip Status
     */
    private class PassengerCurrentBookingStatusBroadcastReceiver
            extends BroadcastReceiver {

        /**
         * Merges each non-null driver and car field into the current model so a partial socket
         * update does not erase details. Pending and new statuses go through
         * handleTripStatusResponse; call and cancel are hidden unless accepted or waiting. Waiting
         * right after an acceptance shows the arrival dialog once, with the user's first name put
         * in place of the passengerName placeholder. Any exception, such as an unparsable payload,
         * is swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                    return;
                }
                String currentBookingJson = intent.getStringExtra(PASSENGER_CURRENT_BOOKING_JSON);
                DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);
                BookingStatusResponseModel bookingStatusResponseTemp = responseParser.getBookingStatusResponse(currentBookingJson);

                if (bookingStatusResponseTemp.getCarPlateNo() != null)
                    bookingStatusResponseModel.setCarPlateNo(bookingStatusResponseTemp.getCarPlateNo());

                if (bookingStatusResponseTemp.getModelName() != null)
                    bookingStatusResponseModel.setModelName(bookingStatusResponseTemp.getModelName());
                if (bookingStatusResponseTemp.getCarYear() != null)
                    bookingStatusResponseModel.setCarYear(bookingStatusResponseTemp.getCarYear());
                if (bookingStatusResponseTemp.getCarTypeId() != null)
                    bookingStatusResponseModel.setCarTypeId(bookingStatusResponseTemp.getCarTypeId());
                if (bookingStatusResponseTemp.getCarColor() != null)
                    bookingStatusResponseModel.setCarColor(bookingStatusResponseTemp.getCarColor());
                if (bookingStatusResponseTemp.getDriverNumber() != null)
                    bookingStatusResponseModel.setDriverNumber(bookingStatusResponseTemp.getDriverNumber());
                if (bookingStatusResponseTemp.getRating() != null)
                    bookingStatusResponseModel.setRating(bookingStatusResponseTemp.getRating());

                if (driverLocationModel != null && driverLocationModel.getStatus() != null) {
                    String status = driverLocationModel.getStatus();
                    if (status.equalsIgnoreCase(STATUS_PENDING) || status.equalsIgnoreCase(STATUS_NEW)) {
                        handleTripStatusResponse(currentBookingJson, false);
                    }

                    if (!status.equalsIgnoreCase(STATUS_ACCEPTED) && !status.equalsIgnoreCase(STATUS_WAITING)) {
                        btnCancelTrip.setVisibility(View.GONE);
                        btnCallDriver.setVisibility(View.GONE);
                    }
                    if (bookingStatusResponseTemp.getStatus().equalsIgnoreCase(STATUS_WAITING) && flagWaiting) {
                        ApplicationController.IS_JOB_WAITING = true;
                        flagWaiting = false;
                        showDialog(activity.getResources().getString(R.string.arrived_waiting_msg).replace("passengerName", appPreferenceManager.getFirstName()), "", true);

                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Shows the requesting dialog and starts polling the request status
     */
    private class RequestSuccessBroadcastReceiver
            extends BroadcastReceiver {

        /**
         * Starts status polling every 10 seconds and shows a non-cancelable requesting dialog; the
         * previous timer and dialog are cleared first so only one polls. The expiry check is reset
         * to 190 seconds from now.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                return;
            }
            cancelRequestProgressTimer();
            requestProgressCountDownTimer = new RequestProgressCountDownTimer(999999999999999999L, 10000L);
            requestProgressCountDownTimer.start();

            requestingProgressDialog = new ProgressDialog(activity);
            requestingProgressDialog.setMessage(getActivity().getResources().getString(R.string._requesting));
            requestingProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestingProgressDialog.setCancelable(false);
            requestingProgressDialog.setCanceledOnTouchOutside(false);
            requestingProgressDialog.show();

            mTripExpireHandler.removeCallbacks(tripExpireRunnable);
            mTripExpireHandler.postDelayed(tripExpireRunnable, 190000L);
        }
    }

    private class SocketStatusBroadcastReceiver
            extends BroadcastReceiver {

        /**
         * A connected socket stops driver-location polling; a lost one starts it only when
         * PassengerMenuActivity.isToStartTimerForDriverLocation is true.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                return;
            }
            boolean isConnected = intent.getBooleanExtra(SOCKET_STATUS_BROADCAST, false);
            if (isConnected) {
                if (driverLocationApiCountDownTimer != null) {
                    driverLocationApiCountDownTimer.cancel();
                }
            } else {
                if (PassengerMenuActivity.isToStartTimerForDriverLocation) {
                    startDriverLocationApiCountDownTimer();
                }
            }
        }
    }

    // Each 10-second tick asks for the request status; the very long duration means onFinish is in
    // effect never reached, so polling runs until cancelRequestProgressTimer is called.
    private class RequestProgressCountDownTimer extends CountDownTimer {
        public RequestProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callRequestStatusApi(false);
        }

        @Override
        public void onFinish() {
        }
    }

    // Stops request polling and its dialog, sets the first menu title and returns to booking mode
    // if the address field is not on screen.
    public void cancelRequestingDialogAndApi() {
        AlertDialogMessage alertDialogMessage = new AlertDialogMessage();

        cancelRequestProgressTimer();
        // set menuTitle to Current_Booking ...
        ((PassengerMenuActivity) getActivity()).setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
        if (!txtAddSource.isShown()) {
            visibleBookingView();
        }
    }


    // Both steps are guarded by null checks, so it can be called before any request was started or
    // more than once.
    private void cancelRequestProgressTimer() {
        if (requestProgressCountDownTimer != null) {
            requestProgressCountDownTimer.cancel();
        }
        if (requestingProgressDialog != null) {
            requestingProgressDialog.dismiss();
        }
    }

    // A null result or an empty result list shows unknown location; otherwise the first formatted
    // address becomes both sourcePlace and the field text.
    private class ReverseGeoCodeApiCallResult
            implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(json);
            isIgnore = true;
            if (geoCodeModel == null) {
                txtAddSource.setText(getActivity().getResources().getString(R.string.unknown_location));
            } else {
                sourcePlace = txtAddSource.getText().toString();
                if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                    sourcePlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
                    txtAddSource.setText(sourcePlace);
                } else {
                    txtAddSource.setText(getActivity().getResources().getString(R.string.unknown_location));
                }
            }
        }
    }

    // Takes the coordinates of the first result as the new pickup and searches there if the gate
    // is armed.
    private class GeoCodeApiCallResult
            implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(json);
            if (geoCodeModel != null) {
                newLatitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLat();
                newLongitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLng();
                if (newLongitude != null && newLatitude != null) {
                    showNearbyCars(newLatitude, newLongitude, carId);
                }
            }
        }
    }

    // The result goes to CreditBalanceApiResult, which stores the balance and updates the menu.
    private void creditApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditBalanceApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Stores the raw JSON and the balance rounded up to a whole number, so 12.3 becomes "13", then
    // asks the activity to refresh its credit display.
    private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            CreditModel creditModel = new Gson().fromJson(json, CreditModel.class);
            if (creditModel != null) {
                appPreferenceManager.setCreditDetailsData(json);
                int credit = (int) Math.ceil(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + credit);
                if (activity instanceof PassengerMenuActivity) {
                    activity.updateCredit();
                }
            }
        }
    }

    // Does nothing while isAddressLoaded is false, which keeps an autocomplete address in the
    // field; runs without a progress bar.
    private void callReverseGeoLocationApi(Double currentLatitude, Double currentLongitude) {
        if (isAddressLoaded) {
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, currentLatitude, currentLongitude, new ReverseGeoCodeApiCallResult());
            apiCallAsyncTask.setProgressBarVisible(false);
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    // Only empties the text; Ride Now then asks the user to pick a pickup location.
    private class ClearTextFieldOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtAddSource.setText("");
        }
    }

    // Looks up coordinates for the place_id field; GeoCodeApiCallResult uses them as the pickup.
    private void callGeoLocationApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, place_id, new GeoCodeApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    // Tapping outside the fare calculator's content dismisses it; the dialog must have been
    // created by a long press first.
    private class FareCalculatorLayoutOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dialogFareCalculator.dismiss();
        }
    }

    // A clickable child consumes its own taps, so taps inside the calculator do not reach the
    // outer dismiss handler.
    private class FareCalculatorInnerLayoutOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    // Validates the pickup text: empty asks for a pickup, the searching text asks the user to
    // wait. Otherwise a missing new pair falls back to the current pair, the car type comes from
    // the selected button ("5" when none is selected), and the bundle opens the passenger or
    // operator confirmation screen depending on role. Coordinates travel as strings, so an unset
    // value becomes "null". The global and stored tour ids are cleared afterwards and any
    // exception is swallowed.
    private class DoneButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                hideKeyboard(txtAddSource);
                if (txtAddSource.getText().toString().trim().equalsIgnoreCase("")) {
                    showDialog(getActivity().getString(R.string.please_select_pickup_location), "", true);
                } else if (txtAddSource.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
                    showDialog(activity.getString(R.string.wait_fetching_location), "", true);
                } else if (!txtAddSource.getText().toString().trim().equalsIgnoreCase("")) {
                    sourcePlace = txtAddSource.getText().toString();
                    if (newLatitude == null) {
                        newLatitude = currentLatitude;
                    }
                    if (newLongitude == null) {
                        newLongitude = currentLongitude;
                    }
                    if (ibtnVehicle1.isSelected()) {
                        carId = CAR_STANDARD;
                    } else if (ibtnVehicle2.isSelected()) {
                        carId = CAR_PREMIUM;
                    } else if (ibtnVehicle3.isSelected()) {
                        carId = CAR_EXPRESS;
                    } else if (ibtnVehicle4.isSelected()) {
                        carId = CAR_EXTRA;
                    } else {
                        carId = "5";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("pickUpPlace", sourcePlace);
                    bundle.putString("pickUpLatitude", "" + String.valueOf(newLatitude));
                    bundle.putString("pickUpLongitude", "" + String.valueOf(newLongitude));
                    bundle.putString("currentLatitude", "" + String.valueOf(currentLatForDestScreen));
                    bundle.putString("currentLongitude", "" + String.valueOf(currentLngForDestScreen));
                    bundle.putString("carId", carId);
                    bundle.putDouble("driverLocationLat", driverLat);
                    bundle.putDouble("driverLocationLng", driverLng);
                    if (!userRole.equalsIgnoreCase(OPERATOR_ROLE) && !userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                        Intent intent = new Intent(activity, ConfirmBookingActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, RESULT_BOOKING_SUCCESS);
                    } else {
                        Intent intent = new Intent(activity, OperatorConfirmBookingActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, RESULT_BOOKING_SUCCESS);
                    }
                    ApplicationController.CURRENT_TOUR_ID = "";
                    appPreferenceManager.setTourId("");
                }
            } catch (Exception e) {
            }
        }
    }

    // Only acts when a vehicle button is selected: it re-derives carId from the selection, arms
    // the gate and searches at the new pickup or current point; the search result restarts the
    // 30-second refresh.
    private class RefreshCarsNearbyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ibtnVehicle3.isSelected() || ibtnVehicle1.isSelected() || ibtnVehicle2.isSelected() || ibtnVehicle4.isSelected()) {
                if (carMarkerList != null) {
                    clearCarPins();
                }
                carId = CAR_STANDARD;
                if (ibtnVehicle1.isSelected()) {
                    carId = CAR_STANDARD;
                } else if (ibtnVehicle2.isSelected()) {
                    carId = CAR_PREMIUM;
                } else if (ibtnVehicle3.isSelected()) {
                    carId = CAR_EXPRESS;
                } else if (ibtnVehicle4.isSelected()) {
                    carId = CAR_EXTRA;
                } else {
                    carId = "5";
                }
                canContinueSearching = true;
                if (newLatitude == null) {
                    showNearbyCars(currentLatitude, currentLongitude, carId);
                } else {
                    showNearbyCars(newLatitude, newLongitude, carId);
                }
            }
        }
    }

    // Hides the keyboard before toggling the sliding menu.
    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(view);
            slidingFragmentActivity.toggle();
        }
    }

    // Reuses a single toast so repeated messages replace its text instead of queueing. On the
    // first call singleToast is null, so the dereference throws and the catch creates the toast.
    public void showAToast(String msg) {

        try {
            singleToast.getView().isShown();
            singleToast.setText(msg);
        } catch (Exception e) {
            singleToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        }
        singleToast.show();

    }

    // Scheduling for later is not offered from this screen; the button only shows an info message.
    private class RideLaterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDialog(getString(R.string.ride_later_error_msg), "", true);
        }
    }

    // Only RESULT_OK is handled. An autocomplete pick made while isGooglePlaceWidget is true
    // becomes both pairs, resets zoom to 16, moves the camera, searches and fills the address
    // field, then turns reverse geocoding off so that address stays. A booking result for operator
    // or business-owner roles returns to booking mode.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(activity, data);
                    if (place.getLatLng() != null && isGooglePlaceWidget) {
                        LatLng latLng = place.getLatLng();
                        currentLatitude = newLatitude = latLng.latitude;
                        zoomLevel = 16.0f;
                        currentLongitude = newLongitude = latLng.longitude;
                        setCurrentLocation(currentLatitude, currentLongitude);
                        canContinueSearching = true;
                        if (newLongitude != null && newLatitude != null) {
                            showNearbyCars(newLatitude, newLongitude, carId);
                        }
                        txtAddSource.setText(place.getAddress());
                        isAddressLoaded = false;
                    }

                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    PlaceAutocomplete.getStatus(activity, data);
                }
            } else if (requestCode == RESULT_BOOKING_SUCCESS) {
                if (userRole.equalsIgnoreCase(OPERATOR_ROLE) || userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
                    visibleBookingView();
                }

            }
        }
    }

    // Posted one second after a camera change in widget or trip mode, so camera moves after that
    // count as pickup changes again.
    private Runnable widgetFlagRunnable = new Runnable() {
        @Override
        public void run() {
            isGooglePlaceWidget = false;
        }
    };

    // Records zoom on every change. In booking mode, outside widget mode, it hides the keyboard
    // and, when the camera centre is more than 200 m from the current point, makes the centre both
    // the current and new pickup, searches and geocodes it. Example: a 150 m pan changes nothing,
    // a 250 m pan moves the pickup; the next threshold is then measured from the new centre.
    private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            zoomLevel = cameraPosition.zoom;
            if (!isGooglePlaceWidget && !isCurrentBooking) {
                if (txtAddSource != null) {
                    txtAddSource.clearFocus();
                    hideKeyboard(txtAddSource);
                }
                if (currentLatitude != null && currentLongitude != null) {
                    final LatLng midLatLng = mapBookCar.getCameraPosition().target;
                    Location currentLocation = new Location("locationA");
                    currentLocation.setLatitude(currentLatitude);
                    currentLocation.setLongitude(currentLongitude);

                    Location midLocation = new Location("locationB");
                    midLocation.setLatitude(midLatLng.latitude);
                    midLocation.setLongitude(midLatLng.longitude);

                    float distance = currentLocation.distanceTo(midLocation);
                    if (distance > 200) {
                        canContinueSearching = true;
                        currentLatitude = newLatitude = midLatLng.latitude;
                        currentLongitude = newLongitude = midLatLng.longitude;
                        txtAddSource.setText(activity.getResources().getString(R.string.searching));
                        showNearbyCars(newLatitude, newLongitude, carId);
                        try {
                            new Thread(new Runnable() {
                                public void run() {
                                    // Geocoder lookups block, so this runs on a worker thread and
                                    // writes the field back on the UI thread only while the
                                    // fragment is attached; the first result is dropped because of
                                    // firstTime.
                                    sourcePlace = getGeoAddress(newLatitude, newLongitude);
                                    Log.i("qwert", "passed to geo address" + String.valueOf(newLatitude) + " " + String.valueOf(newLongitude));
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (!firstTime && txtAddSource != null) {
                                                    txtAddSource.setText(sourcePlace);
                                                    txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
                                                }
                                                firstTime = false;
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }


                    }
                }
            } else {
                new Handler().postDelayed(widgetFlagRunnable, 1000);
            }
        }
    }

    // Returning false lets every touch pass through the overlay to the map below.
    private class MapOverlayOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            return false;
        }
    }

    private float previousZoomLevel;

    // Moves the camera only, keeping the current zoom and a north-up bearing.
    private void setCurrentLocation(Double latitude, Double longitude) {

        if (latitude != null && longitude != null) {
            LatLng currentLocation = new LatLng(latitude, longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .build();

            mapBookCar.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }

    }

    // Uses the device Geocoder and joins the first result's address lines with ", ", so lines
    // "Line A" and "Line B" become "Line A, Line B". Falls back to the unknown-location text when
    // nothing is found or the lookup fails.
    private String getGeoAddress(double lat, double lng) {
        String address = activity.getResources().getString(R.string.unknown_location);
        if (getActivity() != null) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address fetchedAddress = addresses.get(0);
                    if (fetchedAddress != null) {
                        StringBuilder strAddress = new StringBuilder();
                        for (int i = 0; i <= fetchedAddress.getMaxAddressLineIndex(); i++) {
                            strAddress.append(fetchedAddress.getAddressLine(i));
                            if (i < fetchedAddress.getMaxAddressLineIndex())
                                strAddress.append(", ");
                        }
                        address = strAddress.toString();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
        }

        return address;
    }

    // Opens the full-screen Places autocomplete. Widget mode is set so the camera move on return
    // does not override the pick, and reverse geocoding is turned off; if Play services cannot
    // provide the screen, nothing happens.
    private class addressTextViewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                isGooglePlaceWidget = true;
                txtInfoWindow.setText(activity.getResources().getString(R.string.searching));
                isAddressLoaded = false;
                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(activity);
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            }
        }
    }

    // A statusCode of "201" returns to booking mode and shows the no-car dialog; any other code
    // checks the driver location again. In both cases the global and stored tour ids are cleared
    // and the requesting dialog and polling stop.
    private class ExpireTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            ExpireResponseModel expireResponseModel = responseParser.getExpireResponseModel(json);
            if (expireResponseModel != null) {
                if (expireResponseModel.getStatusCode() != null && expireResponseModel.getStatusCode().equalsIgnoreCase("201")) {
                    visibleBookingView();
                    if (noCarNotificationDialog != null) {
                        noCarNotificationDialog.cancel();
                    }
                    noCarNotificationDialog = new NoCarNotificationDialog(activity);
                    noCarNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noCarNotificationDialog.show();
                } else {
                    callDriverLocationApi();
                }
                ApplicationController.CURRENT_TOUR_ID = "";
                appPreferenceManager.setTourId("");
                cancelRequestingDialogAndApi();
            }
        }
    }

    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {
        }
    }

    // Passes true so API results are also rebroadcast to the trip-status listeners.
    private class DriverLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            handleTripStatusResponse(json, true);
        }
    }

    // Both the 10-second ticks and the finish call the driver-location API;
    // startDriverLocationApiCountDownTimer gives it a duration so long that ticks do the real
    // work.
    private class DriverLocationApiCountDownTimer extends CountDownTimer {
        public DriverLocationApiCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            callDriverLocationApi();
        }

        @Override
        public void onFinish() {
            callDriverLocationApi();
        }
    }
}
