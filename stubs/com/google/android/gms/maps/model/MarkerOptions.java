// Stand-in for Google Maps' MarkerOptions (no registry serves Google Maps).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private BitmapDescriptor icone;
	private LatLng position;

	public MarkerOptions icon(BitmapDescriptor arg) { icone = arg; return this; }
	public MarkerOptions position(LatLng arg) { position = arg; return this; }
	public BitmapDescriptor getIcon() { return icone; }
	public LatLng getPosition() { return position; }
}
