/*
 * Write-only body: the five setters fill String fields and no getter reads them back here, so any
 * field whose setter is not called stays null.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Bank details of a driver (request body).
 */
public class BankDetailsModel {

	private String bankName;
	private String accountNumber;
	private String routingNumber;
	private String accountName;
	/**
	 * Account type is free text; no set of allowed values is checked here.
	 */
	private String type;

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setType(String type) {
		this.type = type;
	}
}
