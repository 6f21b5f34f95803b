package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;

/**
 * Two-button dialog whose buttons run the caller's listeners; the listeners close the dialog.
 */
public class TwoButtonActionDialog extends Dialog {

	private final String okText;
	private final String cancelText;
	private final String message;
	/** Set by the subclasses that answer through a delegate. */
	protected View.OnClickListener okListener;
	protected View.OnClickListener cancelListener;

	public TwoButtonActionDialog(Activity activity, String okText, String cancelText, String message,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(activity);
		this.okText = okText;
		this.cancelText = cancelText;
		this.message = message;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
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
		btnNegative.setText(cancelText);
		btnNegative.setOnClickListener(cancelListener);
		Button btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		btnPositive.setText(okText);
		btnPositive.setOnClickListener(okListener);
	}
}
