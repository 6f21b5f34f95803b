/*
 * Gson fills one entry of the geocoding "results" array: its address text and its geometry,
 * through which the coordinates are reached.
 */
package com.galdalor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/***********************************************************************************************************
 * One geocoding result.
 */
public class ResultGeoCodeModel {

	@SerializedName("formatted_address")
	private String formattedAddress;
	@SerializedName("geometry")
	private GeoMetryModel geoMetryModel;

	public String getFormattedAddress() {
		return formattedAddress;
	}

	/**
	 * Leads on to getLocationModel() for the coordinates; null when "geometry" is absent.
	 */
	public GeoMetryModel getGeoMetryModel() {
		return geoMetryModel;
	}
}
