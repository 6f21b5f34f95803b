package com.galdalor.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.galdalor.R;

/**
 * Spinner adapter of the country dialling codes; each item is the code text itself.
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

	public CountryCodeAdapter(Activity activity, String[] items) {
		super(activity, R.layout.row_country_code, items);
		setDropDownViewResource(R.layout.row_spinner_dropdown);
	}
}
