package com.galdalor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.dialogs.TwoButtonActionDialog;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.CreditModel;
import com.galdalor.model.MakePaymentModel;
import com.galdalor.model.MessageModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.google.gson.Gson;

/**
 * class used to make a payment to add money to Galdalor's credit wallet
 * 
 *
 */
public class CreditPaymentActivity extends AbstractFragmentActivity 
{
	
	/**
	 * global field declaration.
	 */
	private int amount=0;
    private TextView txtPayAmount,txtCardNumber,txtCurrentCredits;
	private Button btnPaynow,btnChangeCard,btnAddCard;
	private Activity activity;
	private CardDetailsModel cardDetailsModel;
	private String formattedCardNumber;
	private ApiCallAsyncTask makePaymentApiCallAsyncTask;
	private TwoButtonActionDialog twoButtonActionDialog;
	private MakePaymentModel makePaymentModel;
	private boolean isWallet = false;
	
	/**
	 * Calls when activity runs for the first time. 
	 * Here will be some initialization process.
	 *
	 * @param savedInstanceState Bundle of activity.
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_payment);
		
		activity = this;
		
		// Without the "Amount" extra the amount stays 0.
		if(getIntent().hasExtra("Amount"))
			amount=getIntent().getExtras().getInt("Amount",0);

		// An empty model makes the Pay Now check fail on the card number rather than on null.
		cardDetailsModel= new CardDetailsModel();
		setStatusBar();
		
		initUI();
		setUI();
		
	}
    
    /**
	 * here we intialize and assign references of all UI elements.
	 */
    @Override
	public void initUI() 
	{
		super.initUI();
		
		txtHeader.setText(activity.getResources().getString(R.string.galdalor_credits));
		txtNotificationCount.setVisibility(View.GONE);
		txtPayAmount=(TextView) findViewById(R.id.txt_order_amount);
		btnPaynow=(Button) findViewById(R.id.btn_paynow);
		txtCurrentCredits=(TextView) findViewById(R.id.txt_current_bal_val);
		// The stored balance string is shown after the currency name.
		txtCurrentCredits.setText(getString(R.string.currency_name)+new AppPreferenceManager(activity).getCreditBalance());
		txtCardNumber = (TextView) findViewById(R.id.txt_card_no_temp);
		btnAddCard=(Button) findViewById(R.id.btn_add_card);
		btnChangeCard = (Button) findViewById(R.id.btn_change_card);
		
		initListener();
	}
    
	/**
	 * here all UI techique required to modify.
	 */
	private void setUI() 
	{
		// Add Card stays visible until a card comes back from AddCardActivity.
		btnAddCard.setVisibility(View.VISIBLE);
		btnChangeCard.setVisibility(View.GONE);
		txtCardNumber.setVisibility(View.GONE);
		txtPayAmount.setText(activity.getResources().getString(R.string.currency_name)+amount);
	}
	
	/**
	 * here we initialized listeners of all click events, and set to respective view.
	 */
	private void initListener() 
	{
		btnPaynow.setOnClickListener(new PayNowClickListener());
		btnChangeCard.setOnClickListener(new changeCardListener());
		btnAddCard.setOnClickListener(new addCardListener());
	}
	
