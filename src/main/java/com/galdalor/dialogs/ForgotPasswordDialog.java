/*
 * Dialog that asks for an email and starts the forgot-password request. The text is trimmed,
 * checked for being empty, then checked for format, and each failure shows its own toast while the
 * dialog stays open. A valid email starts the request with the caller's delegate as the receiver
 * of the reply, and the dialog closes at once.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.utils.ValidationRule;

/**
 * Asks for the account email and sends the forgot-password request; the reply goes to the
 * caller's delegate.
 */
public class ForgotPasswordDialog extends Dialog {

	private final Activity activity;
	/**
	 * This delegate belongs to the caller; the dialog only passes it to the request and never
	 * reads the reply.
	 */
	private final ApiCallAsyncTaskDelegate resultDelegate;
	private EditText etEmail;

	public ForgotPasswordDialog(Activity activity, ApiCallAsyncTaskDelegate resultDelegate) {
		super(activity);
		this.activity = activity;
		this.resultDelegate = resultDelegate;
	}

	/***
	 * Builds the content when the dialog is first shown (the caller requests the window
	 * features before that).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forgot_password);
		etEmail = (EditText) findViewById(R.id.et_forgot_password_email);
		Button btnSubmit = (Button) findViewById(R.id.btn_forgot_password_submit);
		btnSubmit.setOnClickListener(new SubmitOnClickListener());
	}

	private class SubmitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String email = etEmail.getText().toString().trim();
			// The empty check runs first, so blank input gets the "enter email" message rather
			// than the invalid-format one.
			if (email.length() == 0) {
				Toast.makeText(activity, activity.getResources().getString(R.string.msg_email),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Format checking is left to ValidationRule.isValidEmail; only text that passes it is
			// sent.
			if (!new ValidationRule().isValidEmail(email)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.invalid_email),
						Toast.LENGTH_SHORT).show();
				return;
			}
			ApiCallAsyncTask task = AsyncTaskForRequest.getForgotPasswordApiTask(email, activity, resultDelegate);
			// The task is passed to its own execute call, the same pattern used for the other
			// requests.
			task.execute(task);
			// The dialog closes as soon as the request starts; the outcome is handled only by the
			// delegate, after the dialog is gone.
			dismiss();
		}
	}
}
