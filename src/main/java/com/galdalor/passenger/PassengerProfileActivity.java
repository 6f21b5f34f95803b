/*
 * Shows the signed-in user's profile, lets them edit their name and phone number, and lets them
 * add or replace a payment card. The user is read as JSON from AppPreferenceManager, and the UI
 * toggles between a read-only layout and an edit layout, driven by isEditingTrue and setUI. The
 * Update button validates the input, then sends the edit-profile request. If a card was chosen in
 * AddCardActivity since the last successful update, the card-save request goes first and its
 * success handler starts the edit-profile request. When the edit-profile request succeeds, the
 * updated user is written back to preferences; a changed phone number forces a reset to the login
 * chooser.
 */
package com.galdalor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.LoginChooserActivity;
import com.galdalor.R;
import com.galdalor.adapter.CountryCodeAdapterAlternate;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.galdalor.utils.NetworkUtils;
import com.galdalor.utils.ValidationRule;
import com.google.gson.Gson;

public class PassengerProfileActivity extends AbstractFragmentActivity {

	private RelativeLayout rltEditProfile,rltProfile;
	private Button btnEditProfile,btnAddCard, btnChangeCard;
	private TextView txtPassengerName, txtPassengerEmail, txtPassengerMobile, txtCardNumber, txtCardNumberTemp;
	private EditText etFirstName, etLastName, etEmail, etMobile;

	private String passengerMobile;

	private Activity activity;
	private AppPreferenceManager appPreferenceManager;
	private ApiCallAsyncTask apiCallAsyncTask;
	private UserModel userModel;
	/**
	 * True while the edit layout is shown; the Update click, back press and successful update all
	 * read or clear it.
	 */
	private boolean isEditingTrue;
	/**
	 * The phone number loaded from preferences; a successful update compares the edited number
	 * against it to decide whether the number must be verified again.
	 */
	private String phoneNumberBeforeUpdate;
	private Spinner spnCountryId;
	private String[] countryList;
	private String passengerEmail, passengerCreditCardNo;
	private String passengerName;

	private String passengerFirstName,passengerLastName;
	private String userRole;
	/**
	 * Set only when AddCardActivity returns a card, so a non-null value means a new card is
	 * pending in this screen.
	 */
	private String cardNumber;
	/**
	 * The card text shown on screen: read from preferences at load, replaced by a newly returned
	 * card, and passed to AddCardActivity when changing the card.
	 */
	private String formattedCardNumber;
	private ImageView imgCard;
	private CardDetailsModel cardDetailsModel;
	/**
	 * Set when a card comes back from AddCardActivity and cleared when the profile update
	 * succeeds; while true, Update saves the card before the profile.
	 */
	private boolean isCardChanged = false;


	/**
	 * Called when activity starts.
	 *
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_profile);

		// The preference manager and userRole must exist before initUI, because initUI calls
		// setUI, which reads userRole and the stored card number.
		appPreferenceManager = new AppPreferenceManager(this);
		userRole=appPreferenceManager.getUserRole();
		initUI();
		setUserDetailsFromAppPrefs();
		setTypface();
		setStatusBar();
	}


	@Override
	public void onBackPressed() {
		// In edit mode, back only returns to the read-only layout; the fields are not saved, and
		// the activity closes on the next back press.
		hideKeyboard(rltProfile);
		if (isEditingTrue) {
			isEditingTrue=false;
			setUI();
		}else{
			super.onBackPressed();
		}
	}

	private void setUserDetailsFromAppPrefs(){
		Gson gson = new Gson();
		// The user is stored as Gson JSON, so this reverses the toJson written after a successful
		// update.
		userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
		Logger.debug("setUserDetailsFromAppPrefs--->>");
		setUserDetails(userModel);
	}
	/**
	 * Intialize Ui of the activity.
	 */
	@Override
	public void initUI() {
		super.initUI();
		activity = this;

		txtCardNumber = (TextView) findViewById(R.id.txt_card_value);
		txtNotificationCount.setVisibility(View.GONE);
		txtHeader.setText(getResources().getString(R.string.header_profile));
		spnCountryId=(Spinner)findViewById(R.id.spn_country_id);

		// edit profile layout
		rltEditProfile=(RelativeLayout)findViewById(R.id.rlt_edit_profile);
		rltProfile=(RelativeLayout)findViewById(R.id.rlt_profile);
		btnEditProfile=(Button)findViewById(R.id.btn_edit_profile);
		txtPassengerName=(TextView)findViewById(R.id.txt_passenger_name);
		txtPassengerEmail=(TextView)findViewById(R.id.txt_passenger_email);
		txtPassengerMobile=(TextView)findViewById(R.id.txt_mobile_no);
		etFirstName=(EditText)findViewById(R.id.et_firstname);
		etLastName=(EditText)findViewById(R.id.et_lastname);
		etEmail=(EditText)findViewById(R.id.et_email_profile);
		etEmail.setEnabled(false);
		etMobile=(EditText)findViewById(R.id.et_mobile);

		txtCardNumberTemp=(TextView)findViewById(R.id.txt_card_no_temp);
		btnAddCard=(Button)findViewById(R.id.btn_add_card);
		btnChangeCard=(Button)findViewById(R.id.btn_change_card);

		imgCard=(ImageView)findViewById(R.id.img_card);

		// setUI runs here while userModel is still null and isEditingTrue is false, so only the
		// read-only branch runs, with its null check; the edit branch needs countryList, which is
		// filled two lines later.
		setUI();
		setHeaderTypeface();
		setListeners();
		setCountryCodeToSpinner();
	}

