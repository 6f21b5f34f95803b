/*
 * Driver-side rating screen. The submit button reads the rating bar and the trimmed comment, and a
 * zero rating gets a dialog that back can close. Otherwise it sends the tour id, comment and
 * rating through the driver-rating API task. A SUCCESS reply opens a dialog that back cannot
 * close, with action "rating", and its OK goes through DialogDelegate to set RESULT_OK and finish.
 * The comment watcher only updates the remaining-character label.
 */
package com.galdalor.driver;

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
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;

/***********************************************************************************************************
 * Screen for drivers to rate their passengers, the twin of RateTripActivity. It is started by
 * JobHistoryInvoiceActivity for result 9292 with the extra "tourId" and returns RESULT_OK after a
 * successful rating.
 */
public class RatePassengerActivity extends AbstractFragmentActivity {

	/**
	 * Holds this instance so the inner classes and the dialogs can use it as their context.
	 */
	private Activity activity;
	private String tourId;
	private RatingBar ratingBar;
	private EditText etWriteComment;
	private Button btnSubmit;
	private TextView txtCharCount;
	private Float rating;
	private String comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_your_driver);
		activity = this;
		tourId = getIntent().getStringExtra(AppConstants.TOUR_ID);
		initUI();
		setHeaderTypeface();
		setStatusBar();
	}

	/**
	 * Initialization for UI
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.INVISIBLE);
		ratingBar = (RatingBar) findViewById(R.id.rb_driver);
		// Starting at 0 makes an untouched bar fail the check in SubmitOnClickListener.
		ratingBar.setRating(0f);
		etWriteComment = (EditText) findViewById(R.id.et_write_comment);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		txtCharCount = (TextView) findViewById(R.id.txt_character_count);
		txtHeader.setText(getResources().getString(R.string.scrd_header_rate_passenger));
		btnSubmit.setOnClickListener(new SubmitOnClickListener());
		etWriteComment.addTextChangedListener(new CommentTextWatcher());
	}

	/**
	 * Dialog callback: only the "rating" action, used after a successful submit, closes the screen
	 * with RESULT_OK.
	 */
	public class DialogDelegate implements CommunicationInterface {
		@Override
		public void setCommunication(String type) {
			// Any other type, such as the empty action of the zero-rating dialog, leaves the
			// screen open.
			if (type.equalsIgnoreCase("rating")) {
				setResult(RESULT_OK);
				activity.finish();
			}
		}
	}

	/**
	 * Validates the rating and submits it together with the comment
	 */
	private class SubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			comment = etWriteComment.getText().toString().trim();
			rating = ratingBar.getRating();
			// Anything under half a star counts as no rating: 0 fails, while 0.5 and up is sent.
			if (rating < 0.5) {
				// Action "" does nothing in DialogDelegate, and true lets back close the dialog so
				// the driver can still pick a rating.
				showDialog(getString(R.string.scrd_rate_passenger_msg), "", true);
			} else {
				// Float.toString sends the rating as text, e.g. 3.5 becomes "3.5".
				ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getRatingByDriverApiTask(tourId, comment,
						rating.toString(), activity, new DriverRatingApiResult());
				apiCallAsyncTask.execute(apiCallAsyncTask);
				// The keyboard is hidden at once; the reply arrives later through
				// DriverRatingApiResult.
				hideKeyboard(btnSubmit);
			}
		}
	}

	/**
	 * Shows a one-button dialog whose action goes to DialogDelegate
	 */
	private void showDialog(String message, String action, boolean backAbleToClose) {
		// Every dialog here uses DialogDelegate, so the action string alone decides whether OK
		// closes the screen.
		CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		dialog.show();
		dialog.setCancelable(backAbleToClose);
	}

	/**
	 * A SUCCESS reply shows the server's message; its OK closes the screen with RESULT_OK
	 */
	private class DriverRatingApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			MessageModel messageModel = responseParser.getSuccessModel(result);
			// A null model or any other type shows nothing here.
			if (messageModel != null && messageModel.getType().equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {
				// false keeps back from closing this dialog, so the driver leaves only through OK
				// and the RESULT_OK path.
				showDialog(responseParser.getMessage(messageModel), "rating", false);
			}
		}
	}

	private class CommentTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Shows 200 minus the current length, e.g. 15 characters give "(185)".
			txtCharCount.setText("(" + (200 - charSequence.length()) + ")");
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}
}
