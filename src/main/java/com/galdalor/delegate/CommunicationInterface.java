package com.galdalor.delegate;

/**
 * Callback of the one-tag dialogs: receives the action tag the dialog was created with.
 */
public interface CommunicationInterface {
	void setCommunication(String actionTag);
}
