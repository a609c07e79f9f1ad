/*
 * Holder for speed test notification options per network type, built by
 * SpeedTestUtils.buildNotificationSettings and read when choosing the speedo hint and whether
 * notifications are suppressed. Both networks start disabled, "don't ask again" starts enabled,
 * and both configs stay null until set.
 */
package com.ixvoza.view.speedtest;

public final class NotificationSettings {

	/**
	 * JSON object text whose keys are language codes plus "default" naming a fallback language;
	 * getLocalizedText picks the text from it.
	 */
	private String wifiConfig; // String (JSON)
	private String mobileConfig; // String (JSON)
	private boolean mobileEnabled = false;
	private boolean wifiEnabled = false;
	private boolean dontAskAgainEnabled = true;

	public final void setWifiConfig(String wifiConfig) {
		this.wifiConfig = wifiConfig;
	}

	public final void setDontAskAgainEnabled(boolean dontAskAgainEnabled) {
		this.dontAskAgainEnabled = dontAskAgainEnabled;
	}

	public final boolean isDontAskAgainEnabled() {
		return dontAskAgainEnabled;
	}

	public final void setMobileConfig(String mobileConfig) {
		this.mobileConfig = mobileConfig;
	}

	public final void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}

	public final boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public final void setMobileEnabled(boolean mobileEnabled) {
		this.mobileEnabled = mobileEnabled;
	}

	public final boolean isMobileEnabled() {
		return mobileEnabled;
	}

	public final String getWifiConfig() {
		return wifiConfig;
	}

	public final String getMobileConfig() {
		return mobileConfig;
	}

}
