package com.galdalor.model;

/***********************************************************************************************************
 * Reply of the booking call. Its messages are one String.
 */
public class BookingResponseModel {

	private String type;
	private String messages;
	private String tourId;

	public String getType() {
		return type;
	}

	public String getMessages() {
		return messages;
	}

	public String getTourId() {
		return tourId;
	}
}
