/*
 * Collects a card number, CVV and expiry month and year, checks them with the Paystack card model,
 * and turns a valid card into a Paystack token. A save click runs validateForm, which builds mCard
 * and records the raw number, then createToken is called only if the card passes isValid. The
 * token callback masks the number, wraps the masked number, token and card type in a
 * CardDetailsModel, and hands it back as JSON through setResultData. When the "saveCard" extra is
 * true, the model is first posted to the server and the result is returned only after a success
 * reply. The "cardNumber" and "isWallet" extras only change the number hint and the button label.
 */
package com.galdalor.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import co.paystack.android.Paystack.TokenCallback;
import co.paystack.android.PaystackSdk;
import co.paystack.android.model.Card;
import co.paystack.android.model.Token;

import com.galdalor.R;
import com.galdalor.adapter.CountryCodeAdapterAlternate;
import com.galdalor.model.MessageModel;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.ResponseParser;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.DateUtils;
import com.galdalor.utils.Logger;
import com.galdalor.utils.NetworkUtils;
import com.google.gson.Gson;

public class AddCardActivity extends AbstractFragmentActivity {

	// global field declaration.
	private Button btnSave;
	private EditText etCardNumber, etCVV;
	private Spinner spnMonth, spnYear;
	private Activity activity;

	/**
	 * card entered by the user, validated and tokenized with paystack.
	 */
	private Card mCard;
	private Token mToken;
	/**
	 * Holds the raw entered number once validateForm accepts it, then the masked form after
	 * getFormattedCardNo runs in the token callback.
	 */
	private String cardNumber = null;
 	/**
 	 * When true, the token is registered with the server before the result is returned; it
 	 * defaults to false, so the JSON goes straight back to the caller.
 	 */
 	private boolean saveCard=false;
 	/**
 	 * Only changes the save button label to "done"; the save flow is the same either way.
 	 */
 	private boolean isWallet=false;
	private CardDetailsModel cardDetailsModel;
	private Typeface typeFaceVarelaRound;
	private ApiCallAsyncTask AddCardApiCallAsyncTask;
	private ResponseParser responseParser;
	private ProgressDialog progressDialog;
	private AppPreferenceManager appPreferenceManager;

