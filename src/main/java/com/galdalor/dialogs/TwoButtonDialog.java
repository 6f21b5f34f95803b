package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.delegate.CommunicationInterfaceBoth;

/**
 * Two-button dialog that reports its key and the label of the button pressed.
 */
public class TwoButtonDialog extends Dialog {

	private final String negativeLabel;
	private final String positiveLabel;
	private final String message;
	private final String dialogKey;
	private final CommunicationInterfaceBoth delegate;

	public TwoButtonDialog(Activity activity, String negativeLabel, String positiveLabel, String message,
			String dialogKey, CommunicationInterfaceBoth delegate) {
		super(activity);
		this.negativeLabel = negativeLabel;
		this.positiveLabel = positiveLabel;
		this.message = message;
		this.dialogKey = dialogKey;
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
		btnNegative.setText(negativeLabel);
		btnNegative.setOnClickListener(new ButtonOnClickListener(negativeLabel));
		Button btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		btnPositive.setText(positiveLabel);
		btnPositive.setOnClickListener(new ButtonOnClickListener(positiveLabel));
	}

	private class ButtonOnClickListener implements View.OnClickListener {

		private final String label;

		ButtonOnClickListener(String label) {
			this.label = label;
		}

		@Override
		public void onClick(View v) {
			dismiss();
			if (delegate != null) {
				delegate.setCommunication(dialogKey, label);
			}
		}
	}
}
