/*
 * Top level of a distance-matrix reply: a status string and one row per origin, each row holding
 * one element per destination.
 */
package com.galdalor.models;

import java.util.ArrayList;

/***********************************************************************************************************
 * Google Distance Matrix reply.
 */
public class DistanceResponseModel {

	private String status;
	private ArrayList<RowsModel> rows;

	public String getStatus() {
		return status;
	}

	public ArrayList<RowsModel> getRows() {
		return rows;
	}
}
