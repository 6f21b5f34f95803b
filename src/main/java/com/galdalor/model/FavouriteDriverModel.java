/*
 * Read-only driver entry: id, first and last name kept apart, a photo URL and the car type id, all
 * text that stays null when absent.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * A favourite driver of the passenger.
 */
public class FavouriteDriverModel {

	private String driverId;
	private String firstName;
	private String lastName;
	private String photoUrl;
	/**
	 * Matches FareDetailModel's carTypeId, so the fares of this driver's car type can be found by
	 * it.
	 */
	private String carTypeId;

	public String getDriverId() {
		return driverId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getCarTypeId() {
		return carTypeId;
	}
}
