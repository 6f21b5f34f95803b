/*
 * Holds a single distance value in metres, read-only, as used inside a matrix element.
 */
package com.galdalor.models;

/***********************************************************************************************************
 * A distance in metres.
 */
public class DistanceModel {

	private double value;

	public double getValue() {
		return value;
	}
}
