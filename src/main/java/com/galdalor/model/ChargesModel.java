/*
 * Read-only: the one field has a getter and no setter.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Message about the cancellation charges.
 */
public class ChargesModel {

	private String message;

	public String getMessage() {
		return message;
	}
}
