/*
 * Carries a user's session key, role, identity, contact data, address ids, duty and verification
 * state, plus card and bank detail objects. Values the app edits, such as names, contact data,
 * photo and card data, have setters. Server-side values such as the session key, role, user id and
 * status can be read but are never set here. Password, referral code, card availability and bank
 * details have setters but no getters, so nothing here reads them back.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * A user as the server sends it (login, sign-up, profile) and as it is kept in the preferences.
 */
public class UserModel {

	private String apiSessionKey;
	private String userRole;
	private String userId;
	private String status;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * Has a setter but no getter, so it reaches the server only as part of the serialized object,
	 * as in the sign-up and profile calls.
	 */
	private String password;
	private String phoneNo;
	private String phoneNoCode;
	private String photoUrl;
	private String tip;
	private String notificationStatus;
	private String referralCode;
	private String mailAddressLineOne;
	private String mailAddressLineTwo;
	private String mailCityId;
	private String mailCountryId;
	private String billAddressLineOne;
	private String billAddressLineTwo;
	private String billCityId;
	private String billCountryId;
	private boolean onDuty;
	/**
	 * Boxed so that null can mean the server gave no value, unlike onDuty and cardAvailable, which
	 * default to false.
	 */
	private Boolean verified;
	private boolean cardAvailable;
	private CardDetailsModel creditCardDetails;
	private BankDetailsModel driverBankDetails;

	public String getApiSessionKey() {
		return apiSessionKey;
	}

	public String getUserRole() {
		return userRole;
	}

	public String getUserId() {
		return userId;
	}

	public String getStatus() {
		return status;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPhoneNoCode() {
		return phoneNoCode;
	}

	public void setPhoneNoCode(String phoneNoCode) {
		this.phoneNoCode = phoneNoCode;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getTip() {
		return tip;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public String getMailAddressLineOne() {
		return mailAddressLineOne;
	}

	public String getMailAddressLineTwo() {
		return mailAddressLineTwo;
	}

	public String getMailCityId() {
		return mailCityId;
	}

	public String getMailCountryId() {
		return mailCountryId;
	}

	public String getBillAddressLineOne() {
		return billAddressLineOne;
	}

	public String getBillAddressLineTwo() {
		return billAddressLineTwo;
	}

	public String getBillCityId() {
		return billCityId;
	}

	public String getBillCountryId() {
		return billCountryId;
	}

	public boolean getOnDuty() {
		return onDuty;
	}

	public void setCardAvailable(boolean cardAvailable) {
		this.cardAvailable = cardAvailable;
	}

	public CardDetailsModel getCreditCardDetails() {
		return creditCardDetails;
	}

	public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
		this.creditCardDetails = creditCardDetails;
	}

	public void setDriverBankDetails(BankDetailsModel driverBankDetails) {
		this.driverBankDetails = driverBankDetails;
	}

	/*** null when the server did not say. */
	public Boolean isVerified() {
		// Returns the boxed value; unboxing it straight into a boolean throws NullPointerException
		// when it is null.
		return verified;
	}

	/**
	 * Takes a primitive, so once this is called the field can no longer be null.
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
