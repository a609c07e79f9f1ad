package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (compile and
 * host stand-in; no registry here serves the library). Holds only the SUCCESS code.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
