/*
 * Yes/no confirmation dialog built on TwoButtonActionDialog, which receives the texts and message.
 * The positive button closes the dialog and passes the action tag to an optional delegate; the
 * negative button only closes it.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.view.View;

import com.galdalor.delegate.CommunicationInterface;

/**
 * No/yes confirmation dialog. Yes closes it and hands the action tag to the delegate; no only
 * closes it.
 */
public class CommonMessageDialog extends TwoButtonActionDialog {

	private final String actionTag;
	private final CommunicationInterface delegate;

	public CommonMessageDialog(Activity activity, String negativeText, String positiveText, String message,
			String actionTag, CommunicationInterface delegate) {
		// Callers pass the negative text first, but the parent receives the positive text first,
		// so the two are swapped here. The listeners are passed as null because inner-class
		// instances need this, which cannot be used in super arguments.
		super(activity, positiveText, negativeText, message, null, null);
		this.actionTag = actionTag;
		this.delegate = delegate;
		// The inherited listener fields are set right after the parent constructor, within the
		// same construction.
		okListener = new PositiveOnClickListener();
		cancelListener = new NegativeOnClickListener();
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
