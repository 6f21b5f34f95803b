/*
 * Serves both ways: getters expose the fare figures of an ended trip, and setters fill the
 * cash-collection fields before the object is sent; tourId and amountToCollect have both. Amounts
 * are boxed Doubles that stay null when absent, while the cash counts are ints and cashReceived a
 * boolean.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Fare data of an ended trip and request body of the cash collection.
 */
public class EndTripModel {

	private String tourId;
	/**
	 * Boxed Doubles can be null, so unboxing them in arithmetic throws NullPointerException when a
	 * value is missing.
	 */
	private Double amountToCollect;
	private Double invoiceTotal;
	private Double promoCodeDiscount;
	private Double walletNegative;
	private Double remainingPromoDiscount;
	/**
	 * Cash amounts are ints, so a decimal amount must be converted before setting, e.g. 12.75 cast
	 * to int gives 12.
	 */
	private int cashToBeCollected;
	private int cashCollected;
	private boolean cashReceived;
	/**
	 * Boxed, so it stays null unless set, unlike the int and boolean fields beside it.
	 */
	private Integer paymentStatusCode;
	private String message;

	public String getTourId() {
		return tourId;
	}

	public void setTourId(String tourId) {
		this.tourId = tourId;
	}

	public Double getAmountToCollect() {
		return amountToCollect;
	}

	public void setAmountToCollect(Double amountToCollect) {
		this.amountToCollect = amountToCollect;
	}

	public Double getInvoiceTotal() {
		return invoiceTotal;
	}

	public Double getPromoCodeDiscount() {
		return promoCodeDiscount;
	}

	public Double getWalletNegative() {
		return walletNegative;
	}

	public Double getRemainingPromoDiscount() {
		return remainingPromoDiscount;
	}

	public void setCashToBeCollected(int cashToBeCollected) {
		this.cashToBeCollected = cashToBeCollected;
	}

	public void setCashCollected(int cashCollected) {
		this.cashCollected = cashCollected;
	}

	public void setCashReceived(boolean cashReceived) {
		this.cashReceived = cashReceived;
	}

	public void setPaymentStatusCode(Integer paymentStatusCode) {
		this.paymentStatusCode = paymentStatusCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
