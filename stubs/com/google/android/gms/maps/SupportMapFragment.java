/*
 * Stand-in for Google Maps' SupportMapFragment, which no registry here serves. A plain fragment
 * whose getMap() gives a GoogleMap stand-in; it draws no map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xffd6eaf8);
		return view;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
