/*
 * Shows the invoice for one past trip: trip details, fare lines, cash or card status, the driver's
 * photo and the trip on a map with pickup and destination pins. The invoice JSON comes either from
 * the starting intent (offline) or from a network request. Both paths go through
 * TripInvoiceApiCallResult, which parses it into tripInvoiceModel, sets carId, places the map pins
 * and fills the text views through setDataInFields. onCreate must read the intent extras before
 * the invoice is handled, because setDataInFields and the map code read tripStatus, userTourId,
 * tripDateTime and the coordinates. The favourite-driver toggle and the rating screen both act on
 * the parsed invoice, and a successful rating reloads it.
 */
package com.galdalor.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.dialogs.ShareFromInvoiceDialog;
import com.galdalor.filedownload.FileDownloadModel;
import com.galdalor.filedownload.FileLoadAsyncTaskListDelegate;
import com.galdalor.filedownload.FileLoadAsynkTask;
import com.galdalor.model.FareDetailModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.TripInvoiceModel;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.DateUtils;
import com.galdalor.utils.FileUtils;
import com.galdalor.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class BookingHistoryInvoiceActivity extends AbstractFragmentActivity {
    /**
     * Task of the most recent invoice request; callTripInvoiceApi replaces it each time it runs.
     */
    ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Stays null until an invoice reply parses successfully; drawRoute checks for that, and the
     * favourite and rating actions read the driver id and JSON from it.
     */
    TripInvoiceModel tripInvoiceModel;
    /*UI*/
    private TextView txtTripId, txtDriverName, txtTripDate, txtTripSource, txtTripDestination, txtTripDistanceValue,
            txtTripDurationValue, txtCarTypeValue, txtTripTotalFareValue, txtBillToCardValue,
            txtCancellationFine, txtCancellationFineValue, txtTripStats, txtNoGpsFound, txtFavDriver;
    private TextView txtPromoCodeValue, txtCredits, txtPromoCode, txtTotal, txtTotalValue;
    private TextView txtCreditsValue;
    private RelativeLayout rltFav;
    private ImageView imgFavIcon;
    private ShareFromInvoiceDialog shareFromInvoiceDialog;
    private RelativeLayout rltLayoutBilledToCard, rltLayoutTripFareStats;
    private ImageView imgDriver, imgMapOverlay;
    private GoogleMap mapRoute;
    private ScrollView scrInvoiceScreen;
    private TextView txtCashStatus;
    /**
     * Status of the trip taken from the intent; setDataInFields compares it case-insensitively
     * with the two cancellation statuses, so it must not be null by then.
     */
    private String tripStatus;
    /**
     * Both are copied from the invoice in apiCallResult before setDataInFields runs;
     * setDataInFields compares totalFare against the rounded minimum fare.
     */
    private double totalFare, minimumFare;
    /*context*/
    private Activity activity;
    /**
     * Car type id used to pick the destination pin image; the invoice reply replaces the initial
     * "0" with one of the three car constants before the pins are placed again.
     */
    private String carId = "0";
    /**
     * Decides whether a tap on the favourite text sends the unmark or the mark request; it is set
     * from the invoice and flipped only after a success reply.
     */
    private boolean isDriverFav = false;
    /**
     * Pickup and destination coordinates from the intent, 0 when an extra is missing; map code
     * treats a 0 in any of the four as no usable pair. discount is filled by getCarDetails.
     */
    private double sLat, sLng, dLat, dLng, discount;
    /**
     * RGB_565 copy of the latest map snapshot, handed to the share dialog.
     */
    private Bitmap bitmap;
    private String tourId, userTourId;
    /*Others*/
    private HashMap<Marker, String> markerHasMap;
    private Long tripDateTime;
    /*Number Formatter*/
    private NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up every view with
        // findViewById.
        setContentView(R.layout.activity_my_booking_invoice);
        activity = this;
        formatter = ApplicationController.getNumberFormatter();
        initUI();
        setStatusBar();
        // Reads the intent extras before the invoice is handled, since setDataInFields and the map
        // code depend on them.
        getValueFromBundle();
        setHeaderTypeface();
        // Offline mode feeds the JSON passed in TRIP_INVOICE_DATA straight into the same delegate
        // as a network reply, so both paths fill the screen the same way and in the same step.
        if (getIntent().getBooleanExtra(AppConstants.IS_OFFLINE, false)) {
            new TripInvoiceApiCallResult().apiCallResult(getIntent().getStringExtra(AppConstants.TRIP_INVOICE_DATA));
            setMapIcons();
        } else {
            // The request is asynchronous, so setMapIcons below runs before carId is known;
            // apiCallResult calls setMapIcons again once the reply arrives.
            callTripInvoiceApi();
            setMapIcons();
        }
        txtFavDriver.setOnClickListener(new onFavDriverClick());
    }

    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra(AppConstants.TOUR_ID);
        userTourId = getIntent().getStringExtra(AppConstants.USER_TOUR_ID);
        tripStatus = getIntent().getStringExtra(AppConstants.TRIP_STATUS);
        // TRIP_DATE_TIME must be sent as a decimal string; Long.parseLong throws
        // NumberFormatException on null or non-numeric text, which fails onCreate.
        tripDateTime = Long.parseLong(getIntent().getStringExtra(AppConstants.TRIP_DATE_TIME));
        // getDoubleExtra returns the default 0 when the extra is absent.
        sLat = getIntent().getDoubleExtra(AppConstants.S_LAT, 0);
        sLng = getIntent().getDoubleExtra(AppConstants.S_LNG, 0);
        dLat = getIntent().getDoubleExtra(AppConstants.D_LAT, 0);
        dLng = getIntent().getDoubleExtra(AppConstants.D_LNG, 0);
    }

    private void callTripInvoiceApi() {
        // The reply is delivered to a new TripInvoiceApiCallResult; this runs on create (online)
        // and again after a successful rating.
        TripInvoiceApiCallResult tripInvoiceApiCallResult = new TripInvoiceApiCallResult();
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, tripInvoiceApiCallResult);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Parses the car type list cached in app preferences and copies the discount of the entry
     * whose id equals type, ignoring case. If several entries match, the last one wins; if none
     * match or the list is null or empty, discount keeps its previous value.
     */
    private void getCarDetails(String type) {
        String json = appPreferenceManager.getCarTypeData();
        Logger.debug(json);
        ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
        if (fareDetailModel != null && (fareDetailModel == null || fareDetailModel.size() != 0)) {
            for (FareDetailModel carTypeModel : fareDetailModel) {
                if (carTypeModel.getCarTypeId().equalsIgnoreCase("" + type)) {
                    discount = carTypeModel.getDiscount();
                }
            }
        }
    }

    /**
     * Fills every invoice field from the parsed model. It relies on totalFare being set by the
     * caller and on tripStatus, userTourId and tripDateTime being read from the intent first.
     */
    private void setDataInFields(TripInvoiceModel tripInvoiceModel) {
        getCarDetails(tripInvoiceModel.getCarTypeId());
        // US symbols with '.' as the separator make the "00.00" output readable by
        // Double.parseDouble on any device locale; for example 4.567 formats as "04.57" and parses
        // back as 4.57.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("00.00", otherSymbols);

        // Any car type id other than the standard and premium ones, including an unknown id, is
        // shown as the third type, with carId set to the express constant.
        if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_STANDARD)) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
            carId = AppConstants.CAR_STANDARD;
        } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_PREMIUM)) {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
            carId = AppConstants.CAR_PREMIUM;
        } else {
            txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
            carId = AppConstants.CAR_EXPRESS;
        }
        // The favourite text and star icon show the action a tap will take: a favourite driver
        // offers "unfavourite" with the yellow star.
        if (tripInvoiceModel.isFavouriteDriver()) {
            isDriverFav = true;
            txtFavDriver.setText(getString(R.string.make_driver_unfav));
            imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
        } else {
            isDriverFav = false;
            txtFavDriver.setText(R.string.make_driver_favourite);
            imgFavIcon.setImageResource(R.drawable.star_icon);
        }
        txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, AppConstants.DATE_FORMAT));
        // userTourId is parsed as an int before formatting; null or non-numeric text throws
        // NumberFormatException, which is not caught here.
        txtTripId.setText(getResources().getString(R.string.trip_id_msg) + formatter.format(Integer.parseInt(userTourId)));
        txtDriverName.setText(tripInvoiceModel.getFirstName() + " " + tripInvoiceModel.getLastName());
        txtTripSource.setText(tripInvoiceModel.getSourceAddress());
        txtTripDestination.setText(tripInvoiceModel.getDestinationAddress());
        // A distance that fails to parse is skipped, leaving the distance view with its layout
        // text.
        try {
            // The raw distance is divided by 1000 and labelled in km, then rounded to two places;
            // for example "4567" becomes 4.567 and then 4.57.
            double distance = Double.parseDouble(tripInvoiceModel.getDistance()) / 1000;
            distance = Double.parseDouble(decimalFormat.format(distance));
            txtTripDistanceValue.setText(formatter.format(distance) + " " + getString(R.string.unit_km));
        } catch (Exception e) {
        }
        txtTotalValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format((tripInvoiceModel.getCharges())));
        txtPromoCodeValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format((tripInvoiceModel.getPromoDiscount())));
        txtCreditsValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(tripInvoiceModel.getUsedCredits()));
        // The duration is truncated to a long before DateUtils turns it into display text.
        txtTripDurationValue.setText(DateUtils.calculateTripDuration((long) tripInvoiceModel.getDuration(), activity));
        // This first total is overwritten just below by either the minimum fare or the same total.
        txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format((tripInvoiceModel.getTotal())));
        // The minimum fare is charged when it exceeds the trip total
        minimumFare = Double.parseDouble(decimalFormat.format(tripInvoiceModel.getMinimumFare()));
        // Rounded minimumFare is compared with the unrounded totalFare; for example a minimum of
        // 10.00 and a total of 7.5 shows 10.00, while a total of 12 shows 12. Equal values show
        // the total.
        if (minimumFare > totalFare) {
            txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(minimumFare));
        } else {
            txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format((tripInvoiceModel.getTotal())));
        }
        // For a trip cancelled by the passenger or marked passenger-unavailable, the fine is
        // shown, the total becomes the unrounded minimum fare, the trip message changes and the
        // fare breakdown is hidden.
        if (tripStatus.equalsIgnoreCase(AppConstants.STATUS_CANCELLED_BY_PASSENGER) || tripStatus.equalsIgnoreCase(AppConstants.STATUS_PASSENGER_UNAVALIABLE)) {
            txtCancellationFine.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setVisibility(View.VISIBLE);
            txtCancellationFineValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(tripInvoiceModel.getFine()));
            txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(tripInvoiceModel.getMinimumFare()));
            // This line uses decimalFormat rather than formatter, so a fine of 5 is shown as
            // "05.00" with the leading zero.
            txtBillToCardValue.setText(activity.getResources().getString(R.string.currency_name) + (decimalFormat.format(tripInvoiceModel.getFine())));
            if (tripStatus.equalsIgnoreCase(AppConstants.STATUS_CANCELLED_BY_PASSENGER)) {
                txtTripStats.setText(activity.getResources().getString(R.string.you_cancelled_trip_msg));
            } else {
                txtTripStats.setText(activity.getResources().getString(R.string.charges_dueto_absence));
            }
            txtTripStats.setTextColor(Color.BLACK);
            rltLayoutTripFareStats.setVisibility(View.GONE);
        }
        // Card trips hide the cash line; cash trips show whether the cash was received.
        if (tripInvoiceModel.isCard()) {
            txtCashStatus.setVisibility(View.GONE);
        } else {
            txtCashStatus.setVisibility(View.VISIBLE);
            if (tripInvoiceModel.isCashNotReceived()) {
                txtCashStatus.setText(R.string.cash_not_received);
            } else {
                txtCashStatus.setText(R.string.cash_received);
            }
        }
        // The photo URL is the server address, the project name and the model's photo path joined
        // as strings.
        loadDriverImage(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + tripInvoiceModel.getPhotoUrl());
    }


    /**
     * Formats with the same "00.00" pattern and US symbols as setDataInFields; for example 3.1
     * gives "03.10" and 123.456 gives "123.46".
     */
    public String formatFigureToTwoPlaces(double value) {
        Locale locale = Locale.getDefault();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
        return myFormatter.format(value);
    }

    /**
     * Function to load driver image.
     */
    private void loadDriverImage(String driverImageName) {
        // Null or empty names are skipped; otherwise Picasso shows the profile placeholder until
        // the image loads into imgDriver.
        if (driverImageName != null && !driverImageName.equals("")) {
            Picasso.with(activity).load(driverImageName).placeholder(R.drawable.icon_profile).into(imgDriver);
        }
    }

    /**
     * Returns the driver profile directory in the external cache dir, or in the internal cache dir if none.
     */
    private String getDirectory() {
        // Prefers the external cache directory and falls back to the internal cache when the
        // external one is unavailable; the driver profile folder name is appended in both cases.
        return (getExternalCacheDir() == null) ? getCacheDir() + AppConstants.DRIVER_PROFILE_DIR : getExternalCacheDir() + AppConstants.DRIVER_PROFILE_DIR;
    }

    /**
     * initUI() initialize UI of the Activity
     */
    @Override
    public void initUI() {
        // Runs the base class setup before the inherited header views used below
        // (txtNotificationCount, txtHeader, ibtnShare, btnRate) are changed.
        super.initUI();
        // getMap() can return null if the map is not ready; setMapIcons and drawRoute check for that case.
        mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap();
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(getResources().getString(R.string.header_booking_invoice));

        txtFavDriver = (TextView) findViewById(R.id.txt_fav_driver);
        imgFavIcon = (ImageView) findViewById(R.id.img_fav_icon);
        rltFav = (RelativeLayout) findViewById(R.id.rlt_fav);
        // The favourite row is made visible for this screen.
        rltFav.setVisibility(View.VISIBLE);
        txtTripId = (TextView) findViewById(R.id.txt_trip_id);
        txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
        txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
        txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
        txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
        txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
        txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
        txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
        txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
        // The total fare value and the trip message both use the bold rounded typeface.
        txtTripTotalFareValue.setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtBillToCardValue = (TextView) findViewById(R.id.txt_billed_to_card_value);
        txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
        txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
        txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
        txtCredits = (TextView) findViewById(R.id.txt_credits);
        txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
        txtTotal = (TextView) findViewById(R.id.txt_pay);
        txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
        txtNoGpsFound = (TextView) findViewById(R.id.txt_no_gps_found);
        rltLayoutTripFareStats = (RelativeLayout) findViewById(R.id.rlt_layout_fare_breakdown);
        imgDriver = (ImageView) findViewById(R.id.img_driver_image);
        ((ImageView) findViewById(R.id.img_holo_driver_image)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_trip_stats)).setTypeface(typefaceRegularRound, Typeface.BOLD);
        txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);
        txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
        rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
        // The billed-to-card block starts hidden.
        rltLayoutBilledToCard.setVisibility(View.GONE);
        imgMapOverlay = (ImageView) findViewById(R.id.img_overlap_map);
        scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);
        // The share button is hidden, although setListeners still attaches its click handler.
        ibtnShare.setVisibility(View.GONE);
        txtCashStatus = (TextView) findViewById(R.id.txt_cash_status);
        // Listeners are attached last because they need imgMapOverlay, btnRate and ibtnShare to be
        // assigned.
        setListeners();
        logScaledMarkerSize();
    }

    /**
     * Function to log the display density and the scaled marker size.
     */
    private void logScaledMarkerSize() {
        // Converts a 35 dp marker size to pixels for logging only; at density 2.0 the width and
        // height are 70 px.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        float width = 35 * density;
        float height = 35 * density;
        Logger.debug("Density Scale---> " + density);
        Logger.debug("Scaled Width---> " + width);
        Logger.debug("Scaled Height---> " + height);
    }

    /**
     * Function to set listeners on the views.
     */
    private void setListeners() {
        btnRate.setOnClickListener(new RatingButtonOnClickListener());
        btnRate.setVisibility(View.VISIBLE);

        imgMapOverlay.setOnTouchListener(new MapOverlayOntTouchListener());
        ibtnShare.setOnClickListener(new ShareTripOnClickListener());
    }

    private void startShare() {
        // The dialog gets the current snapshot bitmap. The window is taken before show(), and its
        // gravity is set after show() so the dialog sits at the top of the screen.
        shareFromInvoiceDialog = new ShareFromInvoiceDialog(activity, bitmap);
        Window window = shareFromInvoiceDialog.getWindow();
        shareFromInvoiceDialog.show();
        window.setGravity(Gravity.TOP);
    }

    /**
     * Function to take a snapshot of the map and open the share dialog with it.
     */
    private void cropMapAndSave() {
        // The snapshot arrives asynchronously; it is converted to RGB_565, which uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888, and then the share dialog opens.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                bitmap = convert(bitmap, Bitmap.Config.RGB_565);
                startShare();
            }
        };
        // mapRoute must not be null here, or this call throws.
        mapRoute.snapshot(callback);
    }

    private Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        // Draws the source onto a new bitmap of the same size in the requested config; with
        // RGB_565 any transparency is lost.
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return convertedBitmap;
    }

    /**
     * Function to download the csv file of the trip.
     */
    private void loadTripCsv() {
        // The local file is tourId + ".csv" in the app CSV folder, downloaded from the server CSV
        // URL with the same file name; on completion CSVDownloadCompleteResult reads the file and
        // draws the route.
        String directory = ApplicationController.CSV_DIR_PATH;
        String csvFileName = tourId + ".csv";
        String imagePath = directory + csvFileName;
        FileDownloadModel fileDownloadModel = new FileDownloadModel();
        fileDownloadModel.setImageLocalPath(imagePath);
        fileDownloadModel.setImageUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL + csvFileName);
        FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(new CSVDownloadCompleteResult(imagePath), fileDownloadModel, directory, activity);
        imageLoadAsynkTask.execute(imageLoadAsynkTask);
    }

    /**
     * Function extract location data from csv file.
     */
    private void extractLocationFromFileContent(ArrayList<String> csvFile) {
        // Each line is expected as "timestamp,latitude,longitude"; for example "12,51.5,-0.12"
        // adds LatLng(51.5, -0.12) to the list and to the bounds. A line with fewer tokens or a
        // non-numeric token throws inside the try and is skipped.
        Double latitude = 0.0;
        Double longitude = 0.0;
        Double timestamp = 0.0;
        LatLng latLng = null;
        ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (String latLngOnCsv : csvFile) {
            try {
                StringTokenizer latLngStringTokenizer = new StringTokenizer(latLngOnCsv, ",");
                timestamp = Double.valueOf(latLngStringTokenizer.nextToken());
                latitude = Double.valueOf(latLngStringTokenizer.nextToken());
                longitude = Double.valueOf(latLngStringTokenizer.nextToken());
                latLng = new LatLng(latitude, longitude);
                latLngList.add(latLng);
                builder.include(latLng);
            } catch (Exception e) {
                continue;
            }
        }
        // The points go to drawRoute in file order, so the first and last valid lines become the
        // pickup and destination pins.
        drawRoute(latLngList, builder);

    }

    /**
     * Function to draw route on the map and add the markers on the map.
     */
    private void drawRoute(ArrayList<LatLng> latLngList, LatLngBounds.Builder builder) {
        // While the map is still null, the same list and builder are posted to a Handler through
        // PostMapDelayed for another attempt.
        if (mapRoute == null) {
            new Handler().postAtTime(new PostMapDelayed(latLngList, builder), 2000);
        } else {
            // Clearing removes any pins placed earlier by setMapIcons before the route is drawn.
            mapRoute.clear();
            if (tripInvoiceModel != null) {
                // Three or more GPS points draw a red polyline 10 px wide, with the pickup pin on
                // the first point and the car pin on the last point, but only when both
                // coordinates of the last point are non-zero.
                if (latLngList.size() > 2) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(latLngList);
                    polylineOptions.color(Color.RED);
                    polylineOptions.width(10);
                    mapRoute.addPolyline(polylineOptions);
                    markerHasMap = new HashMap<Marker, String>();
                    Marker m = mapRoute.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(0).latitude, latLngList.get(0).longitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
                    markerHasMap.put(m, activity.getResources().getString(R.string.__pickup) + tripInvoiceModel.getSourceAddress());

                    if (latLngList.get(latLngList.size() - 1).longitude != 0 && latLngList.get(latLngList.size() - 1).latitude != 0) {
                        m = mapRoute.addMarker(new MarkerOptions()
                                .position(new LatLng(latLngList.get(latLngList.size() - 1).latitude, latLngList.get(latLngList.size() - 1).longitude))
                                .icon(BitmapDescriptorFactory.fromResource((carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1 : (carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2 : R.drawable.pin_cartype_3)))).draggable(false));
                        markerHasMap.put(m, activity.getResources().getString(R.string.__destination) + tripInvoiceModel.getDestinationAddress());
                    }
                    mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
                    // The first and last points are added to the bounds again, so the camera fit
                    // covers both pins.
                    builder.include(new LatLng(latLngList.get(0).latitude, latLngList.get(0).longitude));
                    builder.include(new LatLng(latLngList.get(latLngList.size() - 1).latitude, latLngList.get(latLngList.size() - 1).longitude));
                    boundToMap(builder);
                    txtNoGpsFound.setVisibility(View.GONE);
                } else if (sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0) {
                    txtNoGpsFound.setVisibility(View.VISIBLE);
                    markerHasMap = new HashMap<Marker, String>();
                    Marker m = mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
                    markerHasMap.put(m, activity.getResources().getString(R.string.__pickup) + tripInvoiceModel.getSourceAddress());
                    if (latLngList.get(latLngList.size() - 1).longitude != 0 && latLngList.get(latLngList.size() - 1).latitude != 0) {
                        m = mapRoute.addMarker(new MarkerOptions()
                                .position(new LatLng(dLat, dLng))
                                .icon(BitmapDescriptorFactory.fromResource((carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1 : (carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2 : R.drawable.pin_cartype_3)))).draggable(false));
                        markerHasMap.put(m, activity.getResources().getString(R.string.__destination) + tripInvoiceModel.getDestinationAddress());
                    }
                    mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
                    builder.include(new LatLng(sLat, sLng));
                    builder.include(new LatLng(dLat, dLng));
                    boundToMap(builder);
                }
                // The camera is fitted again whichever branch ran; with no points in the builder,
                // build() throws and boundToMap catches it.
                boundToMap(builder);
            }
        }
    }

    /**
     * Holds the route data for a later drawRoute attempt when the map was not yet available.
     */
    private class PostMapDelayed implements Runnable {
        private LatLngBounds.Builder builder;
        private ArrayList<LatLng> latLngList;

        public PostMapDelayed(ArrayList<LatLng> latLngList, LatLngBounds.Builder builder) {
            this.latLngList = latLngList;
            this.builder = builder;
        }

        @Override
        public void run() {
            drawRoute(latLngList, builder);
        }
    }

    /**
     * Function to put pickup and destination marker on the map.
     */
    private void setMapIcons() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The map may not have been ready in initUI; it is asked for again, and the markers wait for
        // the next call (the invoice reply) while there is none.
        if (mapRoute == null) {
            mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        }
        if (mapRoute != null && sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0) {
            markerHasMap = new HashMap<Marker, String>();
            Marker m = mapRoute.addMarker(new MarkerOptions().position(new LatLng(sLat, sLng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));
            if (carId != null) {
                m = mapRoute.addMarker(new MarkerOptions()
                        .position(new LatLng(dLat, dLng))
                        .icon(BitmapDescriptorFactory.fromResource((carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1 : (carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2 : R.drawable.pin_cartype_3)))).draggable(false));
            }
            mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
            builder.include(new LatLng(sLat, sLng));
            builder.include(new LatLng(dLat, dLng));
            boundToMap(builder);
        }
    }

    /**
     * Function to bound the location markers on the map so that whole route is visible.
     */
    private void boundToMap(LatLngBounds.Builder builder) {
        try {
            LatLngBounds bounds = builder.build();
            mapRoute.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) CommonUtils.dpTopx(40, activity)));
        } catch (Exception e) {
            new Handler().postDelayed(new BoundRunnable(builder), 2000);
        }
    }

    /**
     * Carries the builder to a later boundToMap retry.
     */
    private class BoundRunnable implements Runnable {
        private LatLngBounds.Builder builder;

        public BoundRunnable(LatLngBounds.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            boundToMap(builder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share dialog, when it exists, handles the result first, because it may have started
        // the activity that is now returning.
        if (shareFromInvoiceDialog != null) {
            shareFromInvoiceDialog.afterActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the rating screen reloads the invoice so the shown data
        // reflects the rating.
        if (resultCode == RESULT_OK && requestCode == AppConstants.RATE_TRIP_PROCESS) {
            callTripInvoiceApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The formatter is fetched again so amounts formatted after resuming use the current one
        // from ApplicationController.
        formatter = ApplicationController.getNumberFormatter();
    }

    /**
     * Handles an invoice reply from either the network or the offline intent. It parses the JSON,
     * sets carId and places the pins before the fields are filled, passes the reply to
     * TripInvoiceModel.updateInvoice with tourId, and copies the totals that setDataInFields
     * compares. A reply that does not parse leaves the screen unchanged.
     */
    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {
        /**
         * apiCallResult() is the implemented function of ApiCallAsyncTaskDelegate,
         * to capture result of request executed by ApiCallAsyncTask.
         */
        @Override
        public void apiCallResult(String result) {
            // During parsing, an alert raised through responseParser reports its OK press to
            // ApiErrorOkButtonListener, which closes this screen; the listener is removed right
            // after, so later parses do not close it.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            tripInvoiceModel = responseParser.getTripInvoiceModel(result);
            responseParser.setAlertDialogListener(null);
            if (tripInvoiceModel != null) {
                if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_STANDARD)) {

                    txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
                    carId = AppConstants.CAR_STANDARD;
                } else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_PREMIUM)) {
                    txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
                    carId = AppConstants.CAR_PREMIUM;
                } else {
                    txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
                    carId = AppConstants.CAR_EXPRESS;
                }
                setMapIcons();
                Logger.debug("invoicejson" + result);
                TripInvoiceModel.updateInvoice(tourId, result);
                // totalFare must be set before setDataInFields, which compares it against the
                // minimum fare.
                totalFare = tripInvoiceModel.getTotal();
                minimumFare = tripInvoiceModel.getMinimumFare();
                setDataInFields(tripInvoiceModel);
            }
        }
    }


    /**
     * AddressInfoWindowAdapter class is adpater for adding address on the map.
     */
    private class AddressInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private String address;

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getInfoWindow(Marker marker) {
            View view = null;

            // Each path that adds markers assigns markerHasMap before adding them, so it exists
            // whenever a marker can be tapped.
            address = markerHasMap.get(marker);
            if (!TextUtils.isEmpty(address)) {
                view = getLayoutInflater().inflate(R.layout.item_address_map, null);
                TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
                txtAddress.setText(address);
            }
            return view;
        }
    }

    /**
     * Receives the CSV download callbacks; progress updates are ignored, and completion reads the
     * file lines and hands them to extractLocationFromFileContent.
     */
    private class CSVDownloadCompleteResult implements FileLoadAsyncTaskListDelegate {
        private String csvLocalPath;

        public CSVDownloadCompleteResult(String csvLocalPath) {
            this.csvLocalPath = csvLocalPath;
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String imagePath) {

        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
            Logger.debug("CVS Downloaded");
            ArrayList<String> csvFile = FileUtils.readFile(csvLocalPath);
            extractLocationFromFileContent(csvFile);
        }
    }


    /**
     * Opens the rating screen with the tour ids and the invoice as JSON; before the invoice
     * arrives, tripInvoiceModel is null and Gson writes the text "null". The result is handled in
     * onActivityResult.
     */
    public class RatingButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, RateTripActivity.class);
            intent.putExtra(AppConstants.TOUR_ID, tourId);
            intent.putExtra(AppConstants.USER_TOUR_ID, userTourId);
            intent.putExtra(AppConstants.USER_TOUR_JSON, new Gson().toJson(tripInvoiceModel) );
            startActivityForResult(intent, AppConstants.RATE_TRIP_PROCESS);
            Logger.debug("TourId Invoice--->> " + tourId);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class MapOverlayOntTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            boolean returnValue = false;
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events once again.
                    scrInvoiceScreen.requestDisallowInterceptTouchEvent(false);
                    returnValue = true;
                    break;
                default:
                    returnValue = true;
                    break;
            }
            return returnValue;
        }
    }

    /**
     * Fits the camera to the intent pickup and destination, then requests a map snapshot for the
     * share dialog.
     */
    private class ShareTripOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(sLat, sLng));
            builder.include(new LatLng(dLat, dLng));
            boundToMap(builder);
            cropMapAndSave();
        }
    }

    /**
     * OK on an invoice error alert closes the invoice screen.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {
            finish();
        }
    }

    /**
     * On a progress update, decodes the image at the stored local path, sampled for 200 by 200,
     * into the driver image view.
     */
    private class DriverProfileImageResult implements FileLoadAsyncTaskListDelegate {

        private String imageLocalPath;

        public DriverProfileImageResult(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String imagePath) {
            imgDriver.setImageBitmap(FileUtils.decodeSampledBitmapFromPath(imageLocalPath, 200, 200));
        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
        }
    }

    /**
     * Sends the unmark request for a favourite driver and the mark request otherwise; the state
     * changes only when the reply arrives.
     */
    private class onFavDriverClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isDriverFav) {
                unmarkFavCall();
            } else {
                markFavCall();
            }
        }
    }

    private void markFavCall() {
        // Reads the driver id from tripInvoiceModel, so the invoice must have been parsed; the
        // progress bar shows the wait message while the request runs.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.markDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new MarkFavApiResult());
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void unmarkFavCall() {
        // Same flow as markFavCall, but sends the unmark request and handles the reply in
        // UnMarkFavApiResult.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, tripInvoiceModel.getDriverId(), new UnMarkFavApiResult());
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class UnMarkFavApiResult implements ApiCallAsyncTaskDelegate {
        /**
         * apiCallResult() is the implemented function of ApiCallAsyncTaskDelegate,
         * to capture result of request executed by ApiCallAsyncTask.
         */
        @Override
        public void apiCallResult(String result) {
            // Only a reply whose type equals the success constant, ignoring case, clears the
            // favourite state and icon; any other reply leaves them as they were.
            MessageModel messageModel = new Gson().fromJson(result, MessageModel.class);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {
                isDriverFav = false;
                txtFavDriver.setText(getString(R.string.make_driver_favourite));
                imgFavIcon.setImageResource(R.drawable.star_icon);
            }
        }
    }

    private class MarkFavApiResult implements ApiCallAsyncTaskDelegate {
        /**
         * apiCallResult() is the implemented function of ApiCallAsyncTaskDelegate,
         * to capture result of request executed by ApiCallAsyncTask.
         */
        @Override
        public void apiCallResult(String result) {
            // Only a reply whose type equals the success constant, ignoring case, sets the
            // favourite state and the yellow star; any other reply leaves them as they were.
            MessageModel messageModel = new Gson().fromJson(result, MessageModel.class);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {
                isDriverFav = true;
                txtFavDriver.setText(getString(R.string.make_driver_unfav));
                imgFavIcon.setImageResource(R.drawable.star_yellow_icon);
            }
        }
    }
}
