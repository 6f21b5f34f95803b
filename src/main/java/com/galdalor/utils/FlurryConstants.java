/*
 * Holds fixed message strings naming screens the app opened, sign-ups and trip events such as
 * start, end, cancellation and ratings.
 */
package com.galdalor.utils;

public interface FlurryConstants {

	/**
	 * Fields in an interface are implicitly public, static and final, and each value is a
	 * compile-time constant formed by joining an empty literal with the text, so it can be used in
	 * switch cases and annotations.
	 */
	public static final String NOTIFICATION_FRAGMENT = ""
			+ "Android- Notifcations com.taxijet.fragment opened.";
	
	public static final String SETTINGS_FRAGMENT = ""
			+ "Android- Settings com.taxijet.fragment opened.";
	
	public static final String BOOKING_HISTORY_FRAGMENT = ""
			+ "Android- Booking history com.taxijet.fragment opened.";
	
	public static final String JOB_HISTORY_FRAGMENT = ""
			+ "Android- Job history com.taxijet.fragment opened.";
	public static final String CURRENT_JOB_FRAGMENT = ""
			+ "Android- Current job com.taxijet.fragment opened.";
	
	public static final String BOOK_A_CAR_FRAGMENT = ""
			+ "Android- Book a car com.taxijet.fragment opened.";
	
	/**
	 * Sign-up and trip messages below are plain text constants; nothing in this interface formats
	 * or fills them at run time.
	 */
	public static final String PASSENGER_SIGN_UP = ""
			+ "Android- New com.taxijet.passenger signed up";
	
	public static final String DRIVER_SIGN_UP = ""
			+ "Android- New com.taxijet.driver signed up";
	public static final String TRIP_CANCELLED_BY_PASSENGER = ""
			+ "Android- Trip cancelled by com.taxijet.passenger.";
	public static final String TRIP_ENDED_BY_DRIVER_SUCCESSFULLY = ""
			+ "Android- Trip ended by com.taxijet.driver.";
	public static final String TRIP_STARTED_BY_DRIVER_SUCCESSFULLY = ""
			+ "Android- Trip started by com.taxijet.driver.";
	
	public static final String TRIP_ACCEPTED_BY_DRIVER_SUCCESSFULLY = ""
			+ "Android- Trip accepted by com.taxijet.driver.";
	
	public static final String TRIP_CANCELLED_BY_DRIVER_SUCCESSFULLY = ""
			+ "Android- Trip ended by com.taxijet.driver.";
	
	/**
	 * Rating and booking messages carry no placeholders, so the same string is produced for every
	 * trip.
	 */
	public static final String PASSENGER_RATES_TRIP = ""
			+ "Android- Passenger's ratings for the trip.";
	
	public static final String DRIVER_RATES_PASSENGER = ""
			+ "Android- Driver's ratings for the trip.";
	
	public static final String CAR_BOOKED_SUCCESSFULLY = ""
			+ "Android- Successful Booking Details";
	
	public static final String TRIP_CANCELLED_IN_PASSENGER_ABSENCE = ""
			+ "Android- Trip cancelled in com.taxijet.passenger's absence";
	
	public static final String DRIVER_CANCELS_TRIP_IN_PASSENGERS_ABSENCE = ""
			+ "Android- Driver cancels trip in passenger's absence.";

}
