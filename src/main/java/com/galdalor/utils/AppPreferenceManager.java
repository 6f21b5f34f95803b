/*
 * Wraps one AppPreference store and gives typed getters and setters, each bound to a fixed key, so
 * callers never handle key strings. Both constructors fetch the store through
 * AppPreference.getAppPreferences, and every accessor reads or writes through it directly. A
 * getter returns a default when its key has never been written: "" for most strings, null for user
 * data and image URL, "true", "20" or "0" for a few, false for booleans, 0 for longs and 0.5 for
 * the sound level. clearAllData wipes the store but carries two entries across.
 */
package com.galdalor.utils;

import android.app.Activity;
import android.content.Context;

public class AppPreferenceManager {

	/**
	 * getIsLowCreditUpdate and setIsLowCreditUpdate store under this key, and the low-credit
	 * status accessors use IS_CREDIT_LOW.
	 */
	private static final String IS_LOW_CREDIT_PROCESS = "IS_LOW_CREDIT_PROCESS";
	private static final String IS_CREDIT_LOW = "IS_CREDIT_LOW";
	/**
	 * Assigned once in a constructor; every getter and setter goes through this instance.
	 */
	private final AppPreference appPreference;
	
	/**
	 * An Activity argument picks this overload; it does the same work as the Context constructor
	 * below.
	 */
	public AppPreferenceManager(Activity activity) {
		appPreference = AppPreference.getAppPreferences(activity);
	}

	public AppPreferenceManager(Context activity) {
		appPreference = AppPreference.getAppPreferences(activity);
	}

	private static final String USER_ROLE = "USER_ROLE";
	private static final String SOUND_LEVEL = "SOUND_LEVEL";
	private static final String SESSION_KEY = "SESSION_KEY";
	private static final String CREDIT_BALANCE = "CREDIT_BALANCE";
	private static final String TRIP_DISTANCE = "TRIP_DISTANCE";
	private static final String IS_CARD_AVAILABLE = "IS_CARD_AVAILABLE";
	private static final String TOUR_ID = "TOUR_ID";
	private static final String USER_ID = "USER_ID";
	private static final String FIRST_NAME = "FIRST_NAME";
	private static final String EMAIL = "EMAIL";
	private static final String LAST_NAME = "LAST_NAME";
	private static final String MOBILE = "MOBILE";
	private static final String CREDIT_CARD_NO = "CREDIT_CARD_NO";
	private static final String CREDIT_DETAILS_DATA = "CREDIT_DETAILS_DATA";
	private static final String CAR_DETAILS_DATA = "CAR_DETAILS_DATA";
	private static final String CAR_TYPE_DATA = "CAR_TYPE_DATA";
	private static final String NOTIFICATION_SENT = "NOTIFICATION_SENT";
	private static final String DRIVER_ON_DUTY_STATUS = "DRIVER_ON_DUTY_STATUS";
	private static final String USER_DATA = "USER_DATA";
	private static final String USER_IMAGE_URL = "USER_IMAGE_URL";
	private static final String TIP_VALUE = "TIP_VALUE";
	private static final String NOTIFICATION_LIST_API_CALL_TIME = "NOTIFICATION_LIST_API_CALL_TIME";
	private static final String JOB_HISTORY_LIST_API_CALL_TIME = "JOB_HISTORY_LIST_API_CALL_TIME";
	private static final String TOUR_HISTORY_AFTER_TIME = "TOUR_HISTORY_AFTER_TIME";
	private static final String NEW_JOB_TIME = "NEW_JOB_TIME";
	
	/**
	 * Returns 0.5 until a level has been saved.
	 */
	public float getSoundLevel() {
		return appPreference.getFloat(SOUND_LEVEL, 0.5f);
	}

	public void setSoundLevel(float soundLevel) {
		appPreference.putFloat(SOUND_LEVEL, soundLevel);
	}
	
	/**
	 * An empty string means no session has been saved, so callers test isEmpty() rather than null.
	 */
	public String getSessionKey() {
		return appPreference.getString(SESSION_KEY, "");
	}

	public void setSessionKey(String session_key) {
		appPreference.putString(SESSION_KEY, session_key);
	}
	
	/**
	 * Stored as unparsed text; the caller converts it to a number if needed.
	 */
	public String getCreditBalance() {
		return appPreference.getString(CREDIT_BALANCE, "");
	}

	public void setCreditBalance(String balance) {
		appPreference.putString(CREDIT_BALANCE, balance);
	}
	
	public String getTripDistance() {
		return appPreference.getString(TRIP_DISTANCE, "");
	}

	public void setTripDistance(String distance) {
		appPreference.putString(TRIP_DISTANCE, distance);
	}
	
	public boolean getIsCardAvailable() {
		return appPreference.getBoolean(IS_CARD_AVAILABLE, false);
	}

	public void setIsCardAvailable(boolean status) {
		appPreference.putBoolean(IS_CARD_AVAILABLE, status);
	}
	
	public String getTourId() {
		return appPreference.getString(TOUR_ID, "");
	}

	public void setTourId(String tourId) {
		appPreference.putString(TOUR_ID, tourId);
	}
	
	public String getUserRole() {
		return appPreference.getString(USER_ROLE, "");
	}

	public void setUserRole(String user_role) {
		appPreference.putString(USER_ROLE, user_role);
	}
	
	public String getUserId() {
		return appPreference.getString(USER_ID, "");
	}

	public void setUserId(String user_id) {
		appPreference.putString(USER_ID, user_id);
	}
	
	public String getFirstName() {
		return appPreference.getString(FIRST_NAME, "");
	}

	public void setFirstName(String first_name) {
		appPreference.putString(FIRST_NAME, first_name);
	}
	
