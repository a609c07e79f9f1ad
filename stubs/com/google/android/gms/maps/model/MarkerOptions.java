package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (compile and
 * host stand-in).
 */
public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
