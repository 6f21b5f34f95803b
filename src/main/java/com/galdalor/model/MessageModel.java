package com.galdalor.model;

/***********************************************************************************************************
 * Message envelope of the server replies: type (SUCCESS, ERROR, ERROR-BUSSINESS), messages and statusCode.
 */
public class MessageModel {

	private String type;
	private String[] messages;
	private int statusCode;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getMessages() {
		return messages;
	}

	public void setMessages(String[] messages) {
		this.messages = messages;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
