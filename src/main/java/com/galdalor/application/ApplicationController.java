package com.galdalor.application;

import android.app.Activity;
import android.app.Application;

import com.galdalor.utils.AppConstants;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;

import co.paystack.android.PaystackSdk;

/**
 * Application class holding the app-wide state shared by the screens, the socket and the services.
 */
public class ApplicationController extends Application {

	/** Activities created and not yet destroyed; clearActivityStack finishes them all. */
	public static Stack<Activity> activityStack = new Stack<Activity>();
	public static boolean IS_JOB_ACCEPTED;
	public static boolean IS_JOB_STARTED;
	public static boolean IS_JOB_WAITING;
	public static boolean IS_WAITING_ALERT_SHOWED;
	/** True while no activity of the app is resumed. */
	public static boolean IS_PAUSED;
	public static boolean LOAD_ADMIN_LOCATION_SCREEN;
	public static int BADGE_COUNT;
	public static String CURRENT_TOUR_ID;
	/** Last known position of the device, kept by LocationTracker; null until one is known. */
	public static Double PASSENGER_CURRENT_LAT;
	public static Double PASSENGER_CURRENT_LNG;
	/** Directory of the trip CSV files, ending with a separator. */
	public static String CSV_DIR_PATH;

	/***
	 * Sets the CSV directory and initialises the card SDK.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		File baseDir = getExternalFilesDir(null);
		if (baseDir == null) {
			baseDir = getFilesDir();
		}
		CSV_DIR_PATH = baseDir.getAbsolutePath() + AppConstants.EXTERNAL_DIR + File.separator;
		PaystackSdk.initialize(getApplicationContext());
	}

	/***
	 * Number formatter of the current default locale (Arabic digits under "ar"), without
	 * grouping so that formatted numbers parse back.
	 */
	public static NumberFormat getNumberFormatter() {
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
		numberFormat.setGroupingUsed(false);
		return numberFormat;
	}

	/***
	 * Turns Arabic-Indic and Eastern Arabic-Indic digits (and the Arabic decimal separator) into
	 * ASCII so the text parses as a number.
	 */
	public static String getNumberInEnglish(String localizedDigits) {
		if (localizedDigits == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(localizedDigits.length());
		for (int i = 0; i < localizedDigits.length(); i++) {
			char c = localizedDigits.charAt(i);
			if (c >= '\u0660' && c <= '\u0669') {
				builder.append((char) ('0' + (c - '\u0660')));
			} else if (c >= '\u06F0' && c <= '\u06F9') {
				builder.append((char) ('0' + (c - '\u06F0')));
			} else if (c == '\u066B') {
				builder.append('.');
			} else if (c == '\u066C') {
				continue;
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
