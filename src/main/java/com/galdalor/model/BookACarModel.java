/*
 * Filled through setters only; no getter reads the fields here. Addresses, coordinates, charges
 * and distance are text, while payment type, promo flag and discount are primitives, so they keep
 * 0, false and 0.0 when their setter is never called, unlike the String fields, which stay null.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Request body of a booking.
 */
public class BookACarModel {

	private String carTypeId;
	private String sourceAddress;
	/**
	 * Coordinates are held as text, so callers convert doubles before setting them, e.g. 12.5 as
	 * "12.5".
	 */
	private String sLatitude;
	private String sLongitude;
	private String destinationAddress;
	private String dLatitude;
	private String dLongitude;
	/**
	 * An int code; no range of allowed payment types is checked here.
	 */
	private int paymentType;
	private boolean promoCodeApplied;
	/**
	 * Nothing here ties promoCodeApplied to promoCodeId or promoDiscount; each of the three is set
	 * on its own.
	 */
	private String promoCodeId;
	private double promoDiscount;
	/**
	 * Charges and distance are text too; their units and format are whatever the caller writes.
	 */
	private String charges;
	private String distance;
	/** The customer an operator or business owner books for. */
	private String passengerFirstName;
	/**
	 * Paired with passengerFirstName for the customer booked for; null when not set.
	 */
	private String passengerNumber;

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public void setsLatitude(String sLatitude) {
		this.sLatitude = sLatitude;
	}

	public void setsLongitude(String sLongitude) {
		this.sLongitude = sLongitude;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setdLatitude(String dLatitude) {
		this.dLatitude = dLatitude;
	}

	public void setdLongitude(String dLongitude) {
		this.dLongitude = dLongitude;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setPromoCodeApplied(boolean promoCodeApplied) {
		this.promoCodeApplied = promoCodeApplied;
	}

	public void setPromoCodeId(String promoCodeId) {
		this.promoCodeId = promoCodeId;
	}

	public void setPromoDiscount(double promoDiscount) {
		this.promoDiscount = promoDiscount;
	}

	public void setCharges(String charges) {
		this.charges = charges;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPassengerFirstName(String passengerFirstName) {
		this.passengerFirstName = passengerFirstName;
	}

	public void setPassengerNumber(String passengerNumber) {
		this.passengerNumber = passengerNumber;
	}
}
