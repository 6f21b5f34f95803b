/*
 * Status of a booking with the assigned driver's name, photo and phone, the car's color, model,
 * plate and year, its car type id and a rating, all as text. Status, photo and name are read-only,
 * while the car, driver number, car type and rating fields also have setters, so a holder can
 * overwrite them after the reply is read.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Booking status with the driver and car details.
 */
public class BookingStatusResponseModel {

	private String status;
	private String photoUrl;
	private String fullName;
	private String carColor;
	private String modelName;
	private String carPlateNo;
	private String driverNumber;
	/**
	 * Year and rating are strings, so any numeric use, such as drawing stars from the rating,
	 * needs parsing first.
	 */
	private String carYear;
	private String carTypeId;
	private String rating;

	public String getStatus() {
		return status;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public String getDriverNumber() {
		return driverNumber;
	}

	public void setDriverNumber(String driverNumber) {
		this.driverNumber = driverNumber;
	}

	public String getCarYear() {
		return carYear;
	}

	public void setCarYear(String carYear) {
		this.carYear = carYear;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
