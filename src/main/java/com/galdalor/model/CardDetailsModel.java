/*
 * Saved-card record: number and token have getters and setters, while the card type can only be
 * set; no getter reads it here.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * A saved card: masked number, payment token and card type.
 */
public class CardDetailsModel {

	private String cardNumber;
	/**
	 * MakePaymentModel takes both a token and a card number, which a caller can copy from this
	 * record.
	 */
	private String token;
	private String cardType;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
