/*
 * Read-only position and car type of one nearby car. Latitude and longitude are kept as text, so a
 * caller must parse them before doing any numeric work.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * A car near the passenger (position as text).
 */
public class NearbyCarsModel {

	private String latitude;
	private String longitude;
	private String carTypeId;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCarTypeId() {
		return carTypeId;
	}
}
