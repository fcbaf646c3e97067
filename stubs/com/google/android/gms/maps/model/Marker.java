// Stand-in for Google Maps' Marker (no registry serves Google Maps): its icon and info window are views on the map.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
	private final ViewGroup vue;
	public final ImageView icone;
	public final LatLng position;
	public View bulle;

	public Marker(ViewGroup arg_vue, ImageView arg_icone, LatLng arg_position) {
		vue = arg_vue;
		icone = arg_icone;
		position = arg_position;
	}

	public void hideInfoWindow() {
		vue.removeView(bulle);
		bulle = null;
	}

	public void remove() {
		hideInfoWindow();
		vue.removeView(icone);
	}
}
