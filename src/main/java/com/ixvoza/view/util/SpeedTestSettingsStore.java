/*
 * Reads and writes speed test settings in the private SharedPreferences file "speedtest_settings".
 * The file is looked up through ErrorReporter's context on every call, so that context must be
 * available first. Setters use apply(), which updates the in-memory values at once and writes to
 * disk in the background. Notification settings are stored as a group together with a flag, so a
 * reader can tell stored values from defaults.
 */
package com.ixvoza.view.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.monitoring.ErrorReporter;
import com.ixvoza.view.speedtest.NotificationSettings;

/**
 * Speed test settings kept in SharedPreferences: the history sort key, whether deleting from the
 * history skips its confirm dialog, and the notification settings from the server config.
 */
public final class SpeedTestSettingsStore {
	private static final String PREFS_NAME = "speedtest_settings";
	private static final String KEY_SORT_MODE = "sort_mode";
	private static final String KEY_DELETE_DIALOG_DISABLED = "delete_dialog_disabled";
	/**
	 * Set to true by setNotificationSettings; while it is false, getNotificationSettings returns
	 * null instead of default values.
	 */
	private static final String KEY_NOTIFICATION_SET = "notif_set";
	private static final String KEY_WIFI_CONFIG = "notif_wifi_config";
	private static final String KEY_MOBILE_CONFIG = "notif_mobile_config";
	private static final String KEY_WIFI_ENABLED = "notif_wifi_enabled";
	private static final String KEY_MOBILE_ENABLED = "notif_mobile_enabled";
	private static final String KEY_DONT_ASK_AGAIN_ENABLED = "notif_dont_ask_again_enabled";

	private SpeedTestSettingsStore() {
	}

	private static SharedPreferences prefs() {
		return ErrorReporter.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 0 date, 1 network, 2 download, 3 upload, 4 ping; 0 until set. */
	public static int getSortMode() {
		return prefs().getInt(KEY_SORT_MODE, 0);
	}

	public static void setSortMode(int sortMode) {
		prefs().edit().putInt(KEY_SORT_MODE, sortMode).apply();
	}

	public static boolean isDeleteDialogDisabled() {
		return prefs().getBoolean(KEY_DELETE_DIALOG_DISABLED, false);
	}

	public static void setDeleteDialogDisabled(boolean disabled) {
		prefs().edit().putBoolean(KEY_DELETE_DIALOG_DISABLED, disabled).apply();
	}

	/** Null until settings were stored. */
	public static NotificationSettings getNotificationSettings() {
		SharedPreferences prefs = prefs();
		if (!prefs.getBoolean(KEY_NOTIFICATION_SET, false)) {
			return null;
		}
		NotificationSettings settings = new NotificationSettings();
		settings.setWifiConfig(prefs.getString(KEY_WIFI_CONFIG, null));
		settings.setMobileConfig(prefs.getString(KEY_MOBILE_CONFIG, null));
		settings.setWifiEnabled(prefs.getBoolean(KEY_WIFI_ENABLED, false));
		settings.setMobileEnabled(prefs.getBoolean(KEY_MOBILE_ENABLED, false));
		// Keys that were never written fall back here: both networks off and don't-ask-again on.
		settings.setDontAskAgainEnabled(prefs.getBoolean(KEY_DONT_ASK_AGAIN_ENABLED, true));
		return settings;
	}

	public static void setNotificationSettings(NotificationSettings settings) {
		// One editor and one apply() write the flag and all five fields together. settings must
		// not be null, because each getter is called on it. A null config string removes its key,
		// and that key then reads back as null.
		prefs().edit().putBoolean(KEY_NOTIFICATION_SET, true)
				.putString(KEY_WIFI_CONFIG, settings.getWifiConfig())
				.putString(KEY_MOBILE_CONFIG, settings.getMobileConfig())
				.putBoolean(KEY_WIFI_ENABLED, settings.isWifiEnabled())
				.putBoolean(KEY_MOBILE_ENABLED, settings.isMobileEnabled())
				.putBoolean(KEY_DONT_ASK_AGAIN_ENABLED, settings.isDontAskAgainEnabled()).apply();
	}
}
