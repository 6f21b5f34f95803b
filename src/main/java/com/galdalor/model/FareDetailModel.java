/*
 * Read-only fare table for one car type: every amount is a double that reads 0.0 when not filled,
 * and the car type id matches the carTypeId carried by other models such as BookACarModel and
 * FavouriteDriverModel.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Fares of one car type.
 */
public class FareDetailModel {

	private String carTypeId;
	private double initialFare;
	private double minimumFare;
	private double perKmFare;
	private double perMinuteFare;
	private double bookingFees;
	/**
	 * Raw numbers only; no currency, rounding or minimum is applied to any fare here.
	 */
	private double discount;
	private double cancellationCharges;

	public String getCarTypeId() {
		return carTypeId;
	}

	public double getInitialFare() {
		return initialFare;
	}

	public double getMinimumFare() {
		return minimumFare;
	}

	public double getPerKmFare() {
		return perKmFare;
	}

	public double getPerMinuteFare() {
		return perMinuteFare;
	}

	public double getBookingFees() {
		return bookingFees;
	}

	public double getDiscount() {
		return discount;
	}

	public double getCancellationCharges() {
		return cancellationCharges;
	}
}
