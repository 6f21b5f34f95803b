/*
 * Shows a booking summary for one car type and pickup point, lets the passenger pick a
 * destination, a promo code and a payment mode, and then sends the booking. onCreate reads the
 * extras, fills the views and fetches the fare table; the rates for the chosen car type are copied
 * into the m* fields. A destination picked on the map comes back through onActivityResult, a route
 * request returns distance and time, and calculateFare turns them into totalFareWithDiscount,
 * which the promo handlers then lower or restore through discountAmount. Confirming checks the
 * wallet balance or saved card, builds a BookACarModel, asks for a yes/no confirmation, and only
 * then starts the booking request; a success reply broadcasts the new booking, stores the tour id
 * and closes the screen. Every network reply comes back through a small ApiCallAsyncTaskDelegate
 * inner class that writes the shared fields and views.
 */
package com.galdalor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.dialogs.TwoButtonActionDialog;
import com.galdalor.model.BookACarModel;
import com.galdalor.model.BookingResponseModel;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.CreditModel;
import com.galdalor.model.DriverLocationModel;
import com.galdalor.model.FareDetailModel;
import com.galdalor.model.PromoCodeModel;
import com.galdalor.model.PromoCodeResponseModel;
import com.galdalor.models.DistanceResponseModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.socket.SocketHelper;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ConfirmBookingActivity extends AbstractFragmentActivity{
	
	/**
	 * One dialog field is shared by the confirm, recharge, add-card and fare-retry dialogs, so
	 * dismissDialog and cancelDialogListener always act on the dialog that was created last.
	 */
	private TwoButtonActionDialog twoButtonActionDialog;
	private View viewEditCard;
	/**
	 * Kept so that the route request started by calculateRoute is held while its reply is pending.
	 */
	private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
    private Double pickUpLatitude, pickUpLongitude, receiverLat, receiverLng;
	private  String pickUpPlace;
	private String destinationPlace;
	// 1 = cash, 2 = card, 3 = wallet
	private int paymentModeSelected;

	private TextView txtCarType; 
	private TextView txtCarTypeValue;
	private TextView txtEstimatedCharges;
	private TextView txtPromoCode;

	private TextView txtPickup; 
	private TextView txtPickupValue;
	private TextView txtDestination;
	private TextView txtDestinationValue;

	private LinearLayout lnLayoutDestination; 

	private RelativeLayout rltApplyPromoCode;
	private RelativeLayout rltPromoCodeApplied;

	private EditText etPromoCode;

	private TextView txtPromoCodeValue;
	private TextView txtPromoCodeDiscount;

	private ImageView imgRemovePromoCode;
	private ImageView imgCarType; 

	private Button btnApplyPromoCode;

	private Button btnConfirm;

	private TextView txtWalletBalance;

	private RadioButton rbtnCard;
	private RadioButton rbtnCash;
	private RadioButton rbtnWallet;
	private TextView txtAddCard;
	private TextView txtCardNumber;
	private TextView txtEditCard;

	private Activity activity;
	private Bundle bundle;
	private String carId;
	/**
	 * Read from the extras as doubles, which default to 0.0 when absent; they are not used in the
	 * fare or booking in this class.
	 */
	private Double driverLat=0.0D, driverLng=0.0D;
	/**
	 * Added to the route distance when the booking distance is formatted; it is initialised to 0.0
	 * and never reassigned here, so the sent distance equals distanceInKM.
	 */
	private double distanceDriver=0.0;

	/**
	 * Sum over every element of the first route row, in kilometres; reset to zero before each new
	 * route request.
	 */
	private double distanceInKM;
	private double durationInMinute;

	/**
	 * Fare before the minimum-fare floor and the promo discount; only totalFareWithDiscount is
	 * shown and sent.
	 */
	private double totalFare;

	private NumberFormat numberFormatter;

	private Double currentLat;
	private Double currentLong;

	private Double destinationLat;
    private Double destinationLong;
	private String destinationAddress;
	/**
	 * Fare that is displayed and sent with the booking: the larger of totalFare and the minimum
	 * fare, passed through getRoundOffValue, then reduced by any promo discount.
	 */
	private double totalFareWithDiscount; 

	private PromoCodeResponseModel promoCodeResponseModel;
	/**
	 * Holds whichever request was started last, because callPromoCodeApi also stores its task
	 * here.
	 */
	private ApiCallAsyncTask bookACarApiCallAsyncTask;
	private BookACarModel bookACarModel;
	/**
	 * Rates for the selected car type, copied from the fare table by fareCalculator; until a
	 * matching row is found they stay at 0.0.
	 */
	private double mInitialFare, mMinimumFare, mPerKm, mPerMinute, mBookingFee, mDiscount, mCancellationCharges;	
	private DecimalFormat decimalFormat;

	private View view;

	private CardDetailsModel cardDetailsModel;

	/**
	 * Whole-number balance; setData truncates the stored value, while CreditBalanceApiResult
	 * rounds the server value up, so 1999.9 becomes 1999 here at first and 2000 after the refresh.
	 */
	private int walletBalance;

	/**
	 * Amount already taken off totalFareWithDiscount by the current promo code;
	 * RemovePromoCodeClickListener adds it back and resets it to 0.0.
	 */
	private double discountAmount = 0.0;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_booking);

		activity = this;

		DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);

		decimalFormat = new DecimalFormat("00.00", sym);
		numberFormatter = ApplicationController.getNumberFormatter();

		// The views must exist before listeners are attached and before setData fills them, and
		// getIntentData must run before setData because setData reads carId and pickUpPlace; a
		// missing carId extra makes carId.trim() throw.
		initUI();

		setListeners();

		getIntentData();

		setData();

		setStatusBar();


		// The fare table is fetched last, so the rates are loaded only after the screen is built;
		// until the reply arrives any estimate is built from zero rates.
		callCarFareApiTask();

	}

	private void setListeners() {

		// The row and both of its text views open the same map picker, so a tap anywhere on the
		// destination line starts a destination search.
		lnLayoutDestination.setOnClickListener(new DestinationSelectListener());

		txtDestination.setOnClickListener(new DestinationSelectListener());
		txtDestinationValue.setOnClickListener(new DestinationSelectListener());

		btnApplyPromoCode.setOnClickListener(new ApplyPromoCodeClickListener());

		imgRemovePromoCode.setOnClickListener(new RemovePromoCodeClickListener());

		btnConfirm.setOnClickListener(new BookingConfirmOnClickListener());


		rbtnCard.setOnClickListener(new rbtnCardOnClickListener());	

		rbtnCash.setOnClickListener(new rbtnCashOnClickListener());

		rbtnWallet.setOnClickListener(new rbtnWalletOnClickListener());

		txtEditCard.setOnClickListener(new changeCardListener());
		txtAddCard.setOnClickListener(new addCardListener());
	}
	
	private void setData() {

		// Car ids are compared after trimming; an id that matches none of the three constants
		// leaves the default image and car type label in place.
		if(carId.trim().equals(AppConstants.CAR_STANDARD)) {

			imgCarType.setImageResource(R.drawable.img_cartype_1);
			txtCarTypeValue.setText(getString(R.string.cartype_1));
		} 

		else if(carId.trim().equals(AppConstants.CAR_PREMIUM)) {

			imgCarType.setImageResource(R.drawable.img_cartype_2);
			txtCarTypeValue.setText(getString(R.string.cartype_2));
		} 

		else if(carId.trim().equals(AppConstants.CAR_EXPRESS)) { 

			imgCarType.setImageResource(R.drawable.img_cartype_3);
			txtCarTypeValue.setText(getString(R.string.cartype_3));
		}

		txtPickupValue.setText(pickUpPlace);

		txtDestinationValue.setText("");

		// Card links start disabled and hidden because cash is the default payment mode chosen in
		// initUI.
		txtAddCard.setClickable(false);
		txtEditCard.setClickable(false);

		txtAddCard.setVisibility(View.GONE);
		txtEditCard.setVisibility(View.GONE);


		// A null or empty stored balance counts as zero; otherwise the stored text is parsed and
		// truncated to an int, so "1250.75" shows as 1250.
		if(appPreferenceManager.getCreditBalance() != null && !appPreferenceManager.getCreditBalance().equalsIgnoreCase("")) {
			walletBalance = (int)(Double.parseDouble(appPreferenceManager.getCreditBalance()));
		} else {
			walletBalance = 0;
		}
		// The text is filled now but the view stays hidden until the wallet radio button is
		// chosen.
		txtWalletBalance.setText(getString(R.string.currency_name)+walletBalance);

	}

	private void getIntentData() {

		bundle = getIntent().getExtras();

		pickUpPlace = bundle.getString("pickUpPlace");
		// The pickup coordinates must arrive as String extras. A missing one makes parseDouble
		// throw. The driver coordinates are double extras that default to 0.0; the current ones are
		// Strings, "null" when no location has come yet, and then default to 0.0.
		pickUpLatitude = Double.parseDouble(bundle.getString("pickUpLatitude"));
		pickUpLongitude = Double.parseDouble(bundle.getString("pickUpLongitude"));
		driverLat = bundle.getDouble("driverLocationLat", 0.0);
		driverLng = bundle.getDouble("driverLocationLng", 0.0);
		String lat = bundle.getString("currentLatitude", "null"), lng = bundle.getString("currentLongitude", "null");
		currentLat = lat.equals("null") ? 0.0 : Double.parseDouble(lat);
		currentLong = lng.equals("null") ? 0.0 : Double.parseDouble(lng);
		carId = bundle.getString("carId");
	}

	@Override
	public void initUI() {

		super.initUI();

		txtCarType = (TextView)findViewById(R.id.txt_car_type);
		txtCarTypeValue = (TextView)findViewById(R.id.txt_car_type_value);
		txtPickup = (TextView)findViewById(R.id.txt_pickup);
		txtPickupValue = (TextView)findViewById(R.id.txt_pickup_value);
		txtDestination = (TextView)findViewById(R.id.txt_destination);
		txtDestinationValue = (TextView)findViewById(R.id.txt_destination_value);
		txtEstimatedCharges = (TextView)findViewById(R.id.txt_estimated_charges);
		txtPromoCode = (TextView)findViewById(R.id.txt_promo_code);

		imgCarType = (ImageView)findViewById(R.id.img_car_type);

		txtWalletBalance = (TextView)findViewById(R.id.txt_wallet_balance);
		txtWalletBalance.setVisibility(View.GONE);
		
		viewEditCard = (View)findViewById(R.id.view_line_below_edit);
		viewEditCard.setVisibility(View.GONE);

		lnLayoutDestination = (LinearLayout)findViewById(R.id.ln_layout_destination);

		rltApplyPromoCode = (RelativeLayout)findViewById(R.id.rlt_apply_promo_code);
		etPromoCode = (EditText)findViewById(R.id.et_promo_code);
		btnApplyPromoCode = (Button)findViewById(R.id.btn_apply);

		rltPromoCodeApplied = (RelativeLayout)findViewById(R.id.rlt_promo_code);
		rltPromoCodeApplied.setVisibility(View.GONE);

		txtPromoCodeValue = (TextView)findViewById(R.id.txt_promo_code_value);

		txtPromoCodeDiscount = (TextView)findViewById(R.id.txt_promo_code_discount);
		imgRemovePromoCode = (ImageView)findViewById(R.id.img_remove_promo_code);

		btnConfirm = (Button)findViewById(R.id.btn_confirm_booking);


		txtAddCard = (TextView)findViewById(R.id.txt_add_card);
		txtCardNumber = (TextView)findViewById(R.id.txt_card_number);
		txtCardNumber.setVisibility(View.GONE);

		txtEditCard = (TextView)findViewById(R.id.txt_edit_card);

		rbtnCard = (RadioButton)findViewById(R.id.rb_card);
		rbtnCash = (RadioButton)findViewById(R.id.rb_cash);
		rbtnWallet = (RadioButton)findViewById(R.id.rb_wallet);
		
		// Cash is preselected both visually and in paymentModeSelected so a booking can be made
		// without touching the payment options.
		rbtnCash.setSelected(true);
		rbtnCash.setChecked(true);
		paymentModeSelected = AppConstants.PAYMENT_CASH;

		txtHeader.setText(activity.getResources().getString(R.string.confirm_booking));

		txtNotificationCount.setVisibility(View.GONE);

		// The estimate stays hidden until a destination is set, because no route exists yet to
		// price.
		txtEstimatedCharges.setVisibility(View.GONE);
	}

	/**
	 * Loads the fare table saved by CarFareApiCallResult and copies the rates of the row whose car
	 * type id matches carId, ignoring case. With duplicate ids the last matching row wins; with no
	 * match, or an empty or unparsable table, the previous rates are kept.
	 */
	private void fareCalculator() {

		String json = appPreferenceManager.getCarTypeData();

		ArrayList<FareDetailModel> fareDetailModel = responseParser.getCarTypeList(json);

		if(fareDetailModel == null || fareDetailModel != null && fareDetailModel.size() == 0) {
			return;
		}

		for(FareDetailModel carTypeModel : fareDetailModel) {

			if(carTypeModel.getCarTypeId().equalsIgnoreCase(""+carId)) { 

				mInitialFare = carTypeModel.getInitialFare();
				mMinimumFare = carTypeModel.getMinimumFare();
				mPerKm  = carTypeModel.getPerKmFare();
				mPerMinute = carTypeModel.getPerMinuteFare();
				mBookingFee = carTypeModel.getBookingFees();
				mDiscount = carTypeModel.getDiscount();
				mCancellationCharges = carTypeModel.getCancellationCharges();

				Logger.debug(carTypeModel.getInitialFare()+":::"+carTypeModel.getCarTypeId()+":::"+carTypeModel.getPerKmFare());
			}
		}
	}

	/**
	 * Entry point for a destination returned from the map picker: stores the coordinates and
	 * address, shows the estimate view and starts a new route and fare calculation.
	 */
	public void setDestination(Double destinationLatitude, Double destinationLongitude, String destinationMessage) {

		destinationLat = destinationLatitude;
		destinationLong = destinationLongitude;
		destinationAddress = destinationMessage;
		txtDestinationValue.setText(destinationAddress);

		txtEstimatedCharges.setVisibility(View.VISIBLE);

		calculateEstimatedCharges();
	}

	/**
	 * Clears the previous totals so the route reply adds to zero, then asks for the route from the
	 * pickup point, not from the passenger's current location, to the chosen destination.
	 */
	private void calculateEstimatedCharges() {		
		
		totalFare = 0;
        distanceInKM = 0;
        durationInMinute = 0;
        distanceInKM = 0;
        totalFare = 0;
		calculateRoute(pickUpLatitude, pickUpLongitude, destinationLat, destinationLong);
	}

	private void calculateRoute(final Double calcRouteSrcLat, final Double calcRouteSrcLng, final Double calcRouteDestLat, final Double calcRouteDestLng) {

		distanceInKM = 0;
		totalFare = 0;
		totalFareWithDiscount = 0;

		// The reply arrives asynchronously in RouteCalculateApiCallResult, which sums the distance
		// and duration and then calls calculateFare.
		apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
		apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);

	}

	private void calculateFare() {


		// Example: initial 50, booking fee 10, 12.5 km at 8 per km, 20 minutes at 1 per minute and
		// a discount of 5 give 50 + 10 + 100 + 20 − 5 = 175.
		totalFare = mInitialFare + mBookingFee + (distanceInKM * mPerKm) + (durationInMinute * mPerMinute) - mDiscount ;

		// The minimum fare is a floor: with the same numbers and a minimum of 200 the estimate
		// becomes 200 rather than 175.
		if(totalFare < mMinimumFare) {
			totalFareWithDiscount = mMinimumFare;
		} else {
			totalFareWithDiscount = totalFare;
		}

		totalFareWithDiscount = CommonUtils.getInstance().getRoundOffValue(totalFareWithDiscount);
		
        // A promo discount that was already applied is taken off again here, so a new destination
        // keeps the promo reduction on the new fare.
        if(discountAmount > 0) {
            totalFareWithDiscount -= discountAmount;
        }

		txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges)+" : "+ activity.getResources().getString(R.string.currency_name) + numberFormatter.format(totalFareWithDiscount)+" (Approx.)");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Re-read on every resume so the estimate uses the current formatter, and the credit
		// request refreshes the wallet balance after returning from other screens such as the
		// recharge screen.
		numberFormatter = ApplicationController.getNumberFormatter();
		creditApiCall();
	}
	
	/**
	 * Validates the payment mode, fills bookACarModel and asks for confirmation; the booking
	 * request itself is sent only when the user taps yes in that dialog, through okListener and
	 * callBookACarApi.
	 */
	private void bookCar() {
		
		// Wallet payment needs a balance of at least 2000; below that the user is offered the
		// recharge screen and nothing is booked.
		if (paymentModeSelected == AppConstants.PAYMENT_WALLET && walletBalance < 2000) {
			
			showActionDialog(getString(R.string.recharge_msg), true, getString(R.string.rechrage_now), getString(R.string.cancel),
					new ConfirmBookingActivity.rechargeNowClickListener(), new ConfirmBookingActivity.cancelDialogListener());
			return;
		} else if ((appPreferenceManager.getCreditCardNo() == null || appPreferenceManager.getCreditCardNo().length() <= 0) && paymentModeSelected == AppConstants.PAYMENT_CARD) {
			showActionDialog(getString(R.string.add_card_msg), true, getString(R.string.ok), getString(R.string.cancel),
					new addCardListener(), new cancelDialogListener());
			return;
		}
		
		bookACarModel = new BookACarModel();

		// Whether the destination was never set, is empty, or holds the "not defined" label, it
		// ends up as the label with coordinates 0.0, 0.0.
		if(destinationAddress != null && destinationAddress.equalsIgnoreCase(getString(R.string.not_defined))) {
			destinationAddress = "";
		}

		if(destinationAddress == null || destinationAddress != null && destinationAddress.length() == 0) {
            destinationLat = 0.0;
            destinationLong = 0.0;
            destinationAddress = activity.getResources().getString(R.string.not_defined);
        }

		bookACarModel.setCarTypeId(carId);
		bookACarModel.setSourceAddress(pickUpPlace);
		bookACarModel.setsLatitude(""+pickUpLatitude);
		bookACarModel.setsLongitude(""+pickUpLongitude);
		bookACarModel.setDestinationAddress(destinationAddress);
		bookACarModel.setdLatitude(""+destinationLat);
		bookACarModel.setdLongitude(""+destinationLong);
		bookACarModel.setPaymentType(paymentModeSelected);

		// Promo details are attached only when a valid promo reply is held; removing the promo
		// sets the model to null, so it is skipped.
		if(promoCodeResponseModel != null && promoCodeResponseModel.getPromoCodeId() != null) {
            bookACarModel.setPromoCodeApplied(true);
            bookACarModel.setPromoCodeId(promoCodeResponseModel.getPromoCodeId());
            bookACarModel.setPromoDiscount(promoCodeResponseModel.getDiscount());
        }

		String distance = "";
		try {
			// Charges and distance are sent as text with at least two integer and two decimal
			// digits; if formatting throws, the distance stays "" and that empty value is also
			// saved as the trip distance.
			bookACarModel.setCharges(""+formatFigureToTwoPlaces(totalFareWithDiscount));
            distance = formatFigureToTwoPlaces(distanceInKM + distanceDriver);
			bookACarModel.setDistance(""+distance);
		}  catch(Exception e) {
		}

		appPreferenceManager.setTripDistance(""+distance);

		showDialog(false);
	}  

	/**
	 * Formats with US symbols and the pattern "00.00", so 7.5 becomes "07.50" and 123.456 becomes
	 * "123.46"; the decimal separator is always a dot, whatever the device locale.
	 */
	public String formatFigureToTwoPlaces(double validRSDigit) {

		DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);
		sym.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", sym);
		String formattedString = myFormatter.format(validRSDigit);

		return formattedString;
	}
	
	private void callBookACarApi() {

		bookACarApiCallAsyncTask = AsyncTaskForRequest.getBookACarApiTask(bookACarModel, activity, new ConfirmBookingActivity.BookACarApiResult());
		bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
		// The socket helper is started together with the booking request and started again when a
		// success reply arrives.
		SocketHelper.getInstance(activity).initSocketHelper();
	}

	/**
	 * Handles the booking reply; a null response does nothing, so the screen stays open with no
	 * message.
	 */
	private class BookACarApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String response) {

			BookingResponseModel messageModel;
			Gson gson = new Gson();

			if(response != null) {

				messageModel = responseParser.getBookingResponseModel(response);

				// The reply type is compared with the success and error constants ignoring case; a
				// type matching neither does nothing.
				if(messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {

					HashMap<String, String> trackingMap = new HashMap<String, String>();
					trackingMap.put("pickup", pickUpPlace);
					trackingMap.put("destination", destinationPlace);

					SocketHelper.getInstance(activity).initSocketHelper();
					// The booking broadcast goes out before the in-progress broadcast, and both go
					// out before the global job flags and tour id are reset and the screen is
					// closed.
					sendPassengerBookingBroadcast();
					sendPassengerRequestInProgressBroadcast();

					ApplicationController.IS_JOB_ACCEPTED = false;
					ApplicationController.IS_JOB_STARTED = false;
					// The tour id is kept both in the global controller and in preferences, and
					// the two flags are cleared for the new booking.
					ApplicationController.CURRENT_TOUR_ID = messageModel.getTourId();
					
					appPreferenceManager.setTourId(messageModel.getTourId());
					
					finish();

				} else if(messageModel.getType().equalsIgnoreCase(AppConstants.ERROR_MSG)) {

					showDialog(messageModel.getMessages(), "", true);
					// On an error reply the message is shown and the socket opened for this
					// request is closed again.
					SocketHelper.getInstance(activity).dissconnectSocket();
				}
			}
		}
	}


	private void callPromoCodeApi(PromoCodeModel promoCodeModel) {

		bookACarApiCallAsyncTask = AsyncTaskForRequest.getPromoCodeApiTask(promoCodeModel, activity, new ConfirmBookingActivity.PromoCodeAPIResult());
		bookACarApiCallAsyncTask.execute(bookACarApiCallAsyncTask);
		SocketHelper.getInstance(activity).initSocketHelper();
	}

	/**
	 * Handles a promo reply: a reply that parses with a non-null promo code is accepted and
	 * replaces any earlier one; anything else shows an invalid-code toast and clears the input.
	 */
	private class PromoCodeAPIResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String response) {

			PromoCodeResponseModel promoCodeTempModel;
			Gson gson = new Gson();

			if(response != null && activity != null) {

				// The raw JSON is parsed straight into the model here rather than through
				// responseParser.
				promoCodeTempModel = new Gson().fromJson(response, PromoCodeResponseModel.class);

				if( promoCodeTempModel != null && promoCodeTempModel.getPromoCode() != null) {

                    promoCodeResponseModel = promoCodeTempModel;

                    rltApplyPromoCode.setVisibility(View.GONE);
                    rltPromoCodeApplied.setVisibility(View.VISIBLE);

                    txtPromoCodeValue.setText(""+promoCodeResponseModel.getPromoCode());

                    DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);
                    sym.setDecimalSeparator('.');
                    // The "0" pattern prints the discount with no decimals, so 10.0 is shown as
                    // "10".
                    DecimalFormat decimalFormat = new DecimalFormat("0", sym);
                    String amountPromo = decimalFormat.format(promoCodeTempModel.getDiscount());

                    // mode 2 is a flat amount, otherwise the discount is a percentage
                    if(promoCodeTempModel.getMode() == 2) {

                        // Flat amount: the discount is truncated to an int and taken off, then the
                        // fare is rounded up, so 175 with a discount of 20.7 becomes 155.
                        discountAmount = (int)promoCodeTempModel.getDiscount();
                        totalFareWithDiscount = totalFareWithDiscount - discountAmount;
                        totalFareWithDiscount = Math.ceil(totalFareWithDiscount);

                        txtPromoCodeDiscount.setText(activity.getResources().getString(R.string.currency_name)+amountPromo+" "+activity.getResources().getString(R.string.discount));

                    } else {

                        // Percentage: the product is truncated to an int before integer division
                        // by 100, so 175 at 10 percent gives (int)1750 / 100 = 17, and the fare
                        // becomes 158.
                        discountAmount = (int)(totalFareWithDiscount * promoCodeTempModel.getDiscount())/100;
                        totalFareWithDiscount = totalFareWithDiscount - discountAmount;
                        totalFareWithDiscount = Math.ceil(totalFareWithDiscount);

                        txtPromoCodeDiscount.setText(amountPromo+"% "+activity.getResources().getString(R.string.discount));
                    }

                    // The discount is applied to whatever totalFareWithDiscount holds when the
                    // reply arrives, so a code entered before any route is priced works on 0.
                    txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges)+" : "+ activity.getResources().getString(R.string.currency_name) + numberFormatter.format(totalFareWithDiscount)+" (Approx.)");
				} else {
                    Toast.makeText(activity, R.string.invalid_promo_code, Toast.LENGTH_LONG).show();
                    etPromoCode.setText("");
                }
			}
		}
	}

	/**
	 * Tells other parts of the app that a new booking exists; the driver position is set to -1.0,
	 * -1.0 because no driver has been assigned yet, and only the pickup point and new status are
	 * sent.
	 */
	private void sendPassengerBookingBroadcast() {

		Intent intent = new Intent();
		intent.setAction(AppConstants.PASSENGER_CURRENT_BOOKING_BROADCAST);

		DriverLocationModel driverLocationModel = new DriverLocationModel();
		driverLocationModel.setLatitude(-1.0);
		driverLocationModel.setLongitude(-1.0);
		driverLocationModel.setSlatitude(pickUpLatitude);
		driverLocationModel.setSlongitude(pickUpLongitude);
		driverLocationModel.setStatus(AppConstants.STATUS_NEW);

		Gson gson = new Gson();
		intent.putExtra(AppConstants.PASSENGER_CURRENT_BOOKING_JSON, gson.toJson(driverLocationModel));

		activity.sendBroadcast(intent);
	}

	private void sendPassengerRequestInProgressBroadcast() {

		Intent intent = new Intent();
		intent.setAction(AppConstants.REQUEST_PROCESS_BROADCAST);

		activity.sendBroadcast(intent);
	}

	/**
	 * Three showDialog overloads exist: this one shows a single-button info dialog,
	 * showDialog(boolean) asks for booking confirmation, and showDialog() offers a retry after the
	 * fare table fails to load.
	 */
	private void showDialog(String 	msg, String titleMSG, boolean isCancelable) {

		CommonInfoDialog commonInfoDialog =  new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, titleMSG, new ConfirmBookingActivity.DialogDelegate());

		commonInfoDialog.show();
		commonInfoDialog.setCancelable(isCancelable);
	}

	/**
	 * Stores the dialog in the shared field so the listeners it gets can dismiss it later.
	 */
	private void showActionDialog(String msg, boolean isCancelable, String okBtnTxt, String cancelBtnTxt, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		
		twoButtonActionDialog =  new TwoButtonActionDialog(activity,  okBtnTxt, cancelBtnTxt, msg, okListener, cancelListener);
		twoButtonActionDialog.show();
		twoButtonActionDialog.setCancelable(isCancelable);
	}

	/**
	 * Callback passed to the info dialog; it ignores the value it receives, so closing the dialog
	 * has no further effect.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String communicationItem) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so backing out of the map, recharge or card screen leaves
		// the current state as it is.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			// destination picked on the map
			case AppConstants.RESULT_GET_DESTINATION:

				// Missing coordinates default to 0.0; the address may be null, which then goes
				// through the not-defined handling in bookCar.
				setDestination(data.getDoubleExtra(AppConstants.LATITUDE, 0.0), data.getDoubleExtra(AppConstants.LONGITUDE, 0.0), data.getStringExtra(AppConstants.ADDRESS));

				break;

			// returned from the credit recharge screen
			case AppConstants.LOW_CREDIT_UPDATE:

				// The balance is requested again here, and once more by onResume, which runs after
				// this callback.
				creditApiCall();
				break;

				// card added or edited
				case AppConstants.ADD_CARD_RESULT:

					// The card number from the returned JSON is shown, and paymentModeSelected
					// becomes card while the radio buttons are left as they were.
					if (data != null && data.hasExtra("cardDetailsJson"))	{

						String cardJson = data.getStringExtra("cardDetailsJson");
						cardDetailsModel = new Gson().fromJson(cardJson, CardDetailsModel.class);

						txtCardNumber.setText(cardDetailsModel.getCardNumber());

						txtEditCard.setVisibility(View.VISIBLE);
						txtCardNumber.setVisibility(View.VISIBLE);
						txtAddCard.setVisibility(View.GONE);

						paymentModeSelected = AppConstants.PAYMENT_CARD;
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Starts an asynchronous credit request; CreditBalanceApiResult stores and shows the result.
	 */
	private void creditApiCall() {

		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new ConfirmBookingActivity.CreditBalanceApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String response) {

			// The whole response is stored, and the balance is rounded up to an int, so 1999.2
			// becomes 2000 and passes the wallet check in bookCar.
			CreditModel creditModel = new Gson().fromJson(response, CreditModel.class);
			
			if (creditModel  != null) {
				
				appPreferenceManager.setCreditDetailsData(response);

				int balTemp = (int)Math.ceil(creditModel.getCredit());
				appPreferenceManager.setCreditBalance(""+balTemp);

				txtWalletBalance.setText(getString(R.string.currency_name)+balTemp);
				walletBalance = balTemp;
				
				Intent intent = new Intent();
				intent.setAction(AppConstants.CREDIT_UPDATE_BROADCAST);
				// Broadcasts that the credit changed so other screens can refresh their balance.
				sendBroadcast(intent);			}
		}
	}

	public void callCarFareApiTask() {

		ApiCallAsyncTask carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity, new ConfirmBookingActivity.CarFareApiCallResult());
		

		// This is the only request here that is given a progress message, so the user sees a
		// waiting indicator while the fare table loads.
		carFareApiCallAsyncTask.setProgressBarMessage(getString(R.string.wait));
		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
	}

	private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String response) {

			// A null or empty fare list shows the retry dialog; otherwise the raw response is
			// saved first, because fareCalculator reads the table back from preferences rather
			// than from this list.
			ArrayList<FareDetailModel> carFareTypeList = responseParser.getCarTypeList(response);

			if(carFareTypeList == null || carFareTypeList != null && carFareTypeList.size() == 0) {
				showDialog();
				return;
			}

			appPreferenceManager.setCarTypeData(response);

			fareCalculator();
		}
	}

	private void showDialog(boolean isCancelable) {

		// The confirmation dialog is the last step before booking: yes goes to okListener, which
		// starts the booking request, and no only closes the dialog.
		twoButtonActionDialog =  new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.yes), getString(R.string.no), getString(R.string.confirm_booking_msg), new ConfirmBookingActivity.okListener(), new ConfirmBookingActivity.cancelDialogListener());
		twoButtonActionDialog.setCancelable(isCancelable);
		twoButtonActionDialog.show();
	}

	private void showDialog() {

		// The dialog cannot be cancelled, so the user must either retry the fare request or leave
		// the screen.
		twoButtonActionDialog =  new TwoButtonActionDialog(activity, activity.getResources().getString(R.string.retry), getString(R.string.go_back), getString(R.string.fare_fetch_err_msg), new ConfirmBookingActivity.retryListener(), new ConfirmBookingActivity.goBackListener());
		twoButtonActionDialog.setCancelable(false);
		twoButtonActionDialog.show();
	}

	private void dismissDialog() {

		if(twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
			twoButtonActionDialog.dismiss();
		}
	}

	private class DestinationSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);

			// The current location is read from the global controller on each tap, replacing the
			// values from the extras; if the latitude is null both coordinates fall back to 0.0.
			currentLat = ApplicationController.PASSENGER_CURRENT_LAT;
			currentLong = ApplicationController.PASSENGER_CURRENT_LNG;

			if(currentLat == null) {
				currentLong = 0.0;
				currentLat = 0.0;
			}
			
			i.putExtra(AppConstants.IS_DESTINATION, true);
			i.putExtra(AppConstants.LATITUDE,currentLat);
			i.putExtra(AppConstants.LONGITUDE,currentLong);
			// The picked place comes back in onActivityResult under RESULT_GET_DESTINATION.
			activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
		}
	}

	private class ApplyPromoCodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Only non-blank input is sent, trimmed; blank input shows a toast and no request is
			// made.
			if (etPromoCode.getText() != null && !etPromoCode.getText().toString().trim().equals("")) {

				PromoCodeModel promoCodeModel = new PromoCodeModel();
				promoCodeModel.setPromoCode(etPromoCode.getText().toString().trim());
				callPromoCodeApi(promoCodeModel);
				hideKeyboard(rltApplyPromoCode);

			} else {
				Toast.makeText(activity, getString(R.string.please_enter_promo_code), Toast.LENGTH_LONG).show();
			}
		}
	}

	private class RemovePromoCodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Undoes the promo: the fare goes back up by discountAmount, so 158 after a 17
			// discount shows 175 again, and the held promo is cleared so bookCar sends none.
			etPromoCode.setText("");
			txtPromoCodeValue.setText("");
			rltPromoCodeApplied.setVisibility(View.GONE);
			rltApplyPromoCode.setVisibility(View.VISIBLE);

			promoCodeResponseModel = null;

			totalFareWithDiscount = totalFareWithDiscount + discountAmount;
			discountAmount = 0.0;

			txtEstimatedCharges.setText(activity.getResources().getString(R.string.estimated_charges)+" : "+ activity.getResources().getString(R.string.currency_name) + numberFormatter.format(totalFareWithDiscount)+" (Approx.)");
		}
	}

	private class BookingConfirmOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {


			// All the checks and the confirmation happen inside bookCar, so this tap never books
			// directly.
			bookCar();
		}
	}

	/**
	 * The radio buttons are checked by hand in each listener, so each one clears the other two to
	 * keep exactly one checked.
	 */
	private class rbtnCardOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			paymentModeSelected = AppConstants.PAYMENT_CARD;

			rbtnCash.setChecked(false);
			rbtnCard.setChecked(true);
			rbtnWallet.setChecked(false);

			txtAddCard.setClickable(true);
			txtEditCard.setClickable(true);

			txtWalletBalance.setVisibility(View.GONE);

			// With a saved card the number and edit link are shown; otherwise only the add-card
			// link is shown.
			if (appPreferenceManager.getCreditCardNo() != null && appPreferenceManager.getCreditCardNo().length() > 0) {

				txtCardNumber.setText(appPreferenceManager.getCreditCardNo());

				txtCardNumber.setVisibility(View.VISIBLE);
				txtEditCard.setVisibility(View.VISIBLE);
				viewEditCard.setVisibility(View.VISIBLE);

			} else {

				txtAddCard.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * Cash needs no card or balance, so every card and wallet view is hidden.
	 */
	private class rbtnCashOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			paymentModeSelected = AppConstants.PAYMENT_CASH;

			rbtnCash.setChecked(true);
			rbtnCard.setChecked(false);
			rbtnWallet.setChecked(false);

			txtAddCard.setClickable(false);
			txtEditCard.setClickable(false);

			txtAddCard.setVisibility(View.GONE);
			txtEditCard.setVisibility(View.GONE);
			viewEditCard.setVisibility(View.GONE);

			txtCardNumber.setVisibility(View.GONE);
			txtWalletBalance.setVisibility(View.GONE);
		}
	}

	/**
	 * Wallet mode shows the balance fetched earlier; the check against it happens only when
	 * booking.
	 */
	private class rbtnWalletOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			paymentModeSelected = AppConstants.PAYMENT_WALLET;

			rbtnCash.setChecked(false);
			rbtnCard.setChecked(false);
			rbtnWallet.setChecked(true);

			txtAddCard.setClickable(true);
			txtEditCard.setClickable(true);

			txtAddCard.setVisibility(View.GONE);
			txtEditCard.setVisibility(View.GONE);
			viewEditCard.setVisibility(View.GONE);

			txtCardNumber.setVisibility(View.GONE);

			txtWalletBalance.setVisibility(View.VISIBLE);
		}
	}

	private class addCardListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// This listener is also used by the add-card prompt in bookCar, so any dialog still
			// showing is closed before the card screen opens.
			if(twoButtonActionDialog!=null && twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
			}

			Intent intent = new Intent(activity, AddCardActivity.class);
			intent.putExtra("saveCard", true);
			startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
		}
	}

	private class changeCardListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			Intent intent = new Intent(activity, AddCardActivity.class);

			// The current number is passed only when a card came back from the card screen during
			// this visit; otherwise the card screen opens without it.
			if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
			intent.putExtra("cardNumber", cardDetailsModel.getCardNumber());
			}
			
			intent.putExtra("saveCard", true);
			startActivityForResult(intent, AppConstants.ADD_CARD_RESULT);
		}
	}
	
	private class cancelDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
			}
		}
	}

	private class rechargeNowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The recharge screen is opened for a result so that the balance is refreshed through
			// LOW_CREDIT_UPDATE when it returns.
			Intent intent = new Intent(activity, CreditSelectActivity.class);
			startActivityForResult(intent, AppConstants.LOW_CREDIT_UPDATE);
			dismissDialog();
		}
	}
	
	private class okListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The dialog is closed before the booking request starts, so its progress display is
			// not covered by the confirmation.
			dismissDialog();
			callBookACarApi();
		}
	}

	private class goBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			dismissDialog();
			
			// Leaving through onBackPressed closes the screen without booking when the fare table
			// cannot be loaded.
			onBackPressed();
		}
	}

	private class retryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			dismissDialog();
			// Retrying repeats the fare request, which shows this dialog again if it still fails.
			callCarFareApiTask();
		}
	}

	/**
	 * Handles the route reply; distances come in metres and durations in seconds, and each element
	 * of the first row adds to the totals, so 4500 m and 900 s add 4.5 km and 15 minutes.
	 */
	private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String response) {

			Gson gson = new Gson();

			try {
				
				DistanceResponseModel responseModel = gson.fromJson(response, DistanceResponseModel.class);
				
				// Any exception here, such as a missing row or status, shows the error message. The
				// totals stay zeroed and the estimate text is left as it was.
				if(!responseModel.getStatus().equalsIgnoreCase("ZERO_RESULTS") && !responseModel.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
					// Only the first element's status is checked; a null or zero-result status
					// shows an error and the fare is not recalculated.
					if(responseModel.getRows().get(0).getElements().get(0).getStatus() == null || responseModel.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
						Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
					} else {
						
						for (int i = 0; i < responseModel.getRows().get(0).getElements().size(); i++) {
						
							double distanceInMts = responseModel.getRows().get(0).getElements().get(i).getDistance().getValue();
							
							distanceInKM = distanceInKM + (distanceInMts/1000.000);
							
							double durationInSeconds = responseModel.getRows().get(0).getElements().get(i).getDuration().getValue();


							durationInMinute = durationInMinute + (durationInSeconds/60.000);
						}
						
						// The fare is worked out only after every element has been added, using
						// the rates already loaded by fareCalculator.
						calculateFare();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
			}
		}
	}
}
