/*
 * Ids and status are strings; the four coordinates are primitive doubles, so unlike the String
 * fields they cannot be null and read 0.0 if never filled. Status and both coordinate pairs have
 * setters, so a holder can update the positions after a reply is read.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Current booking of the passenger with the driver's position (-1 = unknown) and the pickup point.
 */
public class DriverLocationModel {

	private String tourId;
	private String status;
	private String carTypeId;
	/**
	 * Check for -1 before placing the driver on a map, since -1 is itself a valid latitude and
	 * longitude.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Pickup pair, kept apart from the driver pair above; each has its own setters.
	 */
	private double slatitude;
	private double slongitude;

	public String getTourId() {
		return tourId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getSlatitude() {
		return slatitude;
	}

	public void setSlatitude(double slatitude) {
		this.slatitude = slatitude;
	}

	public double getSlongitude() {
		return slongitude;
	}

	public void setSlongitude(double slongitude) {
		this.slongitude = slongitude;
	}
}
