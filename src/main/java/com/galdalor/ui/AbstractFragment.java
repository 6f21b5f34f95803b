package com.galdalor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.app.SlidingFragmentActivity;
import com.galdalor.networking.ResponseParser;
import com.galdalor.utils.AppPreferenceManager;

/**
 * Base of the app's fragments: preferences, response parser and the shared header views of the
 * fragment's own layout.
 */
public abstract class AbstractFragment extends Fragment {

	protected AppPreferenceManager appPreferenceManager;
	protected ResponseParser responseParser;
	protected TextView txtHeader;
	protected ImageButton ibtnRight;
	protected ImageButton ibtnRefresh;

	/***
	 * Creates the preference manager and the response parser for the host activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferenceManager = new AppPreferenceManager(getActivity());
		responseParser = new ResponseParser(getActivity());
	}

	/***
	 * Binds the header views of the fragment's layout. A view the layout lacks stays null.
	 */
	public void initUI(View fragmentRoot) {
		txtHeader = findView(fragmentRoot, R.id.txt_header, TextView.class);
		ibtnRight = findView(fragmentRoot, R.id.ibtn_right, ImageButton.class);
		ibtnRefresh = findView(fragmentRoot, R.id.ibtn_refresh, ImageButton.class);
	}

	/***
	 * Shows the header's left button as the button that opens and closes the side menu.
	 */
	public void showMenuButton(View fragmentRoot) {
		View ibtnMenu = fragmentRoot.findViewById(R.id.ibtn_left);
		ibtnMenu.setVisibility(View.VISIBLE);
		ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
	}

	private class MenuButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((SlidingFragmentActivity) getActivity()).toggle();
		}
	}

	/***
	 * Returns the view with this id when it has the expected type, otherwise null.
	 */
	private <T extends View> T findView(View root, int id, Class<T> type) {
		View view = root.findViewById(id);
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		return null;
	}

	/***
	 * Hides the soft keyboard of the window holding the given view.
	 */
	public void hideKeyboard(View anyViewInWindow) {
		if (anyViewInWindow == null || getActivity() == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(anyViewInWindow.getWindowToken(), 0);
	}
}
