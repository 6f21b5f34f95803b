/*
 * Gson fills these from a location object's "lat" and "lng" keys, matched by field name.
 */
package com.galdalor.googleplacemodels;

/***********************************************************************************************************
 * A position of a geocoding result.
 */
public class LocationModel {

	/**
	 * Boxed, so a missing key gives null rather than 0.
	 */
	private Double lat;
	private Double lng;

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}
}
