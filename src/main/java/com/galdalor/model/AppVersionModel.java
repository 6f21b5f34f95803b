/*
 * Gson-style holder of the version check's result code and message, both text and read-only, null
 * when absent.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Reply of the version check.
 */
public class AppVersionModel {

	private String resultCode;
	private String message;

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}
}
