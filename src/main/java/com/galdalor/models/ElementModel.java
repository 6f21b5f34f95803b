package com.galdalor.models;

/***********************************************************************************************************
 * Distance and duration from an origin to a destination.
 */
public class ElementModel {

	private String status;
	private DistanceModel distance;
	private DurationModel duration;

	public String getStatus() {
		return status;
	}

	public DistanceModel getDistance() {
		return distance;
	}

	public DurationModel getDuration() {
		return duration;
	}
}
