// Stand-in for Google Play services maps (com.google.android.gms.maps, not served): a support Fragment holding an in-memory GoogleMap over an empty view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	/*** A new map fragment, for adding in code. */
	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/*** The fragment's view: an empty frame (nothing is drawn). */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map.setView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		map.setView(null);
		super.onDestroyView();
	}

	/*** The map of this fragment; available at once and never null. */
	public GoogleMap getMap() {
		return map;
	}
}
