/*
 * Reports whether the device has a connected active network, through one shared instance created
 * on first use.
 */
package com.galdalor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks.
 */
public class NetworkUtils {

	private static NetworkUtils networkUtils;

	private NetworkUtils() {
	}

	/**
	 * synchronized so that two threads calling first at the same moment still get a single
	 * instance.
	 */
	public static synchronized NetworkUtils getInstance() {
		if (networkUtils == null) {
			networkUtils = new NetworkUtils();
		}
		return networkUtils;
	}

	/***
	 * True when the active network is connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
