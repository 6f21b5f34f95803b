/*
 * Holds a trip invoice as read-only fields: fare parts, payment flags and driver details. It also
 * caches invoices as raw JSON text keyed by tour_id. updateInvoice stores whatever string it is
 * given without parsing it, and getInvoiceJson hands the same text back, so turning it into an
 * object is left to the caller.
 */
package com.galdalor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdalor.dao.DbHelper;

/***********************************************************************************************************
 * Invoice of a trip (distance in metres as text, duration in ms). Cached per trip in the trip_invoice table.
 */
public class TripInvoiceModel {

	private static final String TABLE = DbHelper.TABLE_TRIP_INVOICE;

	private String carTypeId;
	private String sourceAddress;
	private String destinationAddress;
	/**
	 * Kept as a string, so it must be converted before any arithmetic or comparison.
	 */
	private String distance;
	private String firstName;
	private String lastName;
	private String photoUrl;
	private String driverComments;
	private String driverId;
	private double driverAmount;
	/**
	 * Milliseconds held in a double; divide by 60000 for minutes, so 90000 gives 1.5.
	 */
	private double duration;
	private double total;
	private double minimumFare;
	private double fine;
	private double charges;
	private double promoDiscount;
	private double usedCredits;
	private float driverRatings;
	private boolean card;
	private boolean cashNotReceived;
	private boolean driverRated;
	private boolean favouriteDriver;

	public String getCarTypeId() {
		return carTypeId;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public String getDistance() {
		return distance;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getDriverComments() {
		return driverComments;
	}

	public String getDriverId() {
		return driverId;
	}

	public double getDriverAmount() {
		return driverAmount;
	}

	public double getDuration() {
		return duration;
	}

	public double getTotal() {
		return total;
	}

	public double getMinimumFare() {
		return minimumFare;
	}

	public double getFine() {
		return fine;
	}

	public double getCharges() {
		return charges;
	}

	public double getPromoDiscount() {
		return promoDiscount;
	}

	public double getUsedCredits() {
		return usedCredits;
	}

	public float getDriverRatings() {
		return driverRatings;
	}

	public boolean isCard() {
		return card;
	}

	public boolean isCashNotReceived() {
		return cashNotReceived;
	}

	public boolean isDriverRated() {
		return driverRated;
	}

	public boolean isFavouriteDriver() {
		return favouriteDriver;
	}

	/*** The cached invoice JSON of the trip, null when none is cached. */
	public static String getInvoiceJson(String tourId) {
		Cursor cursor = DbHelper.getDatabase().query(TABLE, new String[] { "json" }, "tour_id = ?", new String[] { tourId }, null, null, null);
		try {
			// moveToFirst is false for an unknown id, which yields null rather than an empty
			// string.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/*** Caches the invoice JSON of the trip, replacing an older copy. */
	public static void updateInvoice(String tourId, String json) {
		ContentValues values = new ContentValues();
		values.put("tour_id", tourId);
		values.put("json", json);
		// CONFLICT_REPLACE drops a row that clashes on a unique key, so caching the same trip
		// twice overwrites the older JSON instead of failing.
		DbHelper.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
