// Stand-in for Google Maps' SupportMapFragment (no registry serves Google Maps): its view is the map, a plain layout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap carte;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public GoogleMap getMap() {
		if (carte == null) carte = new GoogleMap(getActivity(), (ViewGroup) getView());
		return carte;
	}
}
