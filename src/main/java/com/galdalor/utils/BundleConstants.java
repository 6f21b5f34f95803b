/*
 * String keys; every value equals the name of its own constant.
 */
package com.galdalor.utils;

public interface BundleConstants {

	
	String MACHINE_ID = "MACHINE_ID";
	String RELEASE_ID = "RELEASE_ID";
	
	String IS_CASH_COLLECT = "IS_CASH_COLLECT";
	String PHONE_NUMBER = "PHONE_NUMBER";
	
}
