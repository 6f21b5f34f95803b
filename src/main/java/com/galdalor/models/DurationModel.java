/*
 * Holds a single duration value in seconds, read-only; divide by 60 for minutes.
 */
package com.galdalor.models;

/***********************************************************************************************************
 * A duration in seconds.
 */
public class DurationModel {

	private double value;

	public double getValue() {
		return value;
	}
}
