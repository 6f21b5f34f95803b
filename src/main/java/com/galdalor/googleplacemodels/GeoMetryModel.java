/*
 * Middle level of the Gson mapping: the "geometry" object of one geocoding result, of which only
 * "location" is read.
 */
package com.galdalor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/***********************************************************************************************************
 * Geometry of a geocoding result.
 */
public class GeoMetryModel {

	@SerializedName("location")
	private LocationModel locationModel;

	/**
	 * Null when "geometry" held no "location" key.
	 */
	public LocationModel getLocationModel() {
		return locationModel;
	}
}
