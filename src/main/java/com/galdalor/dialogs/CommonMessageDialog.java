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
 * No/yes confirmation dialog. Yes closes it and hands the action tag to the delegate; no only
 * closes it.
 */
public class CommonMessageDialog extends Dialog {

	private final String negativeText;
	private final String positiveText;
	private final String message;
	private final String actionTag;
	private final CommunicationInterface delegate;

	public CommonMessageDialog(Activity activity, String negativeText, String positiveText, String message,
			String actionTag, CommunicationInterface delegate) {
		super(activity);
		this.negativeText = negativeText;
		this.positiveText = positiveText;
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_two_button);
		TextView txtMessage = (TextView) findViewById(R.id.txt_dialog_message);
		txtMessage.setText(message);
		Button btnNegative = (Button) findViewById(R.id.btn_dialog_negative);
		btnNegative.setText(negativeText);
		btnNegative.setOnClickListener(new NegativeOnClickListener());
		Button btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		btnPositive.setText(positiveText);
		btnPositive.setOnClickListener(new PositiveOnClickListener());
	}

	private class PositiveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
			if (delegate != null) {
				delegate.setCommunication(actionTag);
			}
		}
	}

	private class NegativeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
