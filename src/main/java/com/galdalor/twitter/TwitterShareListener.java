package com.galdalor.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galdalor.R;

/**
 * Share click handler that hands the text to the Twitter app, or opens its store page when the
 * app is not installed.
 */
public class TwitterShareListener implements View.OnClickListener {

	private static final String TWITTER_PACKAGE = "com.twitter.android";

	private final Activity activity;
	private final String shareText;
	private final Activity host;

	public TwitterShareListener(Activity activity, String shareText, Activity host) {
		this.activity = activity;
		this.shareText = shareText;
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		String text = shareText;
		if (text == null || text.length() == 0) {
			text = activity.getResources().getString(R.string.infra_share_default_text);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setPackage(TWITTER_PACKAGE);
		if (shareIntent.resolveActivity(host.getPackageManager()) != null) {
			host.startActivity(shareIntent);
		} else {
			host.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + TWITTER_PACKAGE)));
		}
	}
}
