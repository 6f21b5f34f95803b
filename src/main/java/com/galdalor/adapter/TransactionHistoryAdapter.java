/*
 * Wallet transaction list adapter: each row shows type, amount, date and an optional description.
 * Rows are inflated once and reused through a view holder. The amount is formatted with two
 * decimals after the currency name, and the description line is hidden when it has no text.
 */
package com.galdalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.model.TransactionHistoryModel;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.DateUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * One row per wallet transaction: type, amount, date and description.
 */
public class TransactionHistoryAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<TransactionHistoryModel> rows;

	public TransactionHistoryAdapter(Activity activity, ArrayList<TransactionHistoryModel> rows) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.row_transaction_history, parent, false);
			holder = new ViewHolder();
			holder.txtType = (TextView) convertView.findViewById(R.id.txt_transaction_type);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_transaction_amount);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_transaction_date);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txt_transaction_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TransactionHistoryModel model = rows.get(position);
		// getNumberFormatter returns a new formatter for the default locale with grouping off, so
		// changing its fraction digits here affects no other caller.
		NumberFormat formatter = ApplicationController.getNumberFormatter();
		// Fixing both the minimum and maximum at 2 always gives two decimals: 12.5 becomes
		// "12.50", and 1234.567 becomes "1234.57", with no thousands separator.
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		holder.txtType.setText(model.getType());
		// The currency name is joined directly to the number, with no space added here.
		holder.txtAmount.setText(activity.getResources().getString(R.string.currency_name)
				+ formatter.format(model.getAmount()));
		// The stored date is formatted with the app-wide AppConstants.DATE_FORMAT pattern.
		holder.txtDate.setText(DateUtils.getInstance().getDateFromLong(model.getDate(), AppConstants.DATE_FORMAT));
		String description = model.getDescription();
		// A null or empty description hides the line, so a row with nothing to show takes no
		// space.
		if (description == null || description.length() == 0) {
			holder.txtDescription.setVisibility(View.GONE);
		} else {
			holder.txtDescription.setText(description);
			// Visibility is reset because a recycled row may have hidden this line for an earlier
			// transaction.
			holder.txtDescription.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView txtType;
		TextView txtAmount;
		TextView txtDate;
		TextView txtDescription;
	}
}
