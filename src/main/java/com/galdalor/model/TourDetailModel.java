/*
 * Holds one trip and keeps trips as SQLite rows, each with tour_id, status, the Gson JSON of the
 * whole object and an is_current flag. saveTour clears is_current on every row and then writes the
 * given trip with it set, so after a save exactly one row is flagged; getCurrentTourId reads that
 * flag. updateTourStatus keeps the status column and the stored JSON in step, and
 * clearHistoryTable drops every unflagged row.
 */
package com.galdalor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdalor.dao.DbHelper;
import com.google.gson.Gson;

/***********************************************************************************************************
 * A trip as the server sends it (history lists, driver job, NGB payload). The driver's current trip is kept
 * in the tour_detail table.
 */
public class TourDetailModel {

	private static final String TABLE = DbHelper.TABLE_TOUR_DETAIL;

	private String tourId;
	private String userTourId;
	private String status;
	private String carTypeId;
	private String sourceAddress;
	private String destinationAddress;
	private double sLatitude;
	private double sLongitude;
	private double dLatitude;
	private double dLongitude;
	private String tripDateTime;
	private String passengerFirstName;
	private String passengerLastName;
	private String passengerNumber;
	private double charges;

	public String getTourId() {
		return tourId;
	}

	public String getUserTourId() {
		return userTourId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * updateTourStatus uses this to patch the status in the stored copy before writing its JSON
	 * back.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public double getsLatitude() {
		return sLatitude;
	}

	public double getsLongitude() {
		return sLongitude;
	}

	public double getdLatitude() {
		return dLatitude;
	}

	public double getdLongitude() {
		return dLongitude;
	}

	public String getTripDateTime() {
		return tripDateTime;
	}

	public String getPassengerFirstName() {
		return passengerFirstName;
	}

	public String getPassengerLastName() {
		return passengerLastName;
	}

	public String getPassengerNumber() {
		return passengerNumber;
	}

	public double getCharges() {
		return charges;
	}

	/*** Sets the status of the stored trip (column and JSON). */
	public static void updateTourStatus(String tourId, String status) {
		SQLiteDatabase database = DbHelper.getDatabase();
		// The stored JSON is read first so the status inside it can be rewritten too; without this
		// the json column would keep the old status while the status column changed.
		TourDetailModel tour = getTour(database, tourId);
		ContentValues values = new ContentValues();
		values.put("status", status);
		// When no row has the id, tour is null and the update below matches nothing, so the call
		// changes nothing.
		if (tour != null) {
			tour.setStatus(status);
			values.put("json", new Gson().toJson(tour));
		}
		database.update(TABLE, values, "tour_id = ?", new String[] { tourId });
	}

	/*** Deletes the stored trips except the current one. */
	public static void clearHistoryTable() {
		DbHelper.getDatabase().delete(TABLE, "is_current = 0", null);
	}

	/*** Id of the current trip, null when there is none. */
	public static String getCurrentTourId() {
		// The last argument limits the query to one row; with no order given, the row returned is
		// not defined if more than one were flagged.
		Cursor cursor = DbHelper.getDatabase().query(TABLE, new String[] { "tour_id" }, "is_current = 1", null, null, null, null, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/*** Deletes the stored trip. */
	public static void deleteTourData(String tourId) {
		DbHelper.getDatabase().delete(TABLE, "tour_id = ?", new String[] { tourId });
	}

	/*** Stores the trip (replacing an older copy) as the one current trip. */
	public static void saveTour(TourDetailModel tour) {
		SQLiteDatabase database = DbHelper.getDatabase();
		database.beginTransaction();
		try {
			ContentValues notCurrent = new ContentValues();
			notCurrent.put("is_current", 0);
			// Clearing the flag on all rows first leaves at most one current trip, including when
			// the new trip replaces its own older row.
			database.update(TABLE, notCurrent, null, null);
			ContentValues values = new ContentValues();
			values.put("tour_id", tour.getTourId());
			values.put("status", tour.getStatus());
			values.put("json", new Gson().toJson(tour));
			values.put("is_current", 1);
			// CONFLICT_REPLACE removes an older row that clashes on a unique key, so re-saving the
			// same trip updates it instead of failing.
			database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/*** The stored trip, null when it is not stored. */
	private static TourDetailModel getTour(SQLiteDatabase database, String tourId) {
		Cursor cursor = database.query(TABLE, new String[] { "json" }, "tour_id = ?", new String[] { tourId }, null, null, null);
		try {
			// moveToFirst takes the first matching row; an absent id gives null, which
			// updateTourStatus relies on.
			return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), TourDetailModel.class) : null;
		} finally {
			cursor.close();
		}
	}
}
