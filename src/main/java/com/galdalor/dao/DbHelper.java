package com.galdalor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database "galdalor_db": one helper per application, set up by init.
 */
public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "galdalor_db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_TOUR_DETAIL = "tour_detail";
	public static final String TABLE_TRIP_INVOICE = "trip_invoice";
	public static final String TABLE_NOTIFICATION = "notification";

	private static DbHelper dbHelper;
	private static SQLiteDatabase database;

	private final Context appContext;

	private DbHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/***
	 * Sets up the helper for this application. Calling it again for the same application does
	 * nothing.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (dbHelper == null || dbHelper.appContext != appContext) {
			dbHelper = new DbHelper(appContext);
			database = null;
		}
	}

	/***
	 * The open writable database of the helper set up by init.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TOUR_DETAIL
				+ " (tour_id TEXT PRIMARY KEY, status TEXT, json TEXT, is_current INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRIP_INVOICE
				+ " (tour_id TEXT PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION
				+ " (notification_id TEXT PRIMARY KEY, json TEXT, time INTEGER)");
	}

	/***
	 * The tables only cache server data, so an upgrade rebuilds them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOUR_DETAIL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP_INVOICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		onCreate(db);
	}
}
