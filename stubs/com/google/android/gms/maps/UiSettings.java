// Stand-in for Google Maps' UiSettings (no registry serves Google Maps): the stand-in map draws no buttons.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean boutonPosition = true;

	public void setMyLocationButtonEnabled(boolean arg) { boutonPosition = arg; }
}
