package com.galdalor.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.galdalor.R;

/**
 * Shares a text through the Facebook app.
 */
public class FacebookShareDelegate {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	private final Activity activity;

	public FacebookShareDelegate(Activity activity) {
		this.activity = activity;
	}

	/***
	 * Hands the share text of the source intent (EXTRA_TEXT, or the app's default share text)
	 * to the Facebook app.
	 */
	public void onMessengerButtonClicked(Intent sourceIntent) {
		String shareText = null;
		if (sourceIntent != null) {
			shareText = sourceIntent.getStringExtra(Intent.EXTRA_TEXT);
		}
		if (shareText == null || shareText.length() == 0) {
			shareText = activity.getResources().getString(R.string.infra_share_default_text);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.setPackage(FACEBOOK_PACKAGE);
		try {
			activity.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong),
					Toast.LENGTH_SHORT).show();
		}
	}
}
