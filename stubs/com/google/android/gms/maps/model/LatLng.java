// Stand-in for Google Maps' LatLng (no registry serves Google Maps).
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Unlike Google Maps, latitude is not clamped and longitude is not wrapped.
	 */
	public LatLng(double arg_latitude, double arg_longitude) {
		latitude = arg_latitude;
		longitude = arg_longitude;
	}
}
