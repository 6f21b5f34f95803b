package com.galdalor.delegate;

/**
 * Callback of TwoButtonDialog: receives the dialog key and the label of the button pressed.
 */
public interface CommunicationInterfaceBoth {
	void setCommunication(String dialogKey, String clickedButtonLabel);
}
