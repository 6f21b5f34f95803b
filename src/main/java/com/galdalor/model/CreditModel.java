/*
 * Read-only: credit and the sender and receiver benefits are doubles that read 0.0 when not
 * filled, and the referral code is text that stays null.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Wallet credit and referral benefits of the passenger.
 */
public class CreditModel {

	private double credit;
	private double senderBenefit;
	private double receiverBenefit;
	private String referralCode;

	public double getCredit() {
		return credit;
	}

	public double getSenderBenefit() {
		return senderBenefit;
	}

	public double getReceiverBenefit() {
		return receiverBenefit;
	}

	public String getReferralCode() {
		return referralCode;
	}
}
