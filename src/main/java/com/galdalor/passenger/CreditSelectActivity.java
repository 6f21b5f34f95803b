package com.galdalor.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galdalor.R;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AppConstants;

/**
 * Lets the passenger pick the amount to add to the wallet, then pays it through
 * CreditPaymentActivity. A paid recharge closes this screen with RESULT_OK for its caller.
 */
public class CreditSelectActivity extends AbstractFragmentActivity {

	/**
	 * The amounts offered, one per radio button, in whole currency units.
	 */
	private static final int[] AMOUNTS = {500, 1000, 2000, 5000};
	private static final int[] RADIO_IDS = {R.id.rb_credit_amount_1, R.id.rb_credit_amount_2, R.id.rb_credit_amount_3, R.id.rb_credit_amount_4};

	private Activity activity;
	private RadioGroup rgAmount;
	private Button btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_select);
		activity = this;
		initUI();
		setHeaderTypeface();
		setStatusBar();
	}

	/***
	 * Binds the views and labels each amount with the currency.
	 */
	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(getString(R.string.credit_select_header));
		txtNotificationCount.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.INVISIBLE);
		rgAmount = (RadioGroup) findViewById(R.id.rg_credit_amount);
		for (int i = 0; i < AMOUNTS.length; i++) {
			((RadioButton) findViewById(RADIO_IDS[i])).setText(getString(R.string.currency_name) + AMOUNTS[i]);
		}
		btnContinue = (Button) findViewById(R.id.btn_credit_continue);
		btnContinue.setOnClickListener(new ContinueOnClickListener());
	}

	/***
	 * Opens the payment of the checked amount; without one it only shows a toast.
	 */
	private class ContinueOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int amount = 0;
			for (int i = 0; i < AMOUNTS.length; i++) {
				if (rgAmount.getCheckedRadioButtonId() == RADIO_IDS[i]) {
					amount = AMOUNTS[i];
				}
			}
			if (amount == 0) {
				Toast.makeText(activity, getString(R.string.credit_select_amount_msg), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(activity, CreditPaymentActivity.class);
			intent.putExtra("Amount", amount);
			startActivityForResult(intent, AppConstants.PAYMENT_PROCESS_RESULT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed payment is handed on to whoever opened this screen.
		if (requestCode == AppConstants.PAYMENT_PROCESS_RESULT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
