package com.galdalor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.networking.ResponseParser;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every activity: preferences, response parser, activity stack bookkeeping, the shared
 * header (layout/header.xml) and the common navigation helpers.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

	protected AppPreferenceManager appPreferenceManager;
	protected ResponseParser responseParser;
	protected TextView txtHeader;
	protected TextView txtNotificationCount;
	protected ImageButton ibtnLeft;
	protected ImageButton ibtnRight;
	protected ImageButton ibtnRefresh;
	protected ImageButton ibtnShare;
	protected Button btnRate;
	protected Typeface typefaceRegular;
	protected Typeface typefaceRegularRound;

	private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	/***
	 * Creates the preference manager and the response parser, loads the fonts and puts this
	 * activity on the application's activity stack.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferenceManager = new AppPreferenceManager(this);
		responseParser = new ResponseParser(this);
		typefaceRegular = createTypeFace(AppConstants.FONT_TYPE_VARELA_REGULAR);
		typefaceRegularRound = createTypeFace(AppConstants.FONT_TYPE_VARELA_ROUND);
		ApplicationController.activityStack.add(this);
	}

	/***
	 * The app counts as in the foreground while one of its activities is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationController.IS_PAUSED = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationController.IS_PAUSED = true;
	}

	/***
	 * Takes this activity off the application's activity stack.
	 */
	@Override
	protected void onDestroy() {
		ApplicationController.activityStack.remove(this);
		super.onDestroy();
	}

	/***
	 * Binds the shared header views of the current layout. A view the layout lacks stays null.
	 * The left header button goes back by default.
	 */
	public void initUI() {
		txtHeader = findView(R.id.txt_header, TextView.class);
		txtNotificationCount = findView(R.id.txt_notification_count, TextView.class);
		ibtnLeft = findView(R.id.ibtn_left, ImageButton.class);
		ibtnRight = findView(R.id.ibtn_right, ImageButton.class);
		ibtnRefresh = findView(R.id.ibtn_refresh, ImageButton.class);
		ibtnShare = findView(R.id.ibtn_share, ImageButton.class);
		btnRate = findView(R.id.btn_rate, Button.class);
		if (ibtnLeft != null) {
			ibtnLeft.setOnClickListener(new BackOnClickListener());
		}
	}

	/***
	 * Returns the view with this id when it has the expected type, otherwise null.
	 */
	private <T extends View> T findView(int id, Class<T> type) {
		View view = findViewById(id);
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		return null;
	}

	private class BackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/***
	 * Colours the status bar like the header.
	 */
	public void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.header_bg));
		}
	}

	/***
	 * Applies the header font to the header title.
	 */
	public void setHeaderTypeface() {
		if (txtHeader != null) {
			txtHeader.setTypeface(typefaceRegularRound);
		}
	}

	/***
	 * Loads a font from the assets, once per name.
	 */
	public Typeface createTypeFace(String assetFontName) {
		synchronized (typefaceCache) {
			Typeface typeface = typefaceCache.get(assetFontName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getAssets(), assetFontName);
				typefaceCache.put(assetFontName, typeface);
			}
			return typeface;
		}
	}

	/***
	 * Starts the target activity and keeps the current one.
	 */
	public void goToActivity(Activity from, Class<?> target, Bundle extras) {
		Intent intent = new Intent(from, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivity(intent);
	}

	/***
	 * Starts the target activity and finishes the current one.
	 */
	public void switchToActivity(Activity from, Class<?> target, Bundle extras) {
		goToActivity(from, target, extras);
		from.finish();
	}

	/***
	 * Finishes every activity on the application's activity stack and empties it.
	 */
	public void clearActivityStack() {
		ArrayList<Activity> activities = new ArrayList<Activity>(ApplicationController.activityStack);
		ApplicationController.activityStack.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/***
	 * Hides the soft keyboard of the window holding the given view.
	 */
	public void hideKeyboard(View anyViewInWindow) {
		if (anyViewInWindow == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(anyViewInWindow.getWindowToken(), 0);
	}
}
