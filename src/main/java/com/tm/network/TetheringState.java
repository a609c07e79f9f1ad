package com.tm.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device's active connection, the one tethered clients share, is a mobile one.
 */
public final class TetheringState {
	private final ConnectivityManager connectivityManager;

	public TetheringState(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	public final boolean isMobile() {
		NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
