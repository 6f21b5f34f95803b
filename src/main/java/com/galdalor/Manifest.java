package com.galdalor;

/**
 * Permission name strings as constants. The com.galdalor entries are app-defined, the android
 * entries are platform permissions.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.galdalor.gcm.permission.C2D_MESSAGE";
		public static final String CAMERA = "android.permission.CAMERA";
		public static final String MAPS_RECEIVE = "com.galdalor.permission.MAPS_RECEIVE";
		public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
		public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	}
}
