package com.galdalor.model;

/***********************************************************************************************************
 * One wallet transaction: type "Top up", "Trip payment" or "Refund", date in epoch ms.
 */
public class TransactionHistoryModel {

	private double amount;
	private String type;
	private long date;
	private String description;

	public double getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}
}
