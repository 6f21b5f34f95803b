/*
 * Shows the passenger's credit balance and starts the recharge flow. On creation the balance
 * cached in appPreferenceManager appears at once. A balance request then replaces it with the
 * server's value and writes that value back to the cache. The recharge button hands off to
 * CreditSelectActivity through the host activity.
 */
package com.galdalor.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.model.CreditModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.CreditSelectActivity;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AppConstants;
import com.google.gson.Gson;

/**
 * The passenger's wallet: the current balance and the way to recharge it.
 */
public class CreditFragment extends AbstractFragment {

	private View view;
	private Activity activity;
	private TextView txtBalance;
	private Button btnRecharge;

	public CreditFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_credit, container, false);
		activity = getActivity();
		initView(view);
		// The stored balance shows until the server answers.
		setBalance(appPreferenceManager.getCreditBalance());
		creditApiCall();
		return view;
	}

	/***
	 * Binds the header, the balance and the recharge button.
	 */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.galdalor_credits));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		txtBalance = (TextView) view.findViewById(R.id.txt_credit_balance);
		btnRecharge = (Button) view.findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(new RechargeOnClickListener());
	}

	private void setBalance(String balance) {
		// A null or empty balance shows as the currency name followed by 0, so the label never
		// holds the currency name alone.
		txtBalance.setText(activity.getResources().getString(R.string.currency_name) + (balance == null || balance.length() == 0 ? "0" : balance));
	}

	private void creditApiCall() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditBalanceApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/***
	 * Starts the recharge from the menu activity, which opens the transactions on RESULT_OK.
	 */
	private class RechargeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CreditSelectActivity.class);
			// Started from the activity, not the fragment, so the PAYMENT_PROCESS_RESULT reply
			// arrives in the activity's onActivityResult.
			activity.startActivityForResult(intent, AppConstants.PAYMENT_PROCESS_RESULT);
		}
	}

	/***
	 * Stores and shows the balance, rounded up as on the menu.
	 */
	private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (!isAdded()) {
				return;
			}
			// Parsed with Gson directly instead of the response parser. A null model leaves both
			// the cached balance and the label as they were.
			CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
			if (creditModel != null) {
				// The raw reply is cached whole before rounding, so the stored details keep the
				// unrounded credit.
				appPreferenceManager.setCreditDetailsData(result);
				// Rounded up to a whole number: 12.1 becomes 13 and 12.0 stays 12. The same string
				// then goes to both the cache and the label.
				int credit = (int) Math.ceil(creditModel.getCredit());
				appPreferenceManager.setCreditBalance("" + credit);
				setBalance("" + credit);
			}
		}
	}
}
