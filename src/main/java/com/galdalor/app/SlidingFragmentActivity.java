package com.galdalor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galdalor.lib.SlidingMenu;
import com.galdalor.ui.AbstractFragmentActivity;

/**
 * Activity whose window content is a SlidingMenu: the layout given to setContentView becomes the
 * content above, the one given to setBehindContentView the menu behind it.
 */
public class SlidingFragmentActivity extends AbstractFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingMenuAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	/***
	 * Inflates the layout as the content above the menu.
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		setContentView(view);
	}

	/***
	 * Inflates the layout as the menu behind the content.
	 */
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attachSlidingMenu();
	}

	/***
	 * Makes the SlidingMenu the window content, once.
	 */
	private void attachSlidingMenu() {
		if (!slidingMenuAttached) {
			slidingMenuAttached = true;
			super.setContentView(slidingMenu);
		}
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	/***
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}
}
