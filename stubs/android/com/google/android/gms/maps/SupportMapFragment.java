package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for the maps SupportMapFragment: its view is the stand-in map's view. */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare FrameLayout; unlike Google Maps, it draws no map tiles.
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
