package com.galdalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;

/**
 * Tells the passenger that no driver took the request.
 */
public class NoCarNotificationDialog extends Dialog {

	private final Activity activity;

	public NoCarNotificationDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/***
	 * Builds the content when the dialog is first shown (the caller requests the window
	 * features before that).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_info);
		TextView txtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		txtTitle.setText(activity.getResources().getString(R.string.infra_no_car_title));
		txtTitle.setVisibility(View.VISIBLE);
		TextView txtMessage = (TextView) findViewById(R.id.txt_dialog_message);
		txtMessage.setText(activity.getResources().getString(R.string.infra_no_car_msg));
		Button btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		btnOk.setText(activity.getResources().getString(R.string.ok));
		btnOk.setOnClickListener(new OkOnClickListener());
	}

	private class OkOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
