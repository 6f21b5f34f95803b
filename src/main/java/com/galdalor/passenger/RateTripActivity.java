/*
 * Shows a screen where a passenger gives a driver a star rating and an optional comment, then
 * posts both to the server. onCreate settles the tour id and, if one was passed, a trip invoice
 * parsed from JSON, and only then builds the views. If that invoice says the driver is already
 * rated, setData turns the screen read-only with the stored values. Otherwise a submit click
 * checks the bar, starts an async request, and PassengerRatingApiResult shows the server message
 * in a dialog. That dialog's DialogDelegate sets RESULT_OK and closes the screen when it reports
 * the "rating" type.
 */
package com.galdalor.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.model.MessageModel;
import com.galdalor.model.TripInvoiceModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;

import java.util.HashMap;

/***********************************************************************************************************
 * Screen for Passengers to rate their drivers.
 */
public class RateTripActivity extends AbstractFragmentActivity {

    /**
     * Held so that inner listeners and dialogs can reach the activity as a Context and finish it.
     */
    private Activity activity;
    private String tourId;
    private RatingBar ratingBar;
    private EditText etWriteComment;
    private Button btnSubmit;
    private TextView txtCharCount;
    /**
     * Boxed value refreshed from the rating bar on each submit click; the API callback reads it
     * again later.
     */
    private Float rating;
    private String comment;
    private ApiCallAsyncTask apiCallAsyncTask;
    private AlertDialogMessage alertDialogMessage;
    private TripInvoiceModel tripInvoiceModel;
    /**
     * Override method
     */

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_driver);
        activity = this;
        // Must exist before the tour id lookup below, which reads the stored id from it.
        appPreferenceManager = new AppPreferenceManager(activity);

        // If neither this extra nor a stored preference is present, tourId stays null and is sent
        // that way.
        if (getIntent().hasExtra(AppConstants.TOUR_ID)) {
            tourId = getIntent().getExtras().getString(AppConstants.TOUR_ID);
        }
        // A stored tour id takes precedence over the intent extra
        if(appPreferenceManager.getTourId() != null
                && !appPreferenceManager.getTourId().equalsIgnoreCase("")){
            tourId = appPreferenceManager.getTourId();
        }


        // Without this extra tripInvoiceModel stays null and the screen stays editable.
        if (getIntent().hasExtra(AppConstants.USER_TOUR_JSON)) {
            tripInvoiceModel = new Gson().fromJson(getIntent().getExtras().getString(AppConstants.USER_TOUR_JSON), TripInvoiceModel.class);
        }

        Logger.debug("TripId--->"+tourId);
        // Runs after the invoice is parsed, because initUI decides from it whether to call
        // setData.
        initUI();
        setHeaderTypeface();
        setStatusBar();
    }

    /**
     * Initialization for UI
     */
    @Override
    public void initUI () {
        super.initUI();

        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setImageResource (R.drawable.icon_share);
        ibtnRight.setVisibility(View.INVISIBLE);
        ratingBar = (RatingBar)findViewById(R.id.rb_driver);
        // Starting at 0 means an untouched bar fails the 0.5 check on submit.
        ratingBar.setRating(0f);
        etWriteComment = (EditText)findViewById(R.id.et_write_comment);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        txtHeader.setText(getResources().getString(R.string.header_rate_driver));
        setListeners();

        // Listeners are already attached, so setData must hide the submit button and lock the
        // comment field to keep the screen read-only.
        if(tripInvoiceModel!=null && tripInvoiceModel.isDriverRated())
            setData();
    }

    /**
     * Precondition: tripInvoiceModel is non-null. A null or empty stored comment shows the
     * no_review_available text instead. Clearing clickable, focusable and the long-click listener
     * stops the field from being edited or selected.
     */
    private void setData(){
        if(tripInvoiceModel.getDriverComments()!=null && tripInvoiceModel.getDriverComments().length()>0) {
            etWriteComment.setText(tripInvoiceModel.getDriverComments());
        }else {
            etWriteComment.setText(R.string.no_review_available);
        }

        ratingBar.setRating(tripInvoiceModel.getDriverRatings());
        etWriteComment.setClickable(false);
        etWriteComment.setFocusable(false);
        etWriteComment.setOnLongClickListener(null);
        btnSubmit.setVisibility(View.GONE);
        ratingBar.setEnabled(false);
        txtCharCount.setVisibility(View.GONE);
    }


    /**
     * Only the "rating" type closes the screen. Validation dialogs are shown with an empty action,
     * so they leave it open.
     */
    public class DialogDelegate implements CommunicationInterface{
        @Override
        public void setCommunication(String type) {
            if(type.equalsIgnoreCase("rating")){
                setResult(RESULT_OK);
                activity.finish();
            }
        }
    }
    /**
     * Set listeners on clickable view of layout
     */
    private void setListeners(){
        ibtnRight.setOnClickListener(new ShareOnClickListener());
        btnSubmit.setOnClickListener(new SubmitOnClickListener());
        etWriteComment.addTextChangedListener(new CommentTextWatcher());
    }

    /**
     * Validates the rating and submits it together with the comment
     */
    private class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimmed, so a comment of only spaces is sent as an empty string.
            comment = etWriteComment.getText().toString().trim();
            Logger.debug("comment = "+comment+" rating ="+String.valueOf(rating));
            rating = ratingBar.getRating();
            // Example: an untouched bar gives 0, below 0.5, so a back-cancelable prompt appears
            // and nothing is sent. A rating of 0.5 or more reaches the request below.
            if( rating<0.5 ){
                showDialog(getString(R.string.rate_driver_msg), "", true);
            }else {
                if(rating<0.3 && comment.equalsIgnoreCase("") ){
                    showDialog(activity.getResources().getString(R.string.rate_before_submit), "", false);
                }else {
                    // The rating goes out as Float.toString, so four stars is sent as "4.0".
                    apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId, comment, rating.toString(), activity, new PassengerRatingApiResult());
                    apiCallAsyncTask.execute(apiCallAsyncTask);
                }
                // Only reached when the rating passed the check, so the keyboard stays up while
                // the prompt is shown.
                hideKeyboard(btnSubmit);
            }
        }
    }

    private void showDialog(String message, String action, boolean backAbleToClose){
        // A new DialogDelegate per dialog decides, from the type it receives, whether confirming
        // closes the screen.
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        dialog.show();
        // Applied after show() and controls whether the back key can dismiss the dialog.
        dialog.setCancelable(backAbleToClose);
    }
    /**
     * Closes the screen when the alert dialog is confirmed
     */
    private class PassengerRattingAlertDialoglistener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            // Closes without calling setResult, unlike DialogDelegate.
            activity.finish();
        }
    }

    /**
     * Share button; currently does nothing
     */
    private class ShareOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Getting response after submit rating from Passenger
     */
    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // responseParser comes from the base activity. A null model or a non-success type
            // shows nothing, so the user stays on the screen.
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("passenger_name", appPreferenceManager.getFirstName()+" "+ appPreferenceManager.getLastName());
                map.put("trip_id", tourId);
                map.put("rating", "" + String.valueOf(rating));
                map.put("message", comment);
                // Passes action "rating", the one type DialogDelegate answers by setting RESULT_OK
                // and finishing.
                showDialog(responseParser.getMessage(messageModel), "rating", false);
            }
        }
    }

    private class CommentTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int charEnteredLength = charSequence.length();
            // Recomputed from the whole text on every change. For example, 35 characters shows
            // "(165)".
            txtCharCount.setText("("+ (200-charEnteredLength) + ")");
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }
}
