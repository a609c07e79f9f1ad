package com.tm.wifi;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The connected Wi-Fi network as last read from the Wi-Fi manager.
 */
public final class WifiMonitor {
	private final WifiManager wifiManager;
	private WifiInfo info;

	public WifiMonitor(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
		update();
	}

	/**
	 * Null without a Wi-Fi manager or without a connected network at the last update.
	 */
	public final WifiInfo getConnectionInfo() {
		return info;
	}

	/**
	 * Reads the connected network, and with it its signal strength, again.
	 */
	public final void update() {
		WifiInfo current = wifiManager != null ? wifiManager.getConnectionInfo() : null;
		info = (current == null || current.getNetworkId() == -1) ? null : current;
	}
}
