/*
 * Gson maps the reply's "results" array onto this list, one ResultGeoCodeModel per result found.
 */
package com.galdalor.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/***********************************************************************************************************
 * Google Geocoding reply.
 */
public class GeoCodeModel {

	@SerializedName("results")
	private ArrayList<ResultGeoCodeModel> resultGeoCodeList;

	/**
	 * Null when the reply had no "results" key, since Gson leaves absent fields unset.
	 */
	public ArrayList<ResultGeoCodeModel> getResultGeoCodeList() {
		return resultGeoCodeList;
	}
}