	/**
	 * Sets the typface of the UI.
	 */
	private void setTypface() {
		createTypeFace(AppConstants.FONT_TYPE_VARELA_ROUND);
	}

	/**
	 * Sets the listeners.
	 */
	private void setListeners() {
		btnEditProfile.setOnClickListener(new EditProfileOnClickListener());
		ibtnLeft.setOnClickListener(new LeftButtonOnClickListener());
		btnChangeCard.setOnClickListener(new changeCardListener());
		btnAddCard.setOnClickListener(new addCardListener());

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to the add-card request is handled; a cancelled AddCardActivity
		// leaves the screen unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case AppConstants.ADD_CARD_RESULT:

				if (data != null && data.hasExtra("cardDetailsJson")) {

					String cardJson=data.getStringExtra("cardDetailsJson");

					Gson gson = new Gson();
					// The card is only held in memory here; it reaches the server and preferences
					// after the user presses Update and both requests succeed.
					cardDetailsModel = gson.fromJson(cardJson, CardDetailsModel.class);
					txtCardNumberTemp.setText(cardDetailsModel.getCardNumber());
					btnChangeCard.setVisibility(View.VISIBLE);
					txtCardNumberTemp.setVisibility(View.VISIBLE);
					btnAddCard.setVisibility(View.GONE);
					// All three card fields receive the same returned number, so the edit screen,
					// the change-card extra and the success handler all see the new card.
					isCardChanged = true;
					cardNumber=cardDetailsModel.getCardNumber();
					formattedCardNumber=cardNumber;
					passengerCreditCardNo = cardNumber;
				}
				break;

			default:
				break;
			}
		}
	}


	/**
	 * method to set user details
	 * 
	 * @param userModel
	 */
	private void setUserDetails(UserModel userModel) {
		phoneNumberBeforeUpdate=userModel.getPhoneNo();
		passengerFirstName=userModel.getFirstName();
		passengerLastName =userModel.getLastName();
		passengerName = passengerFirstName+" "+passengerLastName;
		passengerEmail=userModel.getEmail();
		passengerMobile = userModel.getPhoneNo();
		// A phone number of, for example, "5551234" with code "+1" is shown as "+15551234",
		// because code and number are joined with no separator.
		passengerCreditCardNo = appPreferenceManager.getCreditCardNo();

		txtPassengerName.setText(passengerName);
		txtPassengerEmail.setText(passengerEmail);
		txtPassengerMobile.setText(userModel.getPhoneNoCode()+passengerMobile);
		etFirstName.setText(passengerFirstName);
		etLastName.setText(passengerLastName);
		etEmail.setText(passengerEmail);
		etMobile.setText(passengerMobile);

		try {
			formattedCardNumber = appPreferenceManager.getCreditCardNo();

		} catch (Exception e) {
			formattedCardNumber="";
		}
		// With a stored card the card text and Change button are shown; with a null or empty value
		// the placeholder text and Add button are shown instead.
		if(formattedCardNumber!=null&&formattedCardNumber.length()!=0){

			txtCardNumber.setText(formattedCardNumber);
			txtCardNumberTemp.setVisibility(View.VISIBLE);
			btnChangeCard.setVisibility(View.VISIBLE);
			btnAddCard.setVisibility(View.GONE);

		}
		else{
			txtCardNumber.setText(R.string.no_card_available);
			txtCardNumberTemp.setVisibility(View.GONE);
			btnChangeCard.setVisibility(View.GONE);
			btnAddCard.setVisibility(View.VISIBLE);

		}

		// Operator and business-owner roles lose every card view and the edit button, so they
		// cannot reach edit mode from this screen.
		if(userRole.equalsIgnoreCase(AppConstants.OPERATOR_ROLE) || userRole.equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE)){
			txtCardNumber.setVisibility(View.GONE);
			btnAddCard.setVisibility(View.GONE);
			btnChangeCard.setVisibility(View.GONE);
			imgCard.setVisibility(View.GONE);
			txtCardNumberTemp.setVisibility(View.GONE);
			btnEditProfile.setVisibility(View.GONE);		
		}

	}

	/**
	 * On/Off the layout visibility of the UI.
	 */
	private void setUI() {
		// The header's right button gets the done image in edit mode but is made invisible in both
		// modes.
		ibtnRight.setVisibility(View.INVISIBLE);
		if (isEditingTrue) {
			rltEditProfile.setVisibility(View.VISIBLE);
			rltProfile.setVisibility(View.GONE);
			txtPassengerName.setVisibility(View.INVISIBLE);
			ibtnRight.setImageResource(R.drawable.btn_done);
			btnEditProfile.setBackgroundResource(R.drawable.selector_common);
			btnEditProfile.setText(getResources().getString(R.string.update));

			// The country code is matched case-insensitively, and the last match wins; with no
			// match, the spinner keeps its current selection.
			for (int i = 0; i < countryList.length; i++) {
				if(countryList[i].equalsIgnoreCase(userModel.getPhoneNoCode())){
					spnCountryId.setSelection(i);
				}
			}

			
			if(formattedCardNumber!=null && formattedCardNumber.length()>0){
				txtCardNumberTemp.setText(formattedCardNumber);
				txtCardNumber.setText(formattedCardNumber);
			}
			
			// Entering edit mode resets the mobile field to the stored number, discarding text
			// left over from an earlier cancelled edit.
			etMobile.setText(userModel.getPhoneNo());

		}
		else {
			rltEditProfile.setVisibility(View.GONE);
			rltProfile.setVisibility(View.VISIBLE);
			txtPassengerName.setVisibility(View.VISIBLE);
			txtPassengerMobile.setEnabled(false); 

			// The stored card number is re-read on every return to read-only mode, so a card
			// chosen but not yet saved stops showing once the user leaves edit mode.
			if(userModel != null) { 
				txtPassengerMobile.setText(userModel.getPhoneNoCode()+userModel.getPhoneNo());
				passengerCreditCardNo = appPreferenceManager.getCreditCardNo();
			}
			if(passengerCreditCardNo != null && passengerCreditCardNo.length() > 0){
				txtCardNumberTemp.setText(passengerCreditCardNo);
				txtCardNumber.setText(passengerCreditCardNo);
			}
			btnEditProfile.setBackgroundResource(R.drawable.selector_common);
			btnEditProfile.setText(activity.getResources().getString(R.string.edit_profile));
		}

		ibtnRight.setVisibility(View.INVISIBLE);

		// This repeats the role rule from setUserDetails, because the mode switch above may
		// otherwise change the card views again.
		if(userRole.equalsIgnoreCase(AppConstants.OPERATOR_ROLE) || userRole.equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE)){
			txtCardNumber.setVisibility(View.GONE);
			btnAddCard.setVisibility(View.GONE);
			btnChangeCard.setVisibility(View.GONE);
			imgCard.setVisibility(View.GONE);
			txtCardNumberTemp.setVisibility(View.GONE);
		}

	}

	/**
	 * Check validations for profile details input by user.
	 *
	 * @return true, if it is valid
	 */
	private boolean validationsForSigningUp() {
		boolean isValid=false;
		// The trimmed inputs are kept in the fields because both the request builders and the
		// success handler read them after validation.
		passengerFirstName = etFirstName.getText().toString().trim();
		passengerLastName = etLastName.getText().toString().trim();
		passengerMobile = etMobile.getText().toString().trim();

		ValidationRule validationRule = new ValidationRule();

		// Checks run in order and only the first failure shows a dialog: empty fields first, then
		// name format, then length. A mobile of "12345" (5 characters) fails with invalid_mobile,
		// and "1234567" passes.
		if (passengerFirstName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_first_name), "", true);
		}
		else if (passengerLastName.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_last_name), "", true);

		} 
		else if (passengerMobile.equalsIgnoreCase("")) {
			showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
		} 

		else if (!validationRule.isValidFullName(passengerFirstName)) {
			showDialog(activity.getResources().getString(R.string.invalid_first_name), "", true);
		}
		else if (!validationRule.isValidFullName(passengerLastName)) {
			showDialog(activity.getResources().getString(R.string.invalid_last_name), "", true);
		}
		else if (passengerMobile.length() < 7) {
			showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
		} 
		else {
			isValid=true;
		}


		return isValid;
	}

	/**
	 * Show common dialog.
	 *
	 * @param message the message
	 * @param action the action
	 * @param cancelable the cancelable
	 */
	private void showDialog(String message, String action, boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		commonInfoDialog.show();
		// Cancelability is applied after show, so the dialog is already visible when it is set.
		commonInfoDialog.setCancelable(cancelable);
	}


	/**
	 * Sets the country code to spinner.
	 */
	private void setCountryCodeToSpinner() {
		countryList = getResources().getStringArray(R.array.array_country_code);
		
		CountryCodeAdapterAlternate countryCodeAdapter = new CountryCodeAdapterAlternate(
				activity, countryList);
		spnCountryId.setAdapter(countryCodeAdapter);

	}

	/**
	 * Implementation class for Dialog to perform action.
	 */
	public class DialogDelegate implements CommunicationInterface {

		/* (non-Javadoc)
		 * @see com.galdalor.delegate.CommunicationInterface#setCommunication(java.lang.String)
		 */
		@Override
		public void setCommunication(String message) {
			// Only the "edit_success" action, which is used after a phone number change, does
			// anything; an empty action just closes the dialog.
			if (message.equalsIgnoreCase("edit_success")) {
				/*
				 * Reset the application using application preference manager.
				 */
				appPreferenceManager.clearAllData();
				clearActivityStack();
				switchToActivity(activity, LoginChooserActivity.class, null);
			}
		}
	}




	/**
	 * Common Header's Left Button (i.e. Back Button) OnClicl Listener.
	 */
	private class LeftButtonOnClickListener implements View.OnClickListener {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}




	/**
	 * Implementation class for Edit Profile ApiCallResult Listener.
	 */
	private class EditProfileApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String json) {
			boolean isPhoneUpdated;
			// A reply containing this HTML error-page text is treated as a server failure and only
			// shows a toast; nothing is parsed or stored.
			if (json.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}
			else{
				MessageModel messageModel = responseParser.getSuccessModel(json);
				if (messageModel == null) {
					Logger.debug("Message Model = null");
				}
				else{
					if (messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {
						isCardChanged = false;
						// The success handler reads the spinner and the mobile field again instead
						// of the submitted request, so it relies on them being unchanged while the
						// request runs.
						String selectedCountryCode=spnCountryId.getSelectedItem().toString();
						String phoneNumberAfterUpdate=etMobile.getText().toString();

						// The comparison is exact: for example, "5551234" against " 5551234"
						// counts as a change, because this field value is not trimmed.
						if(!phoneNumberBeforeUpdate.equals(phoneNumberAfterUpdate)){
							isPhoneUpdated=true;
						}
						else{
							isPhoneUpdated=false;
						}
						Gson gson=new Gson();
						userModel.setFirstName(passengerFirstName);
						userModel.setLastName(passengerLastName);
						userModel.setPhoneNo(phoneNumberAfterUpdate);
						appPreferenceManager.setMobile(phoneNumberAfterUpdate);
						// cardNumber is set only by a new card, in the masked form AddCardActivity
						// returns ("xxxx xxxx xxxx 4081", 19 characters), so any new card is stored.
						if(cardNumber != null && cardNumber.length() > 15){
							passengerCreditCardNo = cardNumber;
							appPreferenceManager.setCreditCardNo(formattedCardNumber);
						}
						userModel.setPhoneNoCode(selectedCountryCode);
						// A changed number marks the stored user as unverified, and a
						// non-cancelable dialog then leads to the reset in DialogDelegate.
						userModel.setVerified(!isPhoneUpdated);
						// Without a new card the stored user keeps the card it had.
						if (cardDetailsModel != null)
							userModel.setCreditCardDetails(cardDetailsModel);
						Logger.debug("ON save profile success---->");
						// The merged field userModel, not the request model, is saved, so fields
						// the request did not carry, such as email, survive.
						appPreferenceManager.setUserData(gson.toJson(userModel));
						txtPassengerName.setText(passengerFirstName+" "+passengerLastName);
						txtPassengerEmail.setText(userModel.getEmail());
						isEditingTrue=false;
						// Edit mode is left before the dialog, so the read-only layout shows the
						// saved values behind it.
						setUI();

						if(isPhoneUpdated){
							// The first server message is shown for a plain update; the re-verify
							// text replaces it when the phone number changed.
							showDialog(activity.getResources().getString(R.string.reverify_mobileno), "edit_success", isPhoneUpdated?false:true);
						}
						else{
							showDialog(messageModel.getMessages()[0], "", isPhoneUpdated?false:true);
						}
					}
					else{
						Logger.debug("api result is error");
					}
				}
			}
		}
	}
	/**
	 * Implementation class for Edit Profile OnClick Listener.
	 */
	public class EditProfileOnClickListener implements View.OnClickListener {

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */

		@Override
		public void onClick(View v) {

			// The same button first enters edit mode and, once in edit mode, submits.
			if (!isEditingTrue) {
				isEditingTrue=true;
				setUI();
			} else {
				/*
				 * Check internet and validation for signing request and execute the edit profile Api Task.
				 */
				if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
					Toast.makeText(activity,
							getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();					
				} else if (validationsForSigningUp()) {

					try{

						// With a pending card, only the card-save request starts here;
						// CardSavedApiCallResult sends the profile request after the card is
						// accepted.
						if(isCardChanged){

							if(cardNumber != null)
							{
								apiCallAsyncTask = AsyncTaskForRequest.getSaveCardDetailsApiTask(cardDetailsModel,activity, new CardSavedApiCallResult());
								apiCallAsyncTask.execute(apiCallAsyncTask);
							}
							else
								Toast.makeText(activity, activity.getResources().getString(R.string.error_card_process), Toast.LENGTH_LONG).show();

						}else{
							String selectedCountryCode=spnCountryId.getSelectedItem().toString();
							// This local model carries only the four edited values; it shadows the
							// field, which is updated only after the server reports success.
							UserModel userModel = new UserModel();
							userModel.setFirstName(passengerFirstName);
							userModel.setLastName(passengerLastName);
							userModel.setPhoneNo(passengerMobile);
							userModel.setPhoneNoCode(selectedCountryCode);

							hideKeyboard(rltEditProfile);

							apiCallAsyncTask = AsyncTaskForRequest.getEditProfileApiTask(userModel,activity, new EditProfileApiCallResult());
							apiCallAsyncTask.execute(apiCallAsyncTask);
						}

					}catch(Exception ex){

					}					
				}
			}

		}

	}


	/**
	 * Common Header's Left Button (i.e. Back Button) OnClicl Listener.
	 */
	public class BackButtonOnClickListener implements View.OnClickListener {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// This closes the screen at once, without the return from edit mode that onBackPressed
			// performs.
			finish();;
		}
	}

	private class CardSavedApiCallResult implements ApiCallAsyncTaskDelegate
	{
		/**
		 * method to manage api call result
		 * 
		 * @param json
		 */
		@Override
		public void apiCallResult(String json) {
			// The activity field is set in initUI, so this guards against a reply arriving before
			// the screen's setup.
			if (activity == null) {
				return;
			}
			else{
				// An error reply is shown by the parser and gives null: the card is not saved and
				// the profile is not updated. On success the card is marked available and the
				// profile update follows, whose success puts the card into the stored user.
				MessageModel messageModel = responseParser.getSuccessModel(json);
				if (messageModel == null) {
					Logger.debug("Message Model = null");
				}
				else {

					appPreferenceManager.setIsCardAvailable(true);

					// This builds the same four-field request as the click listener's non-card
					// branch, from the values validated before the card was saved.
					String selectedCountryCode=spnCountryId.getSelectedItem().toString();
					UserModel userModel = new UserModel();
					userModel.setFirstName(passengerFirstName);
					userModel.setLastName(passengerLastName);
					userModel.setPhoneNo(passengerMobile);
					userModel.setPhoneNoCode(selectedCountryCode);

					hideKeyboard(rltEditProfile);

					apiCallAsyncTask = AsyncTaskForRequest.getEditProfileApiTask(userModel,activity, new EditProfileApiCallResult());
					apiCallAsyncTask.execute(apiCallAsyncTask);		
				}
			}
		}
	}

	private class addCardListener implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0) {

			// The reply comes back through onActivityResult under ADD_CARD_RESULT.
			Intent intent = new Intent(activity,AddCardActivity.class);

			startActivityForResult(intent,AppConstants.ADD_CARD_RESULT);
		}
	}

	private class changeCardListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(activity,AddCardActivity.class);
			// The current card text goes along only when one exists, so AddCardActivity gets no
			// extra when no card is stored.
			if(formattedCardNumber != null && formattedCardNumber.length() > 0)
				intent.putExtra("cardNumber", formattedCardNumber);

			startActivityForResult(intent,AppConstants.ADD_CARD_RESULT);

		}
	}

}
