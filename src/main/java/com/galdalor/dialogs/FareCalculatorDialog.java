/*
 * Shows an estimated fare for one car type in an overlay view, using rates stored in preferences.
 * show calls initLayout, which finds the views, loads the matching car type's rates through
 * setViews and wires the listeners, so it must run before any other public method. Pickup and
 * destination are chosen on a map screen, and their coordinates come back through
 * setLatLngDataToFareDialog. The calculate button sends those coordinates to a distance request,
 * whose callback sums distance and duration into fields and then calls calculateFare. The rate,
 * route and total fields are shared between these steps.
 */
package com.galdalor.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.app.SlidingFragmentActivity;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.model.FareDetailModel;
import com.galdalor.models.DistanceResponseModel;
import com.galdalor.models.ElementModel;
import com.galdalor.models.RowsModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.ResponseParser;
import com.galdalor.passenger.FareDialogLocationFromMapActivity;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Not a platform dialog: the passed view is shown and hidden in place, and each show rebuilds its
 * content from the current preferences.
 */
public class FareCalculatorDialog {
	private SlidingFragmentActivity activity ;
	private View view;
	private Button ibtnCancel,ibtnCalculateFare;
	private TextView txtPickUpHead,txtDestinationHead,txtInitialFareValue,txtMinimumFareValue;
	private TextView txtPerKmValue,txtPerMinuteValue,txtBookingFeeValue,txtDiscountValue,txtCancellationChargesValue;
	private TextView txtFareDetails,txtDestination,txtPickUp,txtTotalFare,txtTotalDistance;
	private TextView txtHeading;
	private RelativeLayout rltLayoutRoot,rltLayoutFareParameters;
	private ImageView ibtnGo, ibtnEconomy,ibtnBusiness,ibtnExtras;
	private AppPreferenceManager appPreferenceManager;
	private ResponseParser responseParser;
	private double baseFare;
	private Typeface typeFaceVarelaRound;
	private DecimalFormat decimalFormat,decimalFormatForConstants;
	private NumberFormat formatter = ApplicationController.getNumberFormatter();
	/**
	 * Car type currently priced; it is compared as text with each stored car type id, so type 2
	 * matches id "2".
	 */
	private int type;
	/**
	 * Values 1 to 4 for type; any value other than STANDARD or PREMIUM gets the third heading
	 * string.
	 */
	public final static int STANDARD = 1;
	public final static int PREMIUM = 2;
	public final static int COACH = 3;
	public final static int EXTRA = 4;
	/*Fare Components*/
	private double mInitialFare, mMinimumFare, mPerKm, mPerMinute, mBookingFee, mDiscount, mCancellationCharges;
	private String pickUpLocation,destination;
	private Double pickUpLat,pickUpLng,destinationLat,destinationLng;
	
	private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
	/**
	 * Route totals filled by the distance callback. distanceInKM and durationInMinute are sums
	 * that are reset before each request.
	 */
	private double distanceInKM,totalFare,totalFareWithDiscount,distanceInMts,durationInMinute;
	
	private Double currentLatitude,currentLongitude;
		
  public FareCalculatorDialog(SlidingFragmentActivity activity,
			View view,int type,  ImageView ibtnGo, ImageView ibtnEco, ImageView ibtnBusiness,
			ImageView ibtnExtras, Double currentLat, Double currentLong) {
		this.activity = activity;
		this.view = view;
		this.type = type;
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);
		
		/*Types of Car View Button*/
		this.ibtnGo = ibtnGo;
		// The second ImageView argument is stored in ibtnBusiness and the third in ibtnEconomy,
		// which CarTypeOnItemClickListener relies on for items 1 and 2.
		this.ibtnBusiness = ibtnEco;
		this.ibtnEconomy = ibtnBusiness;
		this.ibtnExtras = ibtnExtras;
		
		this.currentLatitude = currentLat;
		this.currentLongitude = currentLong;
  }
  
  public void show(){
	// Layout setup runs on every show, so rates edited in preferences between shows are picked up
	// and listeners are attached again.
	initLayout(view);
	view.setVisibility(View.VISIBLE);
  }
  
  public void dismiss(){
	view.setVisibility(View.GONE);
  }

