package com.galdalor.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side-menu container: the menu ("behind") view lies under the content ("above") view. Opening the
 * menu shows the behind view and slides the content to the right, leaving the behind offset of
 * the content visible; closing slides the content back and hides the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View behindView;
	private View contentView;
	private boolean menuShowing;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private int shadowDrawableRes;
	private float behindScrollScale;
	private float fadeDegree;
	private boolean fadeEnabled;

	public SlidingMenu(Context context) {
		super(context);
	}

	/***
	 * Puts the menu view under the content, hidden while the menu is closed.
	 */
	public void setMenu(View view) {
		if (behindView != null) {
			removeView(behindView);
		}
		behindView = view;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		addView(behindView, 0, params);
		behindView.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/***
	 * Puts the content view above the menu.
	 */
	public void setContent(View view) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		addView(contentView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyState();
	}

	/***
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/***
	 * Opens the menu.
	 */
	public void showMenu() {
		menuShowing = true;
		applyState();
	}

	/***
	 * Closes the menu and shows the content.
	 */
	public void showContent() {
		menuShowing = false;
		applyState();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/***
	 * Shows or hides the menu view and moves the content accordingly.
	 */
	private void applyState() {
		if (behindView != null) {
			behindView.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		if (contentView != null) {
			int slide = Math.max(getWidth() - behindOffset, 0);
			contentView.setTranslationX(menuShowing ? slide : 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/***
	 * The part of the content, in pixels, that stays visible while the menu is open.
	 */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		if (behindView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) behindView.getLayoutParams();
			params.rightMargin = behindOffset;
			behindView.setLayoutParams(params);
		}
		applyState();
	}

	public void setBehindOffsetRes(int dimenRes) {
		setBehindOffset(getResources().getDimensionPixelSize(dimenRes));
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
	}

	public void setShadowDrawable(int drawableRes) {
		shadowDrawableRes = drawableRes;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}
}
