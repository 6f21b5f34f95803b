/*
 * Shows a driver the cash to collect at the end of a trip and sends the amount the driver confirms
 * to the trip-end API. The amounts come from a fare JSON passed in the launching Intent. onCreate
 * parses that JSON into an EndTripModel, fills the breakdown views and pre-fills the editable
 * amount, while the trip and passenger extras are kept for the later hand-off. Pressing the button
 * opens a yes/no dialog, whose delegate reads the entered amount and calls callCashCollectApi.
 * That method builds a separate request model and runs an async task whose result handler moves on
 * to the invoice screen and marks the tour ended only on a payment status code of 200.
 */
package com.galdalor.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonMessageDialog;
import com.galdalor.model.EndTripModel;
import com.galdalor.model.EndTripPaymentModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.TourDetailModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CashCollectActivity extends AbstractFragmentActivity {

    /**
     * Whole-unit amounts copied from the fare model in onCreate; amountToCollect is also sent as
     * the expected cash in every request.
     */
    private int amountToCollect, invoiceTotal, promoCodeDiscount, walletNegative, remainingPromoDiscount;
    private DialogCommunicationDelegate dialogCommunicationDelegate;
    private CommonMessageDialog commonMessageDialog;
    private Button btnCashCollected;
    /**
     * Holds this activity so the inner listener and delegate can build dialogs and toasts with it.
     */
    private Activity activity;
    private TextView txtTotalInvoice, txtPromocodeDiscount, txtWalletAdjustment, txtRemainingDiscount, txtCurrencyAmount;
    /**
     * Read from the Intent by getValueFromBundle and passed on unchanged to the invoice screen;
     * tripStatus becomes an empty string when its extra is absent.
     */
    private String tourId, userTourId, tripDateTime, tripStatus, passengerFirstName, passengerLastName;
    private EndTripModel endTripModel;
    private EditText etActualAmount;
    /**
     * Start and destination coordinates; a missing extra reads as 0.0.
     */
    private double sLat, sLng, dLat, dLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_collect);
        // The fare JSON extra is required: if it is missing, Gson returns null and the getter
        // calls further down throw.
        String endTripResponse = getIntent().getStringExtra(AppConstants.FARE_JSON);
        getIntent().getStringExtra(AppConstants.END_TRIP_RESPONSE);
        endTripModel = new Gson().fromJson(endTripResponse, EndTripModel.class);

        activity = this;
        // initUI must run before the setText calls below because it assigns every view field they
        // use, and setListeners needs btnCashCollected assigned.
        initUI();
        setListeners();
        getValueFromBundle();
        dialogCommunicationDelegate = new DialogCommunicationDelegate();
        // US symbols keep the digits ASCII whatever the device locale. The pattern "00" pads to at
        // least two digits, so 5 shows as "05" and 120 as "120".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("00", symbols);
        // intValue drops any fractional part of the model's values, so 12.75 would become 12 both
        // on screen and in the request.
        amountToCollect = endTripModel.getAmountToCollect().intValue();
        invoiceTotal = endTripModel.getInvoiceTotal().intValue();
        promoCodeDiscount = endTripModel.getPromoCodeDiscount().intValue();
        walletNegative = endTripModel.getWalletNegative().intValue();
        remainingPromoDiscount = endTripModel.getRemainingPromoDiscount().intValue();

        txtCurrencyAmount.setText(decimalFormat.format(amountToCollect));
        etActualAmount.setText(decimalFormat.format(amountToCollect));
        txtTotalInvoice.setText(getString(R.string.currency_name) + decimalFormat.format(invoiceTotal));
        txtPromocodeDiscount.setText(getString(R.string.currency_name) + decimalFormat.format(promoCodeDiscount));
        txtWalletAdjustment.setText(getString(R.string.currency_name) + decimalFormat.format(walletNegative));
        txtRemainingDiscount.setText(getString(R.string.currency_name) + decimalFormat.format(remainingPromoDiscount));
        endTripModel.setCashToBeCollected(amountToCollect);
        // Puts the cursor after the pre-filled amount so the driver can edit it from the end.
        etActualAmount.setSelection(etActualAmount.getText().length());
        setStatusBar();
    }
    
    /**
     * Copies the trip and passenger extras into fields used by gotoTourInvoiceActivity; absent
     * string extras stay null, except tripStatus.
     */
    private void getValueFromBundle() {
        tourId = getIntent().getStringExtra(AppConstants.TOUR_ID);
        userTourId = getIntent().getStringExtra(AppConstants.USER_TOUR_ID);
        tripDateTime = getIntent().getStringExtra(AppConstants.TRIP_DATE_TIME);
        tripStatus = getIntent().getStringExtra(AppConstants.TRIP_STATUS);
        if (tripStatus == null) {
            tripStatus = "";
        }
        passengerFirstName = getIntent().getStringExtra(AppConstants.PASSENGER_FIRST_NAME);
        passengerLastName = getIntent().getStringExtra(AppConstants.PASSENGER_LAST_NAME);
        sLat = getIntent().getDoubleExtra(AppConstants.S_LAT, 0.0);
        sLng = getIntent().getDoubleExtra(AppConstants.S_LNG, 0.0);
        dLat = getIntent().getDoubleExtra(AppConstants.D_LAT, 0.0);
        dLng = getIntent().getDoubleExtra(AppConstants.D_LNG, 0.0);
    }

    private void setListeners() {
        btnCashCollected.setOnClickListener(new CashCollectedOnClickListener());

    }



    /*
    Initializer of the View elements in the Xml
    */
    @Override
    public void initUI() {
        super.initUI();
        // txtNotificationCount, ibtnLeft and txtHeader are inherited fields, so super.initUI runs
        // first; the badge and the left header button are hidden on this screen.
        txtNotificationCount.setVisibility(View.GONE);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        txtTotalInvoice = (TextView) findViewById(R.id.txt_invoice_total_value);
        txtPromocodeDiscount = (TextView) findViewById(R.id.txt_promocode_discount_value);
        txtWalletAdjustment = (TextView) findViewById(R.id.txt_wallet_deduction_value);
        txtRemainingDiscount = (TextView) findViewById(R.id.txt_remaining_promocode_discount_value);
        txtCurrencyAmount = (TextView) findViewById(R.id.txt_currency_amount);
        btnCashCollected = (Button) findViewById(R.id.btn_cash_collected);
        etActualAmount = (EditText) findViewById(R.id.et_actual_amount);
        ibtnLeft.setVisibility(View.GONE);
        txtHeader.setText(R.string.collect_cash);
    }

    /**
     * Click Listener that shows the Dialog with Yes/No
     * for confirmation of the Cash Collection Status
     */
    private class CashCollectedOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag string given to the dialog is the one setCommunication checks, so both must
            // stay equal for a "yes" to reach the cash collection path.
            commonMessageDialog = new CommonMessageDialog(activity, activity.getResources().getString(R.string.no),
                    activity.getResources().getString(R.string.yes),
                    activity.getResources().getString(R.string.cash_collect_msg),
                    "cash_collect", dialogCommunicationDelegate);
            commonMessageDialog.show();
        }
    }

    /*
    Dialog interface for performing yes or no operations
     */
    public class DialogCommunicationDelegate implements CommunicationInterface {

        /**
         * Called through the dialog, it dismisses the dialog first. For the cash_collect message
         * with non-blank input, it parses the entered amount and stores it on endTripModel before
         * the API call. Blank input does nothing and leaves the screen as it is.
         */
        @Override
        public void setCommunication(String msg) {
            try {
                if (commonMessageDialog != null && commonMessageDialog.isShowing()) {
                    commonMessageDialog.dismiss();
                }
                if (msg.equalsIgnoreCase("cash_collect")) {
                    if (etActualAmount.getText().toString() != null && etActualAmount.getText().toString().trim().length() > 0) {
                        endTripModel.setAmountToCollect(null);
                        endTripModel.setPaymentStatusCode(null);
                        endTripModel.setMessage(null);
                        endTripModel.setCashToBeCollected(amountToCollect);
                        int amount;
                        // Under the Arabic locale the text goes through getNumberInEnglish before
                        // parsing, while other locales parse the raw trimmed text.
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase(AppConstants.ARABIC_LOCALE_CONSTANT)) {
                            String tempAmount = ApplicationController.getNumberInEnglish(etActualAmount.getText().toString().trim());
                            amount = Integer.parseInt(tempAmount);
                        } else {
                            amount = Integer.parseInt(etActualAmount.getText().toString().trim());
                        }
                        // Non-integer text such as "12.5" makes parseInt throw, and the catch
                        // below then skips the API call and tells the driver.
                        endTripModel.setCashCollected(amount);
                        endTripModel.setCashReceived(true);
                        // The request built by callCashCollectApi reads the edit text again rather
                        // than using the values stored on endTripModel just above.
                        callCashCollectApi();
                    }
                }
            } catch (Exception e) {
                // Any exception from parsing or starting the request ends here with a short toast,
                // and the screen stays open so the driver can try again.
                Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
        Handles the result of the end trip API call
         */
    private class EndTripApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * The request model that was sent, handed on to gotoTourInvoiceActivity on success; it
         * shadows the activity's field of the same name.
         */
        private EndTripModel endTripModel;

        public EndTripApiCallResult(EndTripModel endTripModel) {
            this.endTripModel = endTripModel;
        }

        @Override
        public void apiCallResult(String result) {
            // A response containing this HTML header is treated as a server error page, and only a
            // toast is shown.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(CashCollectActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                // Parsing goes further only when responseParser returns a model. If it returns
                // null, or the status code is not 200, nothing is shown and the driver stays on
                // this screen.
                MessageModel messageModel = responseParser.getSuccessModel(result);
                if (messageModel != null) {
                    EndTripPaymentModel endTripPaymentModel = new Gson().fromJson(result, EndTripPaymentModel.class);
                    if (endTripPaymentModel.getPaymentStatusCode() == 200) {
                        Toast.makeText(CashCollectActivity.this, endTripPaymentModel.getMessage(), Toast.LENGTH_SHORT).show();
                        // Navigation starts before the tour's status is set to ended in
                        // TourDetailModel.
                        gotoTourInvoiceActivity(endTripModel);
                        TourDetailModel.updateTourStatus(tourId, AppConstants.STATUS_ENDED);
                    }
                }
            }
        }
    }

    /**
     * Calls the api to end the trip and generate the Invoice
     */
    private void callCashCollectApi() {
        // Only the cash fields and the tour id are set on this new model, so none of the other
        // fare values on endTripModel are copied into the request.
        EndTripModel endTripTempModel = new EndTripModel();
        int actualAmountCollected = 0;
        if (etActualAmount.getText().toString() != null && etActualAmount.getText().toString().length() > 0) {
            // Here the text passes through getNumberInEnglish in every locale and is parsed as a
            // double before being cast to int; an entry of "150" is sent as 150.
            double amount = Double.parseDouble(ApplicationController.getNumberInEnglish(etActualAmount.getText().toString().trim()));
            actualAmountCollected = (int) amount;
        }
        endTripTempModel.setCashCollected(actualAmountCollected);
        endTripTempModel.setCashReceived(true);
        endTripTempModel.setCashToBeCollected(amountToCollect);
        endTripTempModel.setTourId(endTripModel.getTourId());
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTripEndApiCallAsyncTask(endTripTempModel, CashCollectActivity.this, new EndTripApiCallResult(endTripTempModel));
        // The task runs asynchronously, and EndTripApiCallResult receives the response string
        // later.
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /*
    Switches to the JobHistoryInvoiceActivity with the trip and passenger details
     */
    private void gotoTourInvoiceActivity(EndTripModel endTripModel) {
        // Carries the trip, passenger and coordinate details to JobHistoryInvoiceActivity; CARD is
        // always false from this screen.
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.TRIP_DATE_TIME, tripDateTime);
        bundle.putString(AppConstants.TOUR_ID, tourId);
        bundle.putString(AppConstants.USER_TOUR_ID, userTourId);
        bundle.putString(AppConstants.PASSENGER_FIRST_NAME, passengerFirstName);
        bundle.putString(AppConstants.PASSENGER_LAST_NAME, passengerLastName);
        bundle.putDouble(AppConstants.S_LAT, sLat);
        bundle.putDouble(AppConstants.S_LNG, sLng);
        bundle.putDouble(AppConstants.D_LAT, dLat);
        bundle.putDouble(AppConstants.D_LNG, dLng);
        bundle.putBoolean(AppConstants.CARD, false);
        switchToActivity(this, JobHistoryInvoiceActivity.class, bundle);
    }

    /**
     * Avoids user from going back to the previous activity
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves this screen and only shows the
        // reminder toast.
        Toast.makeText(this, R.string.please_collect_cash_or_not_received_and_end_trip, Toast.LENGTH_SHORT).show();
    }


    /*
    On activity results called methods
   */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
        Resume method overridden
         */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