private void initLayout(View view){
	  
	  // Fixing US symbols keeps '.' as the separator in non-Arabic output whatever the device
	  // locale is.
	  DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
	  otherSymbols.setDecimalSeparator('.');
	  
	  // 5.5 gives "05.50" here and "5.50" with the "#0.00" pattern used for the rate values.
	  decimalFormat = new DecimalFormat("00.00",otherSymbols);
	  decimalFormatForConstants = new DecimalFormat("#0.00",otherSymbols);
	  
	  
	  /*Control instantiation*/
	  rltLayoutRoot = (RelativeLayout)activity.findViewById(R.id.rlt_layout_dialog_fare_calculator);
	  // The root comes from the activity, not from the passed view. Every TextView under it,
	  // Buttons included, gets this font before setTypeFace later overrides the heading.
	  typeFaceVarelaRound = activity.createTypeFace(AppConstants.FONT_TYPE_VARELA_ROUND);
	  setAllTypeface(rltLayoutRoot);
	  
	  /*TextViews*/
	  this.txtHeading = (TextView)view.findViewById(R.id.txt_fare_calculator_heading);
	  this.ibtnCancel = (Button)view.findViewById(R.id.ibtn_cancel);
	  this.ibtnCalculateFare = (Button)view.findViewById(R.id.ibtn_calculate_fare);
	  
	  this.txtPickUpHead = (TextView)view.findViewById(R.id.txt_pickup);
	  this.txtDestinationHead = (TextView)view.findViewById(R.id.txt_destination);
	  
	  this.txtInitialFareValue = (TextView)view.findViewById(R.id.txt_initial_fare_value);
	  this.txtMinimumFareValue = (TextView)view.findViewById(R.id.txt_min_charges_value);
	  this.txtPerKmValue = (TextView)view.findViewById(R.id.txt_per_km_fare_value);
	  this.txtPerMinuteValue = (TextView)view.findViewById(R.id.txt_per_min_fare_value);
	  this.txtBookingFeeValue = (TextView)view.findViewById(R.id.txt_booking_fare_value);
	  this.txtDiscountValue = (TextView)view.findViewById(R.id.txt_discount_value);
	  this.txtCancellationChargesValue = (TextView)view.findViewById(R.id.txt_cancellation_charges_value);
	  this.txtFareDetails = (TextView)view.findViewById(R.id.txt_fare_details);
	  this.rltLayoutFareParameters = (RelativeLayout)view.findViewById(R.id.rlt_layout_fare_parameters);
	  
	  this.txtDestination = (TextView)view.findViewById(R.id.txt_destination_value);
	  this.txtPickUp = (TextView)view.findViewById(R.id.txt_pickup_value);
	  this.txtTotalFare = (TextView)view.findViewById(R.id.txt_charges_value);
	  // Starts the total at zero in the app formatter's style until a route is priced.
	  this.txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : "
			  +activity.getResources().getString(R.string.currency_name) + formatter.format(0.0D)
			  +"(" +activity.getResources().getString(R.string.fare_calculator_approx) +")");
	  this.txtTotalDistance = (TextView)view.findViewById(R.id.txt_distance_value);
	  
	  setViews();
	  setListeners(view);
	  setTypeFace();
  }
  
  private void setTypeFace() {
	// Runs after setAllTypeface, so the heading ends up with the regular face and these four
	// fields with the round face.
	Typeface typeFaceText = activity.createTypeFace(AppConstants.FONT_TYPE_VARELA_ROUND);
	Typeface typeFaceHeading = activity.createTypeFace(AppConstants.FONT_TYPE_VARELA_REGULAR);
	/*TextViews*/
	txtHeading.setTypeface(typeFaceHeading);
	txtDestination.setTypeface(typeFaceText);
	txtPickUp.setTypeface(typeFaceText);
	txtTotalFare.setTypeface(typeFaceText);
	txtTotalDistance.setTypeface(typeFaceText);
  }

