package com.galdalor.model;

/***********************************************************************************************************
 * Reply of the expire call: statusCode "201" means the request expired.
 */
public class ExpireResponseModel {

	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}
}
