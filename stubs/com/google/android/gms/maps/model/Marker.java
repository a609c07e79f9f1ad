package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (compile and host
 * stand-in): a marker at one position.
 */
public final class Marker {

	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
