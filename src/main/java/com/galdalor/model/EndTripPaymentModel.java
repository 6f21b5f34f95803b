package com.galdalor.model;

/***********************************************************************************************************
 * Reply of the cash collection: paymentStatusCode 200 and a message.
 */
public class EndTripPaymentModel {

	private int paymentStatusCode;
	private String message;

	public int getPaymentStatusCode() {
		return paymentStatusCode;
	}

	public String getMessage() {
		return message;
	}
}
