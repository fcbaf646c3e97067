// Stand-in for Google Maps' CameraUpdate (no registry serves Google Maps): the bounds the camera is to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike Google Maps' opaque CameraUpdate, this one exposes its bounds and padding.
 */
public final class CameraUpdate {
	public final LatLngBounds limites;
	public final int marge;

	CameraUpdate(LatLngBounds arg_limites, int arg_marge) {
		limites = arg_limites;
		marge = arg_marge;
	}
}
