package com.galdalor.listeners;

/**
 * Told which side-menu row was chosen.
 */
public interface MenuSelectedListener {
	void onMenuSelected(int position);
}
