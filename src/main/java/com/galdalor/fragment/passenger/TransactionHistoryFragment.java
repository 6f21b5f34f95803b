/*
 * Lists the user's transaction history page by page and reloads it from the first page whenever a
 * payment update broadcast arrives. transactionHistoryApi sends the current start offset. The
 * reply handler appends the rows to transactionHistoryModels, rebuilds the adapter and sets
 * loadMore. The scroll listener asks for the next page only when loadMore is set and the last page
 * was full. start, loadMore, listPosition and the row list are shared by the scroll listener, the
 * receiver and the reply handler. The receiver is registered when the view is created and
 * unregistered in onDestroy.
 */
package com.galdalor.fragment.passenger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.adapter.TransactionHistoryAdapter;
import com.galdalor.app.SlidingFragmentActivity;
import com.galdalor.model.TransactionHistoryModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.Logger;

import java.util.ArrayList;

public class TransactionHistoryFragment extends AbstractFragment {
    private View view, fragmentView;
    private ImageButton ibtnMenu;
    private ListView lvTransactionHistory;
    private TextView txtMessage;
    private PaymenUpdateReceiver paymentUpdateReciver;
    private IntentFilter paymentUpdateFilter;
    /**
     * Offset sent with each request. Before a further page is requested it becomes the number of
     * rows already loaded, and a payment update resets it to 0.
     */
    private int start = 0;
    /**
     * True only after a successful reply, and cleared as soon as a next-page request goes out, so
     * repeated scroll callbacks do not request the same page twice.
     */
    private boolean loadMore = false;
    /**
     * Row to scroll to after the adapter is rebuilt, so appending a page does not throw the list
     * back to the top.
     */
    private int listPosition = 0;
    private Activity mActivity;
    private TransactionHistoryAdapter transactionHistoryAdapter;
    private ArrayList<TransactionHistoryModel> transactionHistoryModels;
    private SlidingFragmentActivity slidingFragmentActivity;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TransactionHistoryFragment.
     */
    public static TransactionHistoryFragment newInstance(String param1, String param2) {
        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        mActivity = getActivity();
        initView(view);
        initListener();

        // Registered on the application context, so the matching unregister in onDestroy must use
        // that same context.
        registerPaymentUpdateReceiver();

        // The list must exist before the first reply arrives, since the reply handler appends to
        // it.
        transactionHistoryModels = new ArrayList<>();
        transactionHistoryApi();
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        fragmentView = view;
        txtHeader.setText(mActivity.getResources().getString(R.string.menu_transaction));
        ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);
        ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
        ibtnRight.setVisibility(View.GONE);
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        txtMessage.setVisibility(View.GONE);
        lvTransactionHistory = (ListView) view.findViewById(R.id.lv_transaction_history);
        // The host activity must be a SlidingFragmentActivity, because the menu button toggles its
        // sliding menu.
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
    }

    private void initListener() {
        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        lvTransactionHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached and the last page was full
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                    if (transactionHistoryModels != null) {
                        // A page counts as full when it added at least 10 rows since start. From
                        // start 0, a reply of 10 rows gives 10 - 0 = 10 > 9, so the next request
                        // uses start 10; if that returns 4 rows, 14 - 10 = 4 and paging stops.
                        if (loadMore && (transactionHistoryModels.size() - start) > 9) {
                            // Remembers the row just past the first visible one; setAdapter
                            // restores it with setSelection once the new page is bound.
                            listPosition = firstVisibleItem + 1;
                            start = transactionHistoryModels.size();
                            transactionHistoryApi();
                            loadMore = false;
                        }
                    }
                }
            }
        });
    }

    private void transactionHistoryApi() {
        TransactionHistoryResult transactionHistoryResult = new TransactionHistoryResult();
        ApiCallAsyncTask transactionHistoryApiTask = AsyncTaskForRequest.transactionHistoryApiTask(mActivity, transactionHistoryResult, start);
        transactionHistoryApiTask.execute(transactionHistoryApiTask);
    }

    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When the low-credit flag is set, the menu button clears both low-credit flags and
            // selects menu row 0 in the passenger activity instead of opening the sliding menu.
            if (appPreferenceManager.getLowCreditStatus()) {
                appPreferenceManager.setLowCreditStatus(false);
                appPreferenceManager.setIsLowCreditUpdate(false);
                if (mActivity instanceof PassengerMenuActivity) {
                    ((PassengerMenuActivity) mActivity).onMenuSelected(0);
                }
            } else {
                slidingFragmentActivity.toggle();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    private void setAdapter() {
        transactionHistoryAdapter = new TransactionHistoryAdapter(mActivity, transactionHistoryModels);
        lvTransactionHistory.setAdapter(transactionHistoryAdapter);
        lvTransactionHistory.setSelection(listPosition);
    }


    private void unregisterBroadcastReceiver() {
        // Uses the same application context the receiver was registered on.
        getActivity().getApplicationContext().unregisterReceiver(paymentUpdateReciver);
    }

    private void registerPaymentUpdateReceiver() {
        paymentUpdateReciver = new PaymenUpdateReceiver();
        paymentUpdateFilter = new IntentFilter(AppConstants.PAYMENT_UPDATE);
        getActivity().getApplicationContext().registerReceiver(paymentUpdateReciver, paymentUpdateFilter);
        Logger.debug("");
    }

    private class PaymenUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads from the first page into a new list, so the new payment shows at the top and
            // no row is repeated; the rows shown stay until the reply arrives.
            start = 0;
            // With listPosition at 0, the rebuilt list opens at its top.
            listPosition = 0;
            transactionHistoryModels = new ArrayList<>();
            transactionHistoryApi();

        }
    }

    private class TransactionHistoryResult implements ApiCallAsyncTaskDelegate {

        @SuppressWarnings("unchecked")
        @Override
        public void apiCallResult(String result) {

            // The dialog listener is set only for this parse and cleared right after it, and error
            // dialogs are switched off for this screen.
            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            txtMessage.setText(mActivity.getResources().getString(R.string.data_unavailable));
            responseParser.setToShowErrorDailog(false);

            // The parser gets the message view only while no rows have been loaded; once rows are
            // on screen it gets null.
            responseParser
                    .setTxtErrorMsg(transactionHistoryModels == null
                            || transactionHistoryModels.size() <= 0 ? txtMessage
                            : null);
            ArrayList<TransactionHistoryModel> transactionHistoryResponse = responseParser.getTransactionHistoryResponse(result);

            responseParser.setAlertDialogListener(null);
            // A null response leaves loadMore false, so paging stops until a later successful
            // reply; the rows already shown stay as they are.
            if (transactionHistoryResponse == null) {
                loadMore = false;
                txtMessage.setVisibility(View.GONE);
            } else {
                // Rows are appended rather than replaced, so each page extends the list from the
                // offset it was requested at.
                transactionHistoryModels.addAll(transactionHistoryResponse);
                // An empty first reply shows the data_unavailable text set above.
                if (transactionHistoryModels == null || transactionHistoryModels.isEmpty()) {
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                }
                // Each reply builds a new adapter over the whole list and moves to listPosition,
                // keeping the reader near where paging began.
                setAdapter();
                Logger.debug("moov money result" + result);
                // Turns paging back on; the scroll listener still needs a full page before it asks
                // again.
                loadMore = true;
            }

        }
    }

    /**
     * Gives the parser a dialog listener whose OK action does nothing.
     */
    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {

        }

    }

}
