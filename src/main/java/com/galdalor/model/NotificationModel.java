/*
 * Holds one user notification and keeps a local cache of them in a SQLite table on DbHelper's
 * shared database. saveNotifications writes each item as its id, its full Gson JSON and its time.
 * getNotifications then rebuilds whole objects from the json column alone, sorting by the separate
 * time column. clearNotificationTable empties the cache.
 */
package com.galdalor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdalor.dao.DbHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/***********************************************************************************************************
 * A notification of the user (time in epoch ms). Kept in the notification table.
 */
public class NotificationModel {

	private static final String TABLE = DbHelper.TABLE_NOTIFICATION;

	private String notificationId;
	private String message;
	private long time;
	private String tourId;

	public String getNotificationId() {
		return notificationId;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public String getTourId() {
		return tourId;
	}

	/*** Deletes the stored notifications. */
	public static void clearNotificationTable() {
		DbHelper.getDatabase().delete(TABLE, null, null);
	}

	/*** Stores the notifications, replacing stored ones with the same id. */
	public static void saveNotifications(ArrayList<NotificationModel> notifications) {
		SQLiteDatabase database = DbHelper.getDatabase();
		Gson gson = new Gson();
		// A single transaction makes the batch all-or-nothing: if an insert throws, endTransaction
		// runs without setTransactionSuccessful and rolls back the rows already written.
		database.beginTransaction();
		try {
			for (NotificationModel notification : notifications) {
				ContentValues values = new ContentValues();
				values.put("notification_id", notification.getNotificationId());
				values.put("json", gson.toJson(notification));
				values.put("time", notification.getTime());
				// CONFLICT_REPLACE deletes any stored row that clashes with a unique constraint
				// before inserting, so re-saving a notification updates it instead of failing.
				database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/*** The stored notifications, newest first. */
	public static ArrayList<NotificationModel> getNotifications() {
		ArrayList<NotificationModel> notifications = new ArrayList<NotificationModel>();
		Gson gson = new Gson();
		Cursor cursor = DbHelper.getDatabase().query(TABLE, new String[] { "json" }, null, null, null, null, "time DESC");
		try {
			while (cursor.moveToNext()) {
				notifications.add(gson.fromJson(cursor.getString(0), NotificationModel.class));
			}
		} finally {
			cursor.close();
		}
		return notifications;
	}
}
