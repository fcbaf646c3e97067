// Stand-in for Google Maps' BitmapDescriptor (no registry serves Google Maps): a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int ressource;

	BitmapDescriptor(int arg_ressource) { ressource = arg_ressource; }
}
