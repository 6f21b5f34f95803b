/*
 * One-button information dialog built from a message, a button label and an action tag given at
 * construction. Its content is built in onCreate. The button first dismisses the dialog, then
 * passes the tag to the delegate, so one delegate can handle several dialogs by their tags.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.delegate.CommunicationInterface;

/**
 * One-button information dialog. The button closes it and hands the action tag to the delegate.
 */
public class CommonInfoDialog extends Dialog {

	private final String okButtonText;
	private final String message;
	private final String actionTag;
	private final CommunicationInterface delegate;

	public CommonInfoDialog(Activity activity, String okButtonText, String message, String actionTag,
			CommunicationInterface delegate) {
		super(activity);
		this.okButtonText = okButtonText;
		this.message = message;
		this.actionTag = actionTag;
		this.delegate = delegate;
	}

	/***
	 * Builds the content when the dialog is first shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common_info);
		TextView txtMessage = (TextView) findViewById(R.id.txt_dialog_message);
		txtMessage.setText(message);
		Button btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		// The button label comes from the caller, so the same layout can serve different actions.
		btnOk.setText(okButtonText);
		btnOk.setOnClickListener(new OkOnClickListener());
	}

	private class OkOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the delegate runs, so the delegate is called after
			// this dialog has started closing.
			dismiss();
			// When the delegate is null, the button only closes the dialog.
			if (delegate != null) {
				delegate.setCommunication(actionTag);
			}
		}
	}
}
