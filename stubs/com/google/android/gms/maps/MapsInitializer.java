package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (compile and host
 * stand-in). Nothing needs initialising.
 */
public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
