package com.galdalor.permissions;

import android.view.View;

/**
 * Look and buttons of the permission dialog shown by AppPermission.
 */
public class AlertDialogProperties {

	private int buttontextColor;
	private int cancelButtonColor;
	private int okayButtonColor;
	private int messageTextColor;
	private String cancelButtonText;
	private String okayButtonText;
	private boolean cancelable;
	private View.OnClickListener okayButtonListener;
	private View.OnClickListener cancelButtonListener;

	public AlertDialogProperties() {
	}

	public int getButtontextColor() {
		return buttontextColor;
	}

	public void setButtontextColor(int buttontextColor) {
		this.buttontextColor = buttontextColor;
	}

	public int getCancelButtonColor() {
		return cancelButtonColor;
	}

	public void setCancelButtonColor(int cancelButtonColor) {
		this.cancelButtonColor = cancelButtonColor;
	}

	public int getOkayButtonColor() {
		return okayButtonColor;
	}

	public void setOkayButtonColor(int okayButtonColor) {
		this.okayButtonColor = okayButtonColor;
	}

	public int getMessageTextColor() {
		return messageTextColor;
	}

	public void setMessageTextColor(int messageTextColor) {
		this.messageTextColor = messageTextColor;
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}

	public void setCancelButtonText(String cancelButtonText) {
		this.cancelButtonText = cancelButtonText;
	}

	public String getOkayButtonText() {
		return okayButtonText;
	}

	public void setOkayButtonText(String okayButtonText) {
		this.okayButtonText = okayButtonText;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public View.OnClickListener getOkayButtonListener() {
		return okayButtonListener;
	}

	public void setOkayButtonListener(View.OnClickListener okayButtonListener) {
		this.okayButtonListener = okayButtonListener;
	}

	public View.OnClickListener getCancelButtonListener() {
		return cancelButtonListener;
	}

	public void setCancelButtonListener(View.OnClickListener cancelButtonListener) {
		this.cancelButtonListener = cancelButtonListener;
	}
}