	public String getEmail() {
		return appPreference.getString(EMAIL, "");
	}

	public void setEmail(String email) {
		appPreference.putString(EMAIL, email);
	}
	
	public String getLastName() {
		return appPreference.getString(LAST_NAME, "");
	}

	public void setLastName(String last_name) {
		appPreference.putString(LAST_NAME, last_name);
	}
	
	public String getMobile() {
		return appPreference.getString(MOBILE, "");
	}

	public void setMobile(String mobile) {
		appPreference.putString(MOBILE, mobile);
	}
	
	public String getCreditCardNo() {
		return appPreference.getString(CREDIT_CARD_NO, "");
	}

	public void setCreditCardNo(String creditCardNo) {
		appPreference.putString(CREDIT_CARD_NO, creditCardNo);
	}

	/**
	 * The two retained values are read before the clear, otherwise they would be gone; if one was
	 * never set, it is written back as its default (0 or ""), so after the call it exists with
	 * that value rather than being absent.
	 */
	public void clearAllData() {
		int version = appPreference.getInt("appVersion", 0);
		String regId = appPreference.getString("registration_id", "");
		appPreference.clearAllPreferences();
		appPreference.putInt("appVersion", version);
		appPreference.putString("registration_id", regId);
	}
	
	/**
	 * The JSON text is stored and returned as is, with no parsing or validation here.
	 */
	public String getCreditDetailsData() {
		return appPreference.getString(CREDIT_DETAILS_DATA, "");
	}

	public void setCreditDetailsData(String json) {
		appPreference.putString(CREDIT_DETAILS_DATA, json);
	}
	
	public String getCarDetailsData() {
		return appPreference.getString(CAR_DETAILS_DATA, "");
	}

	public void setCarDetailsData(String json) {
		appPreference.putString(CAR_DETAILS_DATA, json);
	}
	
	public String getCarTypeData() {
		return appPreference.getString(CAR_TYPE_DATA, "");
	}

	public void setCarTypeData(String json) {
		appPreference.putString(CAR_TYPE_DATA, json);
	}
	
	/**
	 * Stored as text with default "true", so callers compare strings instead of reading a boolean.
	 */
	public String getNotificationSent() {
		return appPreference.getString(NOTIFICATION_SENT, "true");
	}

	public void setNotificationSent(String notificationSent) {
		appPreference.putString(NOTIFICATION_SENT, notificationSent);
	}
	
	public boolean getDriverOnDutyStatus() {
		return appPreference.getBoolean(DRIVER_ON_DUTY_STATUS, false);
	}

	public void setDriverOnDutyStatus(boolean status) {
		appPreference.putBoolean(DRIVER_ON_DUTY_STATUS, status);
	}
	
	public boolean getIsLowCreditUpdate() {
		return appPreference.getBoolean(IS_LOW_CREDIT_PROCESS, false);
	}

	public void setIsLowCreditUpdate(boolean status) {
		appPreference.putBoolean(IS_LOW_CREDIT_PROCESS, status);
	}
	
	/**
	 * Separate key from the low-credit update flag above; each pair of accessors changes only its
	 * own key.
	 */
	public boolean getLowCreditStatus() {
		return appPreference.getBoolean(IS_CREDIT_LOW, false);
	}

	public void setLowCreditStatus(boolean status) {
		appPreference.putBoolean(IS_CREDIT_LOW, status);
	}
	

    public void setUserData(String json)
    {
        appPreference.putString(USER_DATA, json);
    }
    /**
     * Unlike most string getters this returns null when unset, so callers must check for null
     * before use.
     */
    public String getUserData()
    {
        return appPreference.getString(USER_DATA, null);
    }
    
    public void setUserImageUrl(String imageUrl)
    {
        appPreference.putString(USER_IMAGE_URL, imageUrl);
    }
    public String getUserImageUrl()
    {
        return appPreference.getString(USER_IMAGE_URL, null);
    }

    
    /**
     * Returns the string "20" until a tip value is saved.
     */
    public String getTipValue() {
        return appPreference.getString(TIP_VALUE, "20");
    }
    
    public void setTipValue(String tip_value) {
        appPreference.putString(TIP_VALUE, tip_value);
    }

    /**
     * Handed back as a Long object with 0 meaning never recorded; setting the time replaces the
     * previous value.
     */
    public Long getNotificationListApiCallTime()
    {
        return appPreference.getLong(NOTIFICATION_LIST_API_CALL_TIME, 0);
    }
    public void setNotificationListApiCallTime(long time)
    {
        appPreference.putLong(NOTIFICATION_LIST_API_CALL_TIME, time);
    }
    
    public Long getHistoryListApiCallTime()
    {
        return appPreference.getLong(JOB_HISTORY_LIST_API_CALL_TIME, 0);
    }
    public void setHistoryListApiCallTime(long time)
    {
        appPreference.putLong(JOB_HISTORY_LIST_API_CALL_TIME, time);
    }
    /**
     * Stored as a string with default "0" rather than as a long like the timestamps above.
     */
    public String getAfterTime()
    {
        return appPreference.getString(TOUR_HISTORY_AFTER_TIME, "0");
    }
    public void setAfterTime(String afterTime)
    {
        appPreference.putString(TOUR_HISTORY_AFTER_TIME, afterTime);
    }
    
    /**
     * Returns a primitive long, unlike the two Long getters above; 0 means no time has been saved.
     */
    public long getNewJobTime() {
        return appPreference.getLong(NEW_JOB_TIME, 0);
    }

    public void setNewJobTime(long newJobTime) {
        appPreference.putLong(NEW_JOB_TIME, newJobTime);
    }
}
