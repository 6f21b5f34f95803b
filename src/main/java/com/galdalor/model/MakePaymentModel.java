/*
 * Write-only body: token, amount and card number are all text set by the caller, so an amount is
 * formatted before setting, e.g. 10.5 as "10.5".
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Request body of a wallet top-up.
 */
public class MakePaymentModel {

	private String token;
	private String amount;
	private String cardNumber;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
}