private void setViews(){
	txtHeading.setText((type==STANDARD) ? activity.getResources().getString(R.string.fare_calculator_for_cartype_1) : 
		(type==PREMIUM) ? activity.getResources().getString(R.string.fare_calculator_for_cartype_2):
			activity.getResources().getString(R.string.fare_calculator_for_cartype_3));
	/*Check Car Type Data if Exist */
	Logger.debug("Check data availability");
	// Car type data is read from preferences each time and parsed into a list. If the list is
	// null, empty or has no matching id, the rate fields stay as they were, zero on first use, and
	// the value TextViews keep their layout text.
	String msgResponse = appPreferenceManager.getCarTypeData();
	Logger.debug(msgResponse);
	ArrayList<FareDetailModel> listCarType = responseParser.getCarTypeList(msgResponse);
	if(listCarType != null && listCarType.size() != 0){
		for(FareDetailModel carTypeModel : listCarType){
			// If more than one entry has the same id, the last one's rates win.
			if(carTypeModel.getCarTypeId().equalsIgnoreCase(type +"")){
				/*Car Type Fare Detail Components*/
				mInitialFare = carTypeModel.getInitialFare(); 
				mMinimumFare = carTypeModel.getMinimumFare();
				mPerKm = carTypeModel.getPerKmFare();
				mPerMinute = carTypeModel.getPerMinuteFare();
				mBookingFee = carTypeModel.getBookingFees();
				mDiscount = carTypeModel.getDiscount();
				mCancellationCharges = carTypeModel.getCancellationCharges();
				
				// Non-Arabic locales use the fixed "#0.00" format. Arabic uses the shared app
				// formatter.
				if(!(Locale.getDefault().getLanguage().equals(AppConstants.ARABIC_LOCALE_CONSTANT))) {
					txtInitialFareValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mInitialFare));
					txtMinimumFareValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mMinimumFare));
					txtPerKmValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mPerKm));
					txtPerMinuteValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mPerMinute));
					txtBookingFeeValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mBookingFee));
					txtDiscountValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mDiscount));
					txtCancellationChargesValue.setText(activity.getResources().getString(R.string.currency_name) + decimalFormatForConstants.format(mCancellationCharges));
				} else{
					txtInitialFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mInitialFare));
					txtMinimumFareValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mMinimumFare));
					txtPerKmValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mPerKm));
					txtPerMinuteValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mPerMinute));
					txtBookingFeeValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mBookingFee));
					txtDiscountValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mDiscount));
					txtCancellationChargesValue.setText(activity.getResources().getString(R.string.currency_name) + formatter.format(mCancellationCharges));
				}
				Logger.debug(""+carTypeModel.getInitialFare() +":::"+carTypeModel.getCarTypeId() +":::"+carTypeModel.getPerKmFare());
			}
		}
	}
}

  /**
   * Pickup and destination can each be chosen by tapping either the heading or the value field.
   */
  private void setListeners(View view) {
	  this.ibtnCancel.setOnClickListener(new CancelButtonOnClickListener());
	  this.ibtnCalculateFare.setOnClickListener(new CalculateFareButtonOnClickListener());
	  view.setOnClickListener(new DialogOnClickListener());
	  
	  this.txtDestination.setOnClickListener(new GetDestinationOnClickListener());
	  this.txtDestinationHead.setOnClickListener(new GetDestinationOnClickListener());
	  this.txtPickUp.setOnClickListener(new GetPickUpLocationOnClickListener());
	  this.txtPickUpHead.setOnClickListener(new GetPickUpLocationOnClickListener());
	  
	  this.txtFareDetails.setOnClickListener(new FareDetailOnClickListener());
  }
  
  /**
   * Setting a listener makes the overlay root clickable, so taps on its background are consumed
   * and do nothing.
   */
  private class DialogOnClickListener implements  View.OnClickListener{

	@Override
	public void onClick(View v) {		
	}
	  
  }
  
  private class CancelButtonOnClickListener implements  View.OnClickListener{

	@Override
	public void onClick(View v) {		
		  // Only the visible texts are cleared. The stored coordinates remain, but the empty
		  // fields make the calculate button ask for new locations.
		  txtDestination.setText("");
		  txtPickUp.setText("");
		  txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : "
				  +activity.getResources().getString(R.string.currency_name) + " 0.0"
				  +" (" +activity.getResources().getString(R.string.fare_calculator_approx) +")");
		  txtTotalDistance.setText("");
		  dismiss();
	}
  }
  
  private class CalculateFareButtonOnClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// durationInMinute is only reset here, not in calculateRoute, so this reset keeps the
		// callback's sum from carrying over from the last calculation.
		totalFare = 0.0D;
		distanceInKM = 0.0D;
		durationInMinute = 0.0D;
		// The button stays unclickable after this, even when a message dialog is shown, until a
		// pickup or destination is chosen again.
		ibtnCalculateFare.setClickable(false);
		// The check uses the displayed text, not the coordinate fields, because
		// setLatLngDataToFareDialog fills both together.
		if((txtPickUp.getText().toString().equalsIgnoreCase(""))){
				showDialog(activity.getResources().getString(R.string.select_pickup));
		}else if(txtDestination.getText().toString().equalsIgnoreCase("")){
				showDialog(activity.getResources().getString(R.string.select_destination));
		}else
			calculateRoute(pickUpLat,pickUpLng,destinationLat,destinationLng);
		}
  }
  
  public class  DialogDelegate implements CommunicationInterface {

	@Override
	public void setCommunication(String message) {
	}
  }
  
  private class GetPickUpLocationOnClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Picking a location turns calculation back on after the previous calculate click turned
		// it off.
		ibtnCalculateFare.setClickable(true);
		Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
		i.putExtra(AppConstants.IS_DESTINATION, false);
		i.putExtra(AppConstants.LATITUDE, currentLatitude);
		i.putExtra(AppConstants.LONGITUDE, currentLongitude);
        // Both location listeners use the same request code, so the IS_DESTINATION extra is what
        // tells the two requests apart.
        activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
	}
  }
  
  private class GetDestinationOnClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		ibtnCalculateFare.setClickable(true);
		Intent i = new Intent(activity, FareDialogLocationFromMapActivity.class);
		i.putExtra(AppConstants.IS_DESTINATION, true);
		i.putExtra(AppConstants.LATITUDE, currentLatitude);
		i.putExtra(AppConstants.LONGITUDE, currentLongitude);
        activity.startActivityForResult(i, AppConstants.RESULT_GET_DESTINATION);
	}
  }
  
  private class FareDetailOnClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Hides the fare breakdown if it is currently shown and shows it otherwise.
		rltLayoutFareParameters.setVisibility((rltLayoutFareParameters.isShown()) ? View.GONE : View.VISIBLE);
	}
  }
  
  private void setAllTypeface(View view)
	{
		// Recurses into ViewGroups that have children. An empty ViewGroup is not a TextView, so it
		// is left alone.
		if((view instanceof ViewGroup) && ((ViewGroup)view).getChildCount() != 0)
		{
			for(int i=0;i<((ViewGroup)view).getChildCount();i++)
				setAllTypeface(((ViewGroup)view).getChildAt(i));
		}
		else if(view instanceof TextView)
			((TextView)view).setTypeface(typeFaceVarelaRound);
	}
  
  /**
   * The TextViews are assigned in initLayout, so show must have run first. Any earlier total and
   * distance are cleared because a changed end point makes them stale.
   */
  public void setLatLngDataToFareDialog(Double lat, Double lng,String address,boolean isDestination){
	  txtTotalDistance.setText("");
	  // Leaves only the label with no amount until the fare is calculated again.
	  txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : ");
	  if(isDestination){
		  Logger.debug("destination...."+address);
		  Logger.debug("destLat...."+lat);
		  Logger.debug("destLng...."+lng);
		  destination = address;
		  
		  destinationLat = lat;
		  destinationLng = lng;
		  
		  txtDestination.setText(destination);
	  } else{
		  Logger.debug("pickup...."+address);
		  pickUpLocation = address;
		  
		  pickUpLat = lat;
		  pickUpLng = lng;
		  
		  txtPickUp.setText(pickUpLocation);
	  }
	  
	 
  }
  private void showDialog(String message){
	  // Single-button info dialog with an empty title argument. The delegate ignores its message.
	  CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message,"",
				new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(true);
  }
  
  private void calculateRoute(Double calcRouteSrcLat,Double calcRouteSrcLng,Double calcRouteDestLat,Double calcRouteDestLng) {
		// Zeroes the accumulators that the callback adds to. durationInMinute is reset by the
		// calculate click instead.
		distanceInKM = 0.0D;
		totalFare = 0.0D;
		totalFareWithDiscount = 0.0D;
		apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng , calcRouteDestLat, calcRouteDestLng, activity, new RouteCalculateApiCallResult());
		// The task is asked to show a progress bar while the request runs.
		apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
		apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);	
  }

