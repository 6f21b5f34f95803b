package com.galdalor.model;

/***********************************************************************************************************
 * Login reply read as an error: statusCode 400 with a message.
 */
public class LoginErrorResponseModel {

	private String message;
	private int statusCode;

	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
