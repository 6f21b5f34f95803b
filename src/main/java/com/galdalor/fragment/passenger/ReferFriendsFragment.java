/*
 * Shows the user's referral code and the rewards for sender and friend, and lets the user share a
 * signup link that carries that code. The view first loads credit details cached in preferences.
 * It then starts a credit balance request; the reply replaces the model, rewrites the cache and
 * the stored balance, and fills the texts. The share button reads whichever model is current when
 * it is clicked.
 */
package com.galdalor.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.model.CreditModel;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragment;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ReferFriendsFragment extends AbstractFragment {
    private View view;
    private Button btnReferNow;
    private TextView txtReferCode, txtReferString;
    private CreditModel creditModel;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_referral, null);
        activity = getActivity();
        initView(view);

        // Cached details are parsed first so the share button can work before the refresh returns.
        // With nothing cached, Gson yields null and a click does nothing until the refresh arrives.
        String data = appPreferenceManager.getCreditDetailsData();

        Gson gson = new Gson();

        creditModel = gson.fromJson(data, CreditModel.class);

        creditApiCall();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_refer_friends));
        btnReferNow = (Button) view.findViewById(R.id.btn_refer_now);
        txtReferString = (TextView) view.findViewById(R.id.txt_refer_string);
        txtReferCode = (TextView) view.findViewById(R.id.txt_refer_code);
        // The page fetches fresh details each time its view is created, so the shared header's
        // refresh button is hidden.
        ibtnRefresh.setVisibility(View.GONE);
        btnReferNow.setOnClickListener(new onReferNowClick());
    }

    private void creditApiCall() {
        // The request runs in the background and passes its raw JSON reply to
        // CreditBalanceApiResult.
        ApiCallAsyncTask creditApiTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditBalanceApiResult());
        creditApiTask.execute(creditApiTask);
    }


    private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            Gson gson = new Gson();

            CreditModel creditModel = gson.fromJson(result, CreditModel.class);

            if (creditModel != null) {
                // The fresh model replaces the one parsed from preferences, so the share button
                // works even when nothing was cached.
                ReferFriendsFragment.this.creditModel = creditModel;
                appPreferenceManager.setCreditDetailsData(result);
                // The stored balance is the credit rounded to a whole number, e.g. 12.75 becomes
                // "13"; the full JSON reply is cached separately through setCreditDetailsData.
                int credit = (int) Math.round(creditModel.getCredit());
                appPreferenceManager.setCreditBalance("" + credit);
                // Fills the refer_string template by replacing the placeholders myAmount and
                // friendAmount with the currency name plus each formatted amount.
                txtReferString.setText(activity.getResources().getString(R.string.refer_string).replace("myAmount", activity.getResources().getString(R.string.currency_name) + formatFigureToTwoPlaces(creditModel.getSenderBenefit())).replace("friendAmount", activity.getResources().getString(R.string.currency_name) + formatFigureToTwoPlaces(creditModel.getReceiverBenefit())));
                txtReferCode.setText(creditModel.getReferralCode());
            }
        }
    }

    private class onReferNowClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (creditModel != null) {

                // The link is the server base plus the project name plus the signup page, with the
                // referral code as the referralCode query value.
                String urlToShare = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + "/signup.do?referralCode=" + creditModel.getReferralCode();

                // ACTION_SEND with type text/plain hands the link to any app that accepts shared
                // plain text.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                activity.startActivity(intent);
            }

        }
    }

    /**
     * The "#0" pattern keeps no decimal places, so the result is a whole number: 12.75 gives "13"
     * and 7 gives "7". US symbols keep the digits ASCII whatever the device locale.
     */
    public String formatFigureToTwoPlaces(double fare) {
        DecimalFormat myFormatter;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        myFormatter = new DecimalFormat("#0", (otherSymbols));
        String formattedString = myFormatter.format(fare);
        return formattedString;
    }
}
