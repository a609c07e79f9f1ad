/*
 * Maps the TelephonyManager network type to a coarse generation class, reading it fresh on every
 * getConnectionType call rather than caching it.
 */
package com.tm.usage;

import android.telephony.TelephonyManager;

/**
 * The class of the current mobile network: 1 for 2G, 2 for 3G, 3 for 4G and later, 0 when unknown.
 */
public final class ConnectionInfo {
	private final TelephonyManager telephonyManager;

	public ConnectionInfo(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}

	public final int getConnectionType() {
		int type;
		try {
			type = telephonyManager.getNetworkType();
		} catch (SecurityException ex) {
			return 0;
		}
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// IWLAN, mobile service carried over Wi-Fi, is counted with LTE and NR as class 3.
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 3;
		// NETWORK_TYPE_UNKNOWN and any type not listed here, such as one added in a later API
		// level, fall through to 0.
		default:
			return 0;
		}
	}
}
