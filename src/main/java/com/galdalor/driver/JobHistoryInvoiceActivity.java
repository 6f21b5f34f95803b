/*
 * Shows a driver's past trip invoice: car type, fare, driver amount, distance, duration, passenger
 * name, cash status and a map of pickup and destination. onCreate reads the trip from the
 * launching Intent, then fills the screen from invoice JSON carried in the Intent (offline) or
 * through callTripInvoiceApi, which reuses stored JSON for the tour id or requests it. Both paths
 * end in TripInvoiceApiCallResult, which parses the JSON, sets carId, redraws the map pins and
 * fills the fields. The map code shares the coordinates, carId, tripInvoiceModel and markerHasMap,
 * and retries after two seconds when the map or its bounds are not ready.
 */
package com.galdalor.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.filedownload.FileDownloadModel;
import com.galdalor.filedownload.FileLoadAsyncTaskListDelegate;
import com.galdalor.filedownload.FileLoadAsynkTask;
import com.galdalor.model.FareDetailModel;
import com.galdalor.model.TripInvoiceModel;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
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
import com.google.android.gms.maps.model.LatLngBounds.Builder;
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

/**
 * ClickableViewAccessibility covers the touch listener on the map overlay, and InflateParams
 * covers inflating the info window layout with a null parent.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class JobHistoryInvoiceActivity extends AbstractFragmentActivity
{
	// Kept as the Context for resources, Picasso and Intents inside the inner listener and
	// callback classes.
	private Activity				activity;

	private RelativeLayout			rltLayoutBilledToCard,rltLayoutTripFareStats;
	private TextView				txtTripId, txtDriverName, txtTripDate, txtTripSource,
			txtTripDestination, txtTripDistanceValue, txtTripDurationValue,
			txtTripTotalFareValue, txtPromoCode, txtPromoCodeValue, txtCredits, txtCreditsValue,
			txtTotal, txtTotalValue, txtDriverAmount, txtDriverAmountValue, txtNoGpsFound,
			txtCancellationFineValue, txtCancellationFine, txtTripStats, txtCarTypeValue ,txtCashStatus;
	private ImageView				imgDriver, imgMapOverlay;
	private ScrollView				scrInvoiceScreen;
	// Parsed from a string extra in getValueFromBundle and passed to DateUtils for the date label.
	private Long					tripDateTime;

	// tripStatus is set to an empty string when the extra is missing, so the status comparisons in
	// setDataInFields need no null check.
	private String					tourId, userTourId, tripStatus, passengerFirstName, passengerLastName;

	private ApiCallAsyncTask		apiCallAsyncTask;
	private TripInvoiceModel		tripInvoiceModel;

	// Links each placed marker to the text its info window shows; it is replaced by a new map on
	// each redraw, and markers missing from it get no custom window.
	private HashMap<Marker, String>	markerHasMap;
	private GoogleMap				mapRoute;
	// Coordinates from the Intent, defaulting to 0; the pin-only drawing runs only when all four
	// are non-zero.
	private double					sLat, sLng, dLat, dLng;
	// Fetched again in onResume; text already on screen keeps its old format until the fields are
	// filled again.
	private NumberFormat			formatter;
	// Chooses the destination pin icon; it holds the standard id until an invoice is parsed.
	private String 					carId=AppConstants.CAR_STANDARD;
	// discount comes from the stored car-type list; minimumFare and totalFare are invoice values
	// rounded to two places.
	private double discount, minimumFare, totalFare;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_invoice);
		activity = this;
		formatter = ApplicationController.getNumberFormatter();

		// The views must be bound before any data is shown, and the Intent must be read before the
		// map and invoice code, because both use tourId and the coordinates.
		initUI();
		getValueFromBundle();
		setHeaderTypeface();
		// In the offline case the JSON from the Intent is fed straight to the same result handler,
		// with no request.
		if (getIntent().getBooleanExtra(AppConstants.IS_OFFLINE, false))
		{
			new TripInvoiceApiCallResult()
					.apiCallResult(getIntent().getStringExtra(AppConstants.TRIP_INVOICE_DATA));
			setMapIcons();
		}
		else
		{
			// When the invoice has to be requested, setMapIcons draws the pins at once with the
			// current carId; the handler redraws them after the reply arrives.
			callTripInvoiceApi();
			setMapIcons();
		}
		setStatusBar();
	}

	private void getValueFromBundle()
	{
		tourId = getIntent().getStringExtra(AppConstants.TOUR_ID);
		userTourId = getIntent().getStringExtra(AppConstants.USER_TOUR_ID);
		// The extra must be a numeric string: a missing or non-numeric value makes parseLong throw
		// and onCreate stops here.
		tripDateTime = Long.parseLong(getIntent().getStringExtra(AppConstants.TRIP_DATE_TIME));
		tripStatus = getIntent().getStringExtra(AppConstants.TRIP_STATUS);
		if (tripStatus == null)
			tripStatus = "";
		passengerFirstName = getIntent().getStringExtra(AppConstants.PASSENGER_FIRST_NAME);
		passengerLastName = getIntent().getStringExtra(AppConstants.PASSENGER_LAST_NAME);
		// Missing coordinates default to 0, which the map code treats as unknown.
		sLat = getIntent().getDoubleExtra(AppConstants.S_LAT, 0);
		sLng = getIntent().getDoubleExtra(AppConstants.S_LNG, 0);
		dLat = getIntent().getDoubleExtra(AppConstants.D_LAT, 0);
		dLng = getIntent().getDoubleExtra(AppConstants.D_LNG, 0);
	}

	@Override
	public void initUI()
	{
		super.initUI();
		// getMap can return null when the map is not ready; drawRoute and setMapIcons check
		// mapRoute before using it.
		mapRoute = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
		txtHeader.setText(getResources().getString(R.string.menu_job_history));
		txtNotificationCount.setVisibility(View.GONE);
		// The star icon is set but stays invisible, so it takes up space without being shown.
		ibtnRight.setImageResource(R.drawable.icon_star);
		ibtnRight.setVisibility(View.INVISIBLE);

		txtTripId = (TextView) findViewById(R.id.txt_trip_id);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtTripDate = (TextView) findViewById(R.id.txt_trip_date);
		txtTripSource = (TextView) findViewById(R.id.txt_pickup_address);
		txtTripDestination = (TextView) findViewById(R.id.txt_destination_address);
		txtTripDistanceValue = (TextView) findViewById(R.id.txt_distance_value);
		txtTripDurationValue = (TextView) findViewById(R.id.txt_duration_value);
		txtTripTotalFareValue = (TextView) findViewById(R.id.txt_total_fare_value);
		txtPromoCode = (TextView) findViewById(R.id.txt_promo_code);
		txtPromoCodeValue = (TextView) findViewById(R.id.txt_promo_code_value);
		txtCredits = (TextView) findViewById(R.id.txt_credits);
		txtCreditsValue = (TextView) findViewById(R.id.txt_credits_value);
		txtTotal = (TextView) findViewById(R.id.txt_pay);
		txtTotalValue = (TextView) findViewById(R.id.txt_pay_value);
		// The promo, credits and total rows are hidden; the driver amount rows are shown in their
		// place.
		txtPromoCode.setVisibility(View.GONE);
		txtPromoCodeValue.setVisibility(View.GONE);
		txtCredits.setVisibility(View.GONE);
		txtCreditsValue.setVisibility(View.GONE);
		txtTotal.setVisibility(View.GONE);
		txtTotalValue.setVisibility(View.GONE);

		txtDriverAmount = (TextView) findViewById(R.id.txt_driver_amount);
		txtDriverAmountValue = (TextView) findViewById(R.id.txt_driver_amount_value);
		txtDriverAmount.setVisibility(View.VISIBLE);
		txtDriverAmountValue.setVisibility(View.VISIBLE);

		txtCancellationFineValue = (TextView) findViewById(R.id.txt_cancellation_fine_value);
		txtCancellationFine = (TextView) findViewById(R.id.txt_cancellation_fine);

		txtTripStats = (TextView) findViewById(R.id.txt_trip_stats);
		txtCarTypeValue = (TextView) findViewById(R.id.txt_car_type_value);
		txtNoGpsFound = (TextView) findViewById(R.id.txt_no_gps_found);

		imgDriver = (ImageView) findViewById(R.id.img_driver_image);
		// The image views stay hidden and the label reads the passenger string, while
		// txtDriverName later gets the passenger's name.
		imgDriver.setVisibility(View.INVISIBLE);
		imgMapOverlay = (ImageView) findViewById(R.id.img_overlap_map);
		scrInvoiceScreen = (ScrollView) findViewById(R.id.scr_booking_invoice);

		((ImageView) findViewById(R.id.img_holo_driver_image)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txt_driver)).setText(activity.getResources().getString(
				R.string.passenger));
		
		txtCashStatus = (TextView) findViewById(R.id.txt_cash_status);
		
		rltLayoutBilledToCard = (RelativeLayout) findViewById(R.id.rlt_layout_invoice_billed_to_card);
		// The billed-to-card block is hidden for every invoice.
		rltLayoutBilledToCard.setVisibility(View.GONE);
		
		rltLayoutTripFareStats= (RelativeLayout) findViewById(R.id.rlt_layout_fare_breakdown);

		// Runs last because the listeners need btnRate and imgMapOverlay to be bound.
		setListeners();
	}

	/**
	 * Put all listeners over UI components
	 */
	private void setListeners()
	{
		btnRate.setOnClickListener(new RatingButtonOnClickListener());
		btnRate.setVisibility(View.VISIBLE);
		// The transparent overlay over the map decides whether the scroll view or the map gets a
		// drag.
		imgMapOverlay.setOnTouchListener(new MapOverlayOntTouchListener());
	}

	/**
	 * Call api to get the invoice details
	 */
	private void callTripInvoiceApi()
	{
		
		TripInvoiceApiCallResult tripInvoiceApiCallResult = new TripInvoiceApiCallResult();
		// When JSON is held for this tour id it is handled at once, without a request; otherwise
		// the request's reply reaches the same handler later.
		String invoiceJson=TripInvoiceModel.getInvoiceJson(tourId);
		if(invoiceJson==null)
		{
			apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity,
					tripInvoiceApiCallResult);
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
		else
		{
			tripInvoiceApiCallResult.apiCallResult(invoiceJson);
		}
		
	}
	
	
	private void getCarDetails (String type )
	{
		
		// Parses the car-type list kept in preferences, the same list used for all invoices.
		String json = appPreferenceManager.getCarTypeData();
		Logger.debug(json);
		ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);
		if (fareDetailModel != null && fareDetailModel.size() != 0) {
			// Every entry whose id matches type, ignoring case, overwrites discount, so the last
			// match wins; no match keeps the earlier value, and a null type becomes the text
			// "null".
			for (FareDetailModel carTypeModel : fareDetailModel) if (carTypeModel.getCarTypeId().equalsIgnoreCase(""+type)) {
				discount = carTypeModel.getDiscount();
			}
		}
		
	}
	
	private void setDataInFields(TripInvoiceModel model)
	{
		getCarDetails (model.getCarTypeId());
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');

		// The pattern "00.00" with US symbols gives at least two whole digits, exactly two
		// decimals and a '.' separator whatever the device locale, so parsing the text back rounds
		// a value: 3.456 becomes "03.46", then 3.46.
		DecimalFormat decimalFormat = new DecimalFormat("00.00", symbols);
		
		
		// Ids other than standard and premium, unknown ones included, are shown and pinned as
		// express.
		if(model.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_STANDARD)){
			txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
			carId = AppConstants.CAR_STANDARD;
				
			}else if(model.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_PREMIUM)){
				txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
				carId = AppConstants.CAR_PREMIUM;
				
			}else{
				txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
				carId = AppConstants.CAR_EXPRESS;	
		}
		txtDriverAmountValue.setText(activity.getResources().getString(R.string.currency_name)+formatter.format(model.getDriverAmount()));
		
		txtTripDate.setText(DateUtils.getInstance().getDateFromLong(tripDateTime, AppConstants.DATE_FORMAT));
		txtTripId.setText(getResources().getString(R.string.trip_id_msg)
				+ formatter.format(Integer.parseInt(userTourId)));
		txtDriverName.setText(passengerFirstName + " " + passengerLastName);
		txtTripSource.setText(model
				.getSourceAddress());
		txtTripDestination.setText(model
				.getDestinationAddress());
		
		try
		{
			// The distance is read as metres: "12346" becomes 12.346, rounds to 12.35 and shows as
			// "12.35 km" in the locale format. A missing or non-numeric value is caught and leaves
			// the label unchanged.
			double distance = Double.parseDouble(model.getDistance()) / 1000;
			distance = Double.parseDouble(decimalFormat.format(distance));
			txtTripDistanceValue.setText(formatter.format(distance) + " km");
		}
		catch (Exception e)
		{
		}

		txtTripDurationValue.setText(DateUtils.calculateTripDuration((long) model
				.getDuration(), activity));
		txtTripTotalFareValue.setText(activity.getResources().getString(
				R.string.currency_name) + formatter.format(model.getTotal()));
		
		// Both amounts are rounded to two places first, so the comparison uses the shown
		// precision: a minimum of 5.00 against a total of 3.40 shows 5.00.
		minimumFare = Double.parseDouble(decimalFormat.format(model.getMinimumFare()));
		totalFare = Double
				.parseDouble(decimalFormat.format(model.getTotal()));

		if (minimumFare > totalFare)
		{
			txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(minimumFare));
		}
		else
		{
			txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(model.getTotal()));
		}

		// Handling for cancelled trip
		if (tripStatus.equalsIgnoreCase(AppConstants.STATUS_CANCELLED_BY_PASSENGER)
				|| tripStatus.equalsIgnoreCase(AppConstants.STATUS_PASSENGER_UNAVALIABLE))
		{
			// For a passenger cancellation or absence the fine replaces the fare in the total
			// label, the status line explains the charge and the fare breakdown is hidden.
			txtCancellationFineValue.setText(activity.getResources().getString(
					R.string.currency_name) + formatter.format(model.getFine()));
			txtTripTotalFareValue.setText(activity.getResources().getString(R.string.currency_name)
					+ formatter.format(model.getFine()));
			
			
			if(tripStatus.equalsIgnoreCase(AppConstants.STATUS_CANCELLED_BY_PASSENGER)){
				
				txtTripStats.setText(activity.getResources().getString(R.string.passenger_cancelled_trip_msg));
			}else{
				txtTripStats.setText(activity.getResources().getString
						(R.string.charges_dueto_absence));
			}
			
			
			
			txtTripStats.setTextColor(Color.BLACK);
			txtCancellationFine.setVisibility(View.VISIBLE);
			txtCancellationFineValue.setVisibility(View.VISIBLE);
			
			rltLayoutTripFareStats.setVisibility(View.GONE);
		}
		
		
		// Card payments show no cash status; other payments show whether the cash was received.
		if(model.isCard()){
			txtCashStatus.setVisibility(View.GONE);
		}else{
			txtCashStatus.setVisibility(View.VISIBLE);
			
			if(model.isCashNotReceived()){
				txtCashStatus.setText(R.string.cash_not_received);
			}else{
				txtCashStatus.setText(R.string.cash_received);
			}
				
		}
	}

	/**
	 * Load the image of the driver
	 */
	private void loadDriverImage(String imageUrl)
	{
		// A null or empty URL leaves the image view as it is; otherwise Picasso shows the profile
		// placeholder until the image loads.
		if (imageUrl == null || imageUrl.equals(""))
			return;
		Picasso.with(activity).load(imageUrl).placeholder(R.drawable.icon_profile).into(imgDriver);
	}

	/**
	 * Format figure to two places
	 */
	public String formatFigureToTwoPlaces(double figure)
	{
		Locale locale = Locale.getDefault();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');

		// The output does not depend on the device locale: 7.5 gives "07.50".
		DecimalFormat myFormatter = new DecimalFormat("00.00", symbols);
		return myFormatter.format(figure);
	}

	/**
	 * Download the csv file
	 */
	private void loadTripCsv()
	{
		String tripCsvPath = ApplicationController.CSV_DIR_PATH;
		String tripCsvPathName = tourId + ".csv";
		// The same file name is used for the local path and the download URL, so the completion
		// callback reads back the file just fetched.
		String tripCsvPathLocal = tripCsvPath + tripCsvPathName;

		FileDownloadModel fileDownloadModel = new FileDownloadModel();
		fileDownloadModel.setImageLocalPath(tripCsvPathLocal);
		fileDownloadModel.setImageUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.CSV_DOWNLOAD_URL
				+ tripCsvPathName);

		FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(new CSVDownloadComplereResult(
				tripCsvPathLocal), fileDownloadModel, tripCsvPath, activity);
		// The download runs in the background; CSVDownloadComplereResult parses the file when it
		// finishes.
		imageLoadAsynkTask.execute(imageLoadAsynkTask);
	}

	/**
	 * Extract the location coordinates from the csv file
	 */
	private void extractLocationFromFileContent(ArrayList<String> listOfStrings)
	{
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		Builder builder = new LatLngBounds.Builder();
		for (String latLng : listOfStrings)
		{
			try
			{
				// Each line is read as "time,lat,lng": "12.0,31.95,35.93" gives the point 31.95,
				// 35.93. A line with too few fields or a non-numeric value throws and is skipped.
				StringTokenizer latLngStringTokenizer = new StringTokenizer(latLng, ",");
				long dateTime = Double.valueOf(latLngStringTokenizer.nextToken()).longValue();
				Double lat = Double.valueOf(latLngStringTokenizer.nextToken());
				Double lng = Double.valueOf(latLngStringTokenizer.nextToken());
				LatLng sourceLatLng = new LatLng(lat, lng);
				latLngs.add(sourceLatLng);
				builder.include(sourceLatLng);
			}
			catch (Exception ex)
			{
			}
		}

		// Called even with no points; drawRoute then falls back to the pins from the Intent
		// coordinates.
		drawRoute(latLngs, builder);
	}

	/**
	 * Draw the route on the map
	 */
	private void drawRoute(ArrayList<LatLng> latLngs, Builder builder)
	{
		// With no map yet, the same points are posted again after two seconds, and this repeats
		// until mapRoute is set.
		if (mapRoute == null)
			new Handler().postDelayed(new PostMapDelayed(latLngs, builder), 2000);
		else
		{
			// Clearing first removes pins drawn earlier, including those from setMapIcons.
			mapRoute.clear();
			// Without a parsed invoice nothing is drawn, since the pin texts need its addresses.
			if (tripInvoiceModel == null)
				return;
			// More than two points give a red route line: three points draw a route, while two
			// fall back to the Intent pins.
			if (latLngs.size() > 2)
			{
				PolylineOptions rectOptions = new PolylineOptions();
				rectOptions.addAll(latLngs);
				rectOptions.color(Color.RED);
				rectOptions.width(10);
				mapRoute.addPolyline(rectOptions);

				// The pickup pin sits on the first recorded point and its window shows the pickup
				// label with the source address.
				markerHasMap = new HashMap<Marker, String>();
				// For pickup marker
				Marker pickupMarker = mapRoute.addMarker(new MarkerOptions()
						.position(new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
						.draggable(false));
				markerHasMap.put(pickupMarker, activity.getResources().getString(
						R.string.__pickup)
						+ tripInvoiceModel.getSourceAddress());
				// For destination marker
				if ((latLngs.get(latLngs.size() - 1).longitude != 0)
						&& (latLngs.get(latLngs.size() - 1).latitude != 0))
				{
					// The icon follows carId: standard and premium have their own pins and any
					// other value gets the third.
					Marker destinationMarker = mapRoute.addMarker(new MarkerOptions().position(
							new LatLng(latLngs.get(latLngs.size() - 1).latitude, latLngs.get(
									latLngs.size() - 1).longitude))
							.icon(BitmapDescriptorFactory
									.fromResource(carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1
											: carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2
													: R.drawable.pin_cartype_3))
							.draggable(false));
					markerHasMap.put(destinationMarker, activity.getResources().getString(
							R.string.__destination)
							+ tripInvoiceModel.getDestinationAddress());
				}

				mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
				// Move google map from source address to destination address
				builder.include(new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude));
				builder.include(new LatLng(latLngs.get(latLngs.size() - 1).latitude, latLngs.get(
						latLngs.size() - 1).longitude));
				// The camera fits every route point plus both ends, with 40 dp of padding.
				boundToMap(builder);
				txtNoGpsFound.setVisibility(View.GONE);
			}
			else
			{
				// This path shows the no-GPS label and places pins from the Intent coordinates,
				// but only when all four are non-zero.
				if (sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0)
				{
					txtNoGpsFound.setVisibility(View.VISIBLE);
					// These markers are not put into markerHasMap, so the adapter has no text for
					// them and no address window opens.
					markerHasMap = new HashMap<Marker, String>();
					Marker pickupMarker = mapRoute.addMarker(new MarkerOptions().position(
							new LatLng(sLat, sLng)).icon(
							BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(
							false));

					if ((latLngs.get(latLngs.size() - 1).longitude != 0)
							&& (latLngs.get(latLngs.size() - 1).latitude != 0))
					{
						Marker destinationMarker = mapRoute.addMarker(new MarkerOptions().position(
								new LatLng(dLat, dLng))
								.icon(BitmapDescriptorFactory
										.fromResource(carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1
												: carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2
														: R.drawable.pin_cartype_3)).draggable(
										false));
					}

					mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
					builder.include(new LatLng(sLat, sLng));
					builder.include(new LatLng(dLat, dLng));
					boundToMap(builder);
				}
			}
		}
	}

	/**
	 * Set the source address and the destination address icons on the map
	 */
	private void setMapIcons()
	{
		Builder builder = new LatLngBounds.Builder();
		// Like drawRoute, nothing is drawn without a map, and the map is cleared first so a second
		// call replaces the markers of the first.
		if (mapRoute != null && sLat != 0 && sLng != 0 && dLat != 0 && dLng != 0)
		{
			mapRoute.clear();
			// The new map is left empty, so these pins show no address window.
			markerHasMap = new HashMap<Marker, String>();
			Marker pickupMarker = mapRoute.addMarker(new MarkerOptions().position(
					new LatLng(sLat, sLng)).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).draggable(false));

			if (carId != null)
			{
				Marker destinationMarker = mapRoute.addMarker(new MarkerOptions().position(
						new LatLng(dLat, dLng))
						.icon(BitmapDescriptorFactory
								.fromResource(carId.equalsIgnoreCase(AppConstants.CAR_STANDARD) ? R.drawable.pin_cartype_1
										: carId.equalsIgnoreCase(AppConstants.CAR_PREMIUM) ? R.drawable.pin_cartype_2
												: R.drawable.pin_cartype_3)).draggable(false));
			}

			mapRoute.setInfoWindowAdapter(new AddressInfoWindowAdapter());
			builder.include(new LatLng(sLat, sLng));
			builder.include(new LatLng(dLat, dLng));
			// The bounds cover only the pickup and destination points.
			boundToMap(builder);
		}
	}

	/**
	 * Bound the map with in the location coordinates
	 */
	private void boundToMap(Builder builder)
	{
		try
		{
			// build throws when no point was included, and newLatLngBounds can fail before the map
			// is laid out; either way the catch retries.
			LatLngBounds bounds = builder.build();
			mapRoute.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					(int) CommonUtils.dpTopx(40, activity)));
		}
		catch (Exception e)
		{
			// BoundRunnable calls boundToMap again after two seconds, so retries go on until the
			// camera move succeeds.
			new Handler().postDelayed(new BoundRunnable(builder), 2000);
		}
	}

	/**
	 * This class handles the CSV file download complete result
	 */
	private class CSVDownloadComplereResult implements FileLoadAsyncTaskListDelegate
	{
		/**
		 * Path of the downloaded file, the same one the download wrote.
		 */
		private String	tripCsvPathLocal;

		public CSVDownloadComplereResult(String tripCsvPathLocal)
		{
			this.tripCsvPathLocal = tripCsvPathLocal;
		}

		/**
		 * Progress updates are ignored; only completion matters here.
		 */
		@Override
		public void imageLoadAsyncTaskListUpdates(String url)
		{

		}

		@Override
		public void imageLoadAsyncTaskListOnComplete()
		{
			Logger.debug("CVS Downloaded");
			// Reads the file line by line and hands the lines to the parser, which draws the
			// route.
			ArrayList<String> listOfStrings = FileUtils.readFile(tripCsvPathLocal);
			extractLocationFromFileContent(listOfStrings);
		}
	}

	/**
	 * This class handles click listener over rate button
	 */
	private class RatingButtonOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			// The rating screen gets both ids and the invoice as Gson JSON; with no invoice
			// parsed, Gson writes "null".
			Intent intent = new Intent(activity, RatePassengerActivity.class);
			intent.putExtra(AppConstants.TOUR_ID, tourId);
			intent.putExtra(AppConstants.USER_TOUR_ID, userTourId);
			intent.putExtra(AppConstants.USER_TOUR_JSON, new Gson().toJson(tripInvoiceModel));
			// The request code is matched in onActivityResult to reload the invoice after a
			// rating.
			startActivityForResult(intent, AppConstants.RATE_TRIP_PROCESS);
		}
	}

	/**
	 * This class handles the trip invoice api result
	 */
	private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate
	{
		@Override
		public void apiCallResult(String result)
		{
			// When parsing gives null, nothing on screen changes.
			tripInvoiceModel = responseParser.getTripInvoiceModel(result);
			if (tripInvoiceModel != null)
			{
				
				// carId is set before setMapIcons so the destination pin matches the car type;
				// setDataInFields sets the same label and carId again.
				if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_STANDARD))
				{
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_1));
					carId = AppConstants.CAR_STANDARD;
				}
				else if (tripInvoiceModel.getCarTypeId().equalsIgnoreCase(AppConstants.CAR_PREMIUM))
				{
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_2));
					carId = AppConstants.CAR_PREMIUM;
				}
				else
				{
					txtCarTypeValue.setText(activity.getResources().getString(R.string.cartype_3));
					carId = AppConstants.CAR_EXPRESS;
				}
				
				setMapIcons();

				// Runs for every parsed result, whether it came from the network, stored JSON or
				// the offline Intent.
				TripInvoiceModel.updateInvoice(tourId, result);
				setDataInFields(tripInvoiceModel);
			}
		}
	}

	/**
	 * This class handle on touch listener on map overlay
	 */
	private class MapOverlayOntTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean isEventConsumed = false;

			// Returning false for DOWN and MOVE lets the touch reach the map under the overlay,
			// while the scroll view is told not to intercept, so dragging pans the map instead of
			// scrolling.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					// On release the scroll view may intercept again, and the event is consumed.
					scrInvoiceScreen.requestDisallowInterceptTouchEvent(false);
					isEventConsumed = true;
					break;
				}
				case MotionEvent.ACTION_DOWN:
				{
					scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					scrInvoiceScreen.requestDisallowInterceptTouchEvent(true);
					break;
				}

				default:
				{
					// Other actions are consumed without changing the scroll view's interception.
					isEventConsumed = true;
					break;
				}
			}

			return isEventConsumed;
		}
	}

	private class AddressInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		private String	address;

		@Override
		public View getInfoWindow(Marker marker)
		{
			View view = null;
			// With no text or empty text null is returned; the map then asks getInfoContents,
			// which also returns null, so the default info window is used.
			address = markerHasMap.get(marker);
			if (address == null || (address != null && address.equals("")))
				return view;
			
			// The layout is inflated with no parent because the map draws the returned view
			// itself.
			view = getLayoutInflater().inflate(R.layout.item_address_map, null);
			TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
			txtAddress.setText(address);
			return view;
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}
	}

	private class BoundRunnable implements Runnable
	{
		/**
		 * Bounds still waiting for a camera move that failed earlier.
		 */
		private Builder	builder;

		public BoundRunnable(Builder builder)
		{
			this.builder = builder;
		}

		@Override
		public void run()
		{
			boundToMap(builder);
		}
	}

	private class PostMapDelayed implements Runnable
	{
		/**
		 * The route points and bounds kept while waiting for the map.
		 */
		private ArrayList<LatLng>	latLngs;
		private Builder				builder;

		public PostMapDelayed(ArrayList<LatLng> listLatLng, Builder builder)
		{
			this.latLngs = listLatLng;
			this.builder = builder;
		}

		@Override
		public void run()
		{
			drawRoute(latLngs, builder);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Picks up a formatter that may have changed while another screen was shown.
		formatter = ApplicationController.getNumberFormatter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the rating screen reloads the invoice.
		if (resultCode == RESULT_OK && requestCode == AppConstants.RATE_TRIP_PROCESS)
		{
			callTripInvoiceApi();
		}
	}
}
