/*
 * Dialog that shows a trip map snapshot and shares it. Share stores the bitmap in the media store
 * and opens a chooser for ACTION_SEND carrying the image and a text line. If there is no snapshot,
 * or storing it fails, only the text is sent. The chooser starts for a result on the host
 * activity, so the host must forward its onActivityResult to afterActivityResult, which closes the
 * dialog when the share ends.
 */
package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.galdalor.R;
import com.galdalor.utils.Logger;

/**
 * Shows the trip map snapshot and shares it (with a line of text) through the apps that accept
 * ACTION_SEND.
 */
public class ShareFromInvoiceDialog extends Dialog {

	/**
	 * The request code lets afterActivityResult recognise the chooser's result among the host's
	 * other results.
	 */
	public static final int SHARE_REQUEST_CODE = 7301;

	private final Activity activity;
	private final Bitmap mapSnapshot;

	public ShareFromInvoiceDialog(Activity activity, Bitmap mapSnapshot) {
		super(activity);
		this.activity = activity;
		this.mapSnapshot = mapSnapshot;
	}

	/***
	 * Builds the content when the dialog is first shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_from_invoice);
		ImageView imgSnapshot = (ImageView) findViewById(R.id.img_share_snapshot);
		// A null snapshot hides the image view; sharing then sends text only.
		if (mapSnapshot != null) {
			imgSnapshot.setImageBitmap(mapSnapshot);
		} else {
			imgSnapshot.setVisibility(View.GONE);
		}
		Button btnShare = (Button) findViewById(R.id.btn_share_invoice);
		btnShare.setOnClickListener(new ShareOnClickListener());
		Button btnCancel = (Button) findViewById(R.id.btn_share_cancel);
		btnCancel.setOnClickListener(new CancelOnClickListener());
	}

	/***
	 * Called by the host's onActivityResult: the end of the share closes this dialog.
	 */
	public void afterActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code with this request closes the dialog, including a cancelled share. Other
		// request codes, or a dialog that is no longer showing, are ignored.
		if (requestCode == SHARE_REQUEST_CODE && isShowing()) {
			dismiss();
		}
	}

	/***
	 * Opens the share chooser with the snapshot (stored in the media store) and the share text.
	 */
	private void share() {
		String text = activity.getResources().getString(R.string.infra_share_trip_text);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		Uri imageUri = null;
		if (mapSnapshot != null) {
			try {
				// insertImage writes the bitmap to the media store and returns its content URL as
				// a string, or null when it cannot store it.
				String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), mapSnapshot,
						activity.getResources().getString(R.string.infra_share_trip_title), text);
				if (url != null) {
					imageUri = Uri.parse(url);
				}
			} catch (RuntimeException e) {
				Logger.debug("Snapshot not stored: " + e.getMessage());
			}
		}
		if (imageUri != null) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		} else {
			shareIntent.setType("text/plain");
		}
		// The chooser is started from the activity, not the dialog, so its result goes to the
		// host's onActivityResult.
		activity.startActivityForResult(Intent.createChooser(shareIntent,
				activity.getResources().getString(R.string.infra_share_via)), SHARE_REQUEST_CODE);
	}

	private class ShareOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			share();
		}
	}

	private class CancelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel only closes the dialog; nothing is stored or shared.
			dismiss();
		}
	}
}