	/**
	 * inner class click listeners for add card button and dialog yes button. Opens the add card screen.
	 * 
	 */
	private class addCardListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			// Also used as the dialog's OK button, so an open dialog is dismissed before the
			// add-card screen starts.
			if (twoButtonActionDialog!= null && twoButtonActionDialog.isShowing()) 
			{
				twoButtonActionDialog.dismiss();
			}
			Intent cardDetailsintent = new Intent(activity,AddCardActivity.class);
			// "saveCard" is not passed, so AddCardActivity returns the card without saving it on
			// the server.
			cardDetailsintent.putExtra("isWallet", true);
			// Request code 9191 must match the case in onActivityResult.
			startActivityForResult(cardDetailsintent,AppConstants.ADD_CARD_RESULT);
			
		}
	}
	
	/**
	 * inner class click listeners for change card button. Opens the add card screen with the current card as hint.
	 * 
	 */
	private class changeCardListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			Intent cardDetailsintent = new Intent(activity,AddCardActivity.class);
			if(formattedCardNumber!=null && formattedCardNumber.length()>0)
			{
				cardDetailsintent.putExtra("cardNumber", formattedCardNumber);
			}
			cardDetailsintent.putExtra("isWallet", true);
			startActivityForResult(cardDetailsintent,AppConstants.ADD_CARD_RESULT);
		}
	}
	
	/**
	 * inner class click listeners for dialog no button
	 * 
	 */
	private class cancelDialogListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			if (twoButtonActionDialog!= null && twoButtonActionDialog.isShowing()) 
			{
				twoButtonActionDialog.dismiss();
			}
		}
	}
	
	/**
	 * after getting result of your request just go for what you want to do
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
		{
			switch (requestCode) 
			{
			case AppConstants.ADD_CARD_RESULT:
				if(data!=null && data.hasExtra("cardDetailsJson"))
				{
					Gson gson = new Gson();
					String cardDetails = data.getStringExtra("cardDetailsJson");
						
					// The card number here is the masked form from AddCardActivity; it is kept as
					// the hint for Change Card.
					cardDetailsModel=gson.fromJson(cardDetails,
								CardDetailsModel.class);
					txtCardNumber.setText(cardDetailsModel.getCardNumber());
					btnChangeCard.setVisibility(View.VISIBLE);
					txtCardNumber.setVisibility(View.VISIBLE);
					btnAddCard.setVisibility(View.GONE);
					formattedCardNumber=cardDetailsModel.getCardNumber();
				}
				break;
				
			// Closes only when the low-credit flag is cleared. It falls through to default, which
			// only breaks.
			case AppConstants.MOOV_MONEY_PAYMENT_UPDATE:
				if (!new AppPreferenceManager(activity).getLowCreditStatus()) {
					setResult(RESULT_OK);
					finish();
				}
			default:
				break;
			}
		}

	}
	
	/**
	 * inner class click listeners for paynow button. 
	 * 
	 */
	private class PayNowClickListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0) 
		{
			// Payment needs a card number; otherwise the user is asked to add a card.
			if(cardDetailsModel!=null && cardDetailsModel.getCardNumber()!=null && cardDetailsModel.getCardNumber().length()>0)
			{
				makePaymentApi();
			}
			else
			{
				showActionDialog(getString(R.string.add_card_msg), true,
						new addCardListener(), new cancelDialogListener());
			}
		}

	}
	private void showActionDialog(String msg, boolean cancelable,
			OnClickListener okListener, OnClickListener cancelListener) {
		twoButtonActionDialog = new TwoButtonActionDialog(activity,
				getString(R.string.ok), getString(R.string.cancel), msg,
				okListener, cancelListener);
		twoButtonActionDialog.show();
		// Cancelability is set after show, on the dialog that is already displayed.
		twoButtonActionDialog.setCancelable(cancelable);
	}
	
	/**
	 *  inner class used for API interface and send back result to calling class
	 */
	private class makePaymentApiResult implements ApiCallAsyncTaskDelegate
	{
	    @Override
		public void apiCallResult(String responseString) 
	    {
	    	Gson gson = new Gson();
	    	// Parsing the response string and creating array of messages
	    	if(responseString!=null)
	    	{
			
			MessageModel messageModel =responseParser.getSuccessModel(responseString);
			if(messageModel!=null)
			{
				// Only the first message is shown. The "transaction_history" type makes
				// DialogDelegate close this screen with RESULT_OK.
				showDialog(messageModel.getMessages()[0], "transaction_history", false);
			}
			 }
		}
	}
	
	/**
	 * method to make a payment on a click of pay now button
	 */
	private void makePaymentApi() 
	{
		makePaymentModel=new MakePaymentModel();
		makePaymentModel.setToken(cardDetailsModel.getToken());
		// The amount goes as a decimal string, e.g. 500 becomes "500".
		makePaymentModel.setAmount(amount+"");
		makePaymentModel.setCardNumber(cardDetailsModel.getCardNumber());
		makePaymentApiCallAsyncTask = AsyncTaskForRequest.makePaymentApiTask(makePaymentModel,
				activity, new makePaymentApiResult());
		makePaymentApiCallAsyncTask.execute(makePaymentApiCallAsyncTask);
		
	}
	
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String data) 
		{
			// Other dialog types leave the screen open.
			if(data.equalsIgnoreCase("transaction_history"))
			{
                setResult(RESULT_OK);
				onBackPressed();
			}
		}
	}


	// This class use for showing the alert dialog with given message
	private void showDialog(String message, String type,boolean cancelable) {
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity
				.getResources().getString(R.string.ok), message,
				type, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}
	
	/**
	 * Method to check amount of credits available on server
	 */
	private void creditApiCall() {
		ApiCallAsyncTask creditApiCallAsyncTask = AsyncTaskForRequest
				.getCreditBalanceApiTask(activity,
						new CreditBalanceApiResult());
		creditApiCallAsyncTask.execute(creditApiCallAsyncTask);
	}
	
	/**
	 * Api response for credits api
	 *
	 */

	private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(final String responseString) {

			Gson gson = new Gson();
			CreditModel creditModel = gson.fromJson(responseString,
					CreditModel.class);
			if (creditModel != null) {
				// The raw response is kept alongside the rounded balance.
				appPreferenceManager.setCreditDetailsData(responseString);
				// Rounded to the nearest whole number, e.g. 12.5 becomes 13, stored as "13".
				int creditBalance = (int) Math.round(creditModel.getCredit());
				appPreferenceManager.setCreditBalance(creditBalance + "");
			}

		}
	}
}
