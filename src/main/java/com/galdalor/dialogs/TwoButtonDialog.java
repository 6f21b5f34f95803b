/*
 * Swaps in its own listeners on TwoButtonActionDialog. Each one dismisses the dialog, then passes
 * the dialog key and that button's label to the delegate, so one delegate can tell both buttons
 * and several dialogs apart.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.view.View;

import com.galdalor.delegate.CommunicationInterfaceBoth;

/**
 * Two-button dialog that reports its key and the label of the button pressed.
 */
public class TwoButtonDialog extends TwoButtonActionDialog {

	private final String dialogKey;
	private final CommunicationInterfaceBoth delegate;

	public TwoButtonDialog(Activity activity, String negativeLabel, String positiveLabel, String message,
			String dialogKey, CommunicationInterfaceBoth delegate) {
		// Null listeners go up first because the inner listeners need this instance. They are
		// replaced below, before onCreate reads them when the dialog is first shown.
		super(activity, positiveLabel, negativeLabel, message, null, null);
		this.dialogKey = dialogKey;
		this.delegate = delegate;
		okListener = new ButtonOnClickListener(positiveLabel);
		cancelListener = new ButtonOnClickListener(negativeLabel);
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