private class RouteCalculateApiCallResult implements ApiCallAsyncTaskDelegate{

	@Override
	public void apiCallResult(String response) {
		Gson gson = new Gson();
		// Any exception here, for example malformed JSON or an empty rows or elements list, shows
		// the error message. The on-screen total then stays as it was.
		try{
			DistanceResponseModel res = gson.fromJson(response, DistanceResponseModel.class);
			// A top-level status of ZERO_RESULTS or INVALID_REQUEST ends with the error toast, and
			// the total stays at the cleared label.
			if (res.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
				Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
				return;
			} else {
				if (res.getStatus().equalsIgnoreCase("INVALID_REQUEST")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
					return;
				} else if (res.getRows().get(0).getElements().get(0).getStatus() == null
						|| res.getRows().get(0).getElements().get(0).getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
					return;
				}
				// Every element of the first row is added. A value of 12500 adds 12.5 km, and a
				// duration of 900 adds 15 minutes.
				for (int i = 0; i < res.getRows().get(0).getElements().size(); i++) {
					double distanceInMts = res.getRows().get(0).getElements().get(i).getDistance().getValue();
					distanceInKM = distanceInKM + distanceInMts / 1000.0;
					double duration = res.getRows().get(0).getElements().get(i).getDuration().getValue();
					durationInMinute = durationInMinute + duration/60;
					
				}
				// Pricing runs only after all elements are summed, because calculateFare reads the
				// accumulated fields.
				calculateFare();
			}
		}catch(Exception e){
			Toast.makeText(activity, activity.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
		}
		
	}
	  
}
  /**
   * Uses the rates loaded by setViews and the route sums from the distance callback.
   */
  private void calculateFare() {
	  
	        // Initial 5 + booking 2 + 10 km × 1.5 + 20 min × 0.25 − discount 3 gives 24. The
	        // discount is taken off before the minimum is applied.
	        totalFare = this.mInitialFare + this.mBookingFee + (this.distanceInKM * this.mPerKm) + (this.durationInMinute * this.mPerMinute) - this.mDiscount;
	       
	        // With a minimum of 30, the total of 24 is raised to 30. Any total at or above the
	        // minimum is kept as it is.
	        if (totalFare < this.mMinimumFare)
	        	totalFareWithDiscount = this.mMinimumFare;
	        else
	        	totalFareWithDiscount = totalFare;

	        // The total is rounded by the shared utility before display.
	        totalFareWithDiscount = CommonUtils.getInstance().getRoundOffValue(totalFareWithDiscount);
	        
	        // The same locale split as the rate fields, but the non-Arabic case uses "00.00", so
	        // 9.5 shows as "09.50".
	        if(!(Locale.getDefault().getLanguage().equals(AppConstants.ARABIC_LOCALE_CONSTANT)))
				txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : "
						  +activity.getResources().getString(R.string.currency_name) + decimalFormat.format(totalFareWithDiscount)
						  +" (" +activity.getResources().getString(R.string.fare_calculator_approx) +")");
			else
				txtTotalFare.setText(activity.getResources().getString(R.string.total_fare) + " : "
						  +activity.getResources().getString(R.string.currency_name) + formatter.format(totalFareWithDiscount)
						  +" (" +activity.getResources().getString(R.string.fare_calculator_approx) +")");
	        txtTotalFare.setVisibility(View.VISIBLE);
	        // The distance always uses the US-symbol format, even in the Arabic locale.
	        txtTotalDistance.setText(decimalFormat.format(distanceInKM) + " km");
    }

  /**
   * Maps list positions 0 to 3 to long clicks on the four car type views. Any other position does
   * nothing.
   */
  private class CarTypeOnItemClickListener implements DialogInterface.OnClickListener {
	  

	  @Override
	  public void onClick(DialogInterface dialog, int item) {
		  switch (item) {
		
			case 0:
				ibtnGo.performLongClick();
				break;
			case 1:
				// ibtnBusiness holds the constructor's second ImageView, the one passed as
				// ibtnEco.
				ibtnBusiness.performLongClick();
				break;
			case 2:
				// ibtnEconomy holds the constructor's third ImageView, the one passed as
				// ibtnBusiness.
				ibtnEconomy.performLongClick();
				break;
			case 3:
				ibtnExtras.performLongClick();
				break;
			default:
				break;
		  }
		  
	  }
  }
}
