package com.galdalor.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.galdalor.R;

/**
 * Spinner adapter of plain String items (country codes, card months and years) with the
 * alternate, centred row.
 */
public class CountryCodeAdapterAlternate extends ArrayAdapter<String> {

	public CountryCodeAdapterAlternate(Activity activity, String[] items) {
		super(activity, R.layout.row_country_code_alternate, items);
		setDropDownViewResource(R.layout.row_spinner_dropdown);
	}
}
