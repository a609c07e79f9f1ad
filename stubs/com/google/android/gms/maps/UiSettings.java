package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (compile and host
 * stand-in): keeps the my-location button flag.
 */
public final class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
