// Stand-in for Google Maps' LatLngBounds (no registry serves Google Maps): the south-west and north-east corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng arg_southwest, LatLng arg_northeast) {
		southwest = arg_southwest;
		northeast = arg_northeast;
	}

	public static final class Builder {
		private double sud = Double.POSITIVE_INFINITY, nord = Double.NEGATIVE_INFINITY;
		private double ouest = Double.POSITIVE_INFINITY, est = Double.NEGATIVE_INFINITY;

		/**
		 * Plain min and max of longitudes: unlike the library's builder, these bounds never cross
		 * the 180° meridian.
		 */
		public Builder include(LatLng point) {
			sud = Math.min(sud, point.latitude);
			nord = Math.max(nord, point.latitude);
			ouest = Math.min(ouest, point.longitude);
			est = Math.max(est, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (sud > nord) throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(sud, ouest), new LatLng(nord, est));
		}
	}
}
