package com.galdalor.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galdalor.utils.AppPreference;
import com.galdalor.utils.Logger;

/**
 * The device's push registration id, kept in the app preferences under "registration_id" with
 * the app version it was made for under "appVersion".
 */
public class GcmUtils {

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";

	private static GcmUtils gcmUtils;

	private final Context appContext;

	private GcmUtils(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized GcmUtils getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (gcmUtils == null || gcmUtils.appContext != appContext) {
			gcmUtils = new GcmUtils(appContext);
		}
		return gcmUtils;
	}

	/***
	 * The stored registration id, or "" when there is none.
	 */
	public String getRegIdFromPref() {
		return AppPreference.getAppPreferences(appContext).getString(PROPERTY_REG_ID, "");
	}

	/***
	 * The stored registration id when it was made for the current app version, otherwise "".
	 */
	public String getRegistrationId() {
		AppPreference appPreference = AppPreference.getAppPreferences(appContext);
		String regId = appPreference.getString(PROPERTY_REG_ID, "");
		if (regId.length() == 0) {
			return "";
		}
		if (appPreference.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
			Logger.debug("App version changed, registration id renewed.");
			return "";
		}
		return regId;
	}

	/***
	 * Stores the registration id with the current app version.
	 */
	public void storeRegistrationId(String regId) {
		AppPreference appPreference = AppPreference.getAppPreferences(appContext);
		appPreference.putString(PROPERTY_REG_ID, regId);
		appPreference.putInt(PROPERTY_APP_VERSION, getAppVersion());
	}

	/***
	 * The app's version code.
	 */
	private int getAppVersion() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
