/*
 * Callback interface with one no-argument method that implementers supply.
 */
package com.galdalor.utils;

public interface AlertDialogOkButtonDelegate {

	abstract public void alertDialogOkButtonDelegate();
	
}