	/**
	 * Calls when activity runs for the first time. 
	 * Here will be some initialization process.
	 *
	 * @param savedInstanceState Bundle of activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_card);

		activity = this;

		initUi();
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);
		setMonthToSpinner();
		setYearToSpinner();

	}

	/**
	 * here we intialize and assign references of all UI elements.
	 */
	private void initUi() {
		super.initUI();
		txtHeader.setText(R.string.add_card_details);
		txtNotificationCount.setVisibility(View.GONE);

		etCardNumber = (EditText) findViewById(R.id.et_card_no);
		etCVV = (EditText) findViewById(R.id.et_cvv);
		spnMonth = (Spinner) findViewById(R.id.spn_month);
		spnYear = (Spinner) findViewById(R.id.spn_year);
		btnSave = (Button) findViewById(R.id.btn_save);
		 typeFaceVarelaRound = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),AppConstants.FONT_TYPE_VARELA_ROUND); 
		
		
		// A caller can pass its current masked number, and it is shown as a hint rather than as
		// text, so the field still starts empty.
		if(getIntent().hasExtra("cardNumber"))
			etCardNumber.setHint(getIntent().getStringExtra("cardNumber"));
		if(getIntent().hasExtra("isWallet"))
		{
			isWallet=getIntent().getExtras().getBoolean("isWallet");
			if(isWallet)
				btnSave.setText(getString(R.string.done));
		}
		if(getIntent().hasExtra("saveCard"))
		{
			saveCard=getIntent().getBooleanExtra("saveCard", false);
		}
		setListener();
		setTypeface();
	}

	private void setListener() {
		btnSave.setOnClickListener( new SaveOnClickListener());
	}

	private void setTypeface() {
		
		btnSave.setTypeface(typeFaceVarelaRound);
	}

	/**
	 * inner class used for API interface and send back result to calling class
	 * 
	 */
	
	private class AddCardApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(final String responseString) {

		    // A null response is ignored: nothing is stored, no result is set and the screen stays
		    // open. An error reply is shown by the parser and gives null too.
		    if(responseString != null){
		    	// The parsed model itself is not read; any non-null model counts as success.
		    	MessageModel messageModel = responseParser.getSuccessModel(responseString);
		    	if (messageModel == null) {
					Logger.debug("Message Model = null");
				} else {
					
					// The JSON returned holds the masked number and the token; only the masked
					// number is kept in preferences.
					String data = new Gson().toJson(cardDetailsModel, CardDetailsModel.class);
					appPreferenceManager.setCreditCardNo(cardNumber);
					// Marks in preferences that a card is on file, next to the masked number
					// stored above.
					appPreferenceManager.setIsCardAvailable(true);
					setResultData(data);
				}
		    }
		}
	}
	
	/**
	 * Inner Class OnclickListener For Cancel Button.
	 * 
	 */

	private class CancelOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
		
	}
	
	/**
	 * Inner Class OnclickListener For Save Button.
	 * 
	 */

	private class SaveOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			
			// Without a network the click only shows a toast; validation and tokenization are
			// skipped.
			if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) 
			{
	    		Toast.makeText(activity,activity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			} else 
			{
				// The soft keyboard is hidden before validation runs, so the field errors and
				// toasts that follow are not covered by it.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);		
				try {
				    validateForm();
					
					// validateForm only reports problems through field errors and toasts, so this
					// check on mCard decides whether tokenization starts.
					if (mCard != null && mCard.isValid()) 
					{
					    createToken(mCard);
					} 
				} catch (Exception exp) {
			    }
				
			}
		}
		
	}
	
	/**
	 * create token of entered card details using paystack api.
	 * 
	 * @param mCard
	 *            object of Card which store all details about card.
	 */
	private void createToken(Card mCard) {
		// The dialog cannot be cancelled, so it stays up until one of the two token callbacks
		// dismisses it.
		showProgressDialog(activity.getResources().getString(R.string.registering_card));
		// The publishable key is read from resources and set again before every tokenization.
		PaystackSdk.setPublishableKey(activity.getResources().getString(R.string.card_publish_key));
		PaystackSdk.createToken(mCard,new TokenCallback() {
			
	            @Override
	            public void onCreate(final Token paramToken) 
	            {
	                // The dialog is dismissed first, so it closes whether or not the token is
	                // usable.
	                dismissProgressDialog();
	                mToken = paramToken;
	                
	                // Turns cardNumber into its masked form before the model is built, so neither
	                // the result JSON nor the server request carries the full number.
	                getFormattedCardNo();
	            	// A callback whose token has no value is treated as a failure and shows a
	            	// generic card error.
	            	if (cardNumber != null && mToken.token != null	) 
	            	{
						cardDetailsModel = new CardDetailsModel();
						cardDetailsModel.setCardNumber(cardNumber);
						cardDetailsModel.setToken(mToken.token);
						// This mCard is the method parameter, the same card that was validated, so
						// the type comes from the number that was entered.
						cardDetailsModel.setCardType(mCard.getType());
						String cardDetails = new Gson().toJson(cardDetailsModel,CardDetailsModel.class);
						if(saveCard)
						{
							// cardDetailsModel is a field, so AddCardApiResult serializes this
							// same model when the server replies.
							AddCardApiCallAsyncTask = AsyncTaskForRequest.getSaveCardDetailsApiTask(cardDetailsModel, activity,new AddCardApiResult());
							AddCardApiCallAsyncTask.execute(AddCardApiCallAsyncTask);			
						}else
						{
							setResultData(cardDetails);
						}
					} else {
						Toast.makeText(activity,
								activity.getResources().getString(
										R.string.error_card_process),
								Toast.LENGTH_LONG).show();
					}
					
	            }

	            @Override
	            public void onError(final Exception paramException) 
	            {
	            	dismissProgressDialog();
	                // Shows Paystack's exception message as it is; the screen stays open so the
	                // user can try again.
	                Toast.makeText(activity, paramException.getMessage(), Toast.LENGTH_LONG).show();
	            }
	        });
	}

	private void getFormattedCardNo() {
		
		// Keeps only the last four digits, so "4084084084084081" becomes "xxxx xxxx xxxx 4081"; a
		// value shorter than four characters is left unchanged.
		if(cardNumber!=null && cardNumber.length()>=4)
			cardNumber = "xxxx xxxx xxxx "+cardNumber.substring(cardNumber.length()-4,cardNumber.length());

	}

	/**
	 * method validate entered card details like valid CVV, valid expriry date
	 * and valid card number
	 */
	private void validateForm() 
	{
		String cardNumber = etCardNumber.getText().toString().trim();
		if (isEmpty(cardNumber)) 
		{
			etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
		} else 
		{
			// The card is built with the number alone and placeholder expiry and CVC, so the
			// number can be checked first; the later setters fill in the rest. Checks run in the
			// order number, CVV, expiry, and the first failure stops the rest.
			mCard = new Card.Builder(cardNumber, 0, 0, "").build();
			if (!mCard.validNumber()) 
			{
				etCardNumber.setError(activity.getResources().getString(R.string.msg_card_number));
			} else 
			{
				// The field is set only after the number is valid; the local variable of the same
				// name shadows it until here.
				this.cardNumber = cardNumber;
				// validate cvc
				String cardSecret = etCVV.getText().toString().trim();
				if (isEmpty(cardSecret)) 
				{
					etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
				} else 
				{
					mCard.setCvc(cardSecret);
					if (!mCard.validCVC()) 
					{
						etCVV.setError(activity.getResources().getString(R.string.msg_card_secret));
					} else 
					{
						// validate expiry date
						int month = -1;
						String sMonth =spnMonth.getSelectedItem().toString();
						try {
							// A selected item that does not parse as an integer becomes -1 and is
							// passed to the card as it is.
							month = Integer.parseInt(sMonth);
						} catch (Exception exp) {
							month = -1;
						}
						mCard.setExpiryMonth(month);
						int year = -1;
						String sYear = spnYear.getSelectedItem()
								.toString();
						try {
							year = Integer.parseInt(sYear);
						} catch (Exception exp) {
							year = -1;
						}
						mCard.setExpiryYear(year);
						if (!mCard.validExpiryDate()) 
						{
							Toast.makeText(
									activity,	activity	.getResources().getString(
											R.string.msg_card_expiry),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}

	}

	private boolean isEmpty(String string) 
	{
		// The inputs are trimmed before this check, so a value made only of spaces also counts as
		// empty.
		if (string == null || string.length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function use for showing progressbar
	 */

	private void showProgressDialog(String message) 
	{

		// A new dialog is made on each call and the field keeps only the latest one, which is the
		// one dismissProgressDialog closes.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	/**
	 * This function use for dismissing progressbar
	 */

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}
	
	/**
	 * set the month list from resources to spinner
	 */
	private void setMonthToSpinner() {
		String[] months = activity.getResources().getStringArray(R.array.array_months);
		CountryCodeAdapterAlternate adapter = new CountryCodeAdapterAlternate(activity, months);

		spnMonth.setAdapter(adapter);
	}
	
	/**
	 * add year list data in spinner.
	 */
	private void setYearToSpinner() {

		// The year strings come from DateUtils and are parsed back into integers in validateForm.
		String[] yearsListforCard = DateUtils.getValidityYearsForCard();
		CountryCodeAdapterAlternate yearadapter = new CountryCodeAdapterAlternate(activity, yearsListforCard);
		spnYear.setAdapter(yearadapter);
	}

	private void setResultData(String data) {
    	Intent resultIntent = new Intent();
        resultIntent.putExtra("cardDetailsJson", data);
        // The result has to be set before the activity closes; the caller reads "cardDetailsJson"
        // and turns it back into a CardDetailsModel.
        setResult(RESULT_OK, resultIntent);
        onBackPressed();
	}
	
}
