package com.tm.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.monitoring.ErrorReporter;

import java.util.UUID;

/**
 * Static access to the one preferences file of the library, taken from ErrorReporter's context.
 * Each concern has one key; the limit and start-day keys are written by whoever sets the limits.
 */
public final class CallPreferences {
	static final String	FILE_NAME	= "com.tm.preferences";

	private CallPreferences() {
	}

	public static SharedPreferences getPreferences() {
		return ErrorReporter.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	private static void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	private static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	/**
	 * 1 opted in, 0 opted out; the key is absent until the first choice.
	 */
	public static void setOptInState(int state) {
		putInt("PREF_OPTIN_STATE", state);
	}

	public static int getOptInState() {
		return getPreferences().getInt("PREF_OPTIN_STATE", -1);
	}

	// Voice limits

	/**
	 * Warning level in percent of a voice limit; 0 or less turns the warning off.
	 */
	public static float getLimitWarningPercent() {
		return getPreferences().getFloat("PREF_VOICELIMIT_WARN_PERCENT", 80f);
	}

	public static boolean isLimitWarningArmed() {
		return getPreferences().getBoolean("PREF_VOICELIMIT_WARN_ARMED", true);
	}

	public static void setLimitWarningArmed(boolean armed) {
		putBoolean("PREF_VOICELIMIT_WARN_ARMED", armed);
	}

	public static void setVoiceDayLimitReached(int day) {
		putInt("PREF_VOICELIMIT_DAY_REACHED", day);
	}

	public static void setVoiceDayLimitReachedTime(long time) {
		putLong("PREF_VOICELIMIT_DAY_REACHED_TIME", time);
	}

	// SMS limits

	public static int getSubscriptionId() {
		return getPreferences().getInt("PREF_SUBSCRIPTION_ID", 1);
	}

	public static int getSmsLimitPercent() {
		return getPreferences().getInt("PREF_SMSLIMIT_WARN_PERCENT", 80);
	}

	public static boolean isSmsLimitAlertEnabled() {
		return getPreferences().getBoolean("PREF_SMSLIMIT_WARN_ARMED", true);
	}

	public static void setSmsLimitAlertEnabled(boolean armed) {
		putBoolean("PREF_SMSLIMIT_WARN_ARMED", armed);
	}

	public static void setSmsDayLimitReached(int day) {
		putInt("PREF_SMSLIMIT_DAY_REACHED", day);
	}

	public static void setSmsDayLimitReachedTime(long time) {
		putLong("PREF_SMSLIMIT_DAY_REACHED_TIME", time);
	}

	// Data limits

	public static void setMonthReached(int value) {
		putInt("PREF_TRAFFICLIMIT_MONTH_REACHED", value);
	}

	public static void setDayReached(int value) {
		putInt("PREF_TRAFFICLIMIT_DAY_REACHED", value);
	}

	public static void setWeekReached(int value) {
		putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", value);
	}

	public static void setCustomReached(int value) {
		putInt("PREF_TRAFFICLIMIT_CUSTOM_REACHED", value);
	}

	public static void setMonthReachedTime(long time) {
		putLong("PREF_TRAFFICLIMIT_MONTH_REACHED_TIME", time);
	}

	public static void setDayReachedTime(long time) {
		putLong("PREF_TRAFFICLIMIT_DAY_REACHED_TIME", time);
	}

	public static void setWeekReachedTime(long time) {
		putLong("PREF_TRAFFICLIMIT_WEEK_REACHED_TIME", time);
	}

	public static void setCustomReachedTime(long time) {
		putLong("PREF_TRAFFICLIMIT_CUSTOM_REACHED_TIME", time);
	}

	public static boolean isNotifyEnabled() {
		return getPreferences().getBoolean("PREF_TRAFFICLIMIT_WARN_ARMED", true);
	}

	public static void setNotifyEnabled(boolean armed) {
		putBoolean("PREF_TRAFFICLIMIT_WARN_ARMED", armed);
	}

	public static int getWarnPercent() {
		return getPreferences().getInt("PREF_TRAFFICLIMIT_WARN_PERCENT", 80);
	}

	// Tethering

	/**
	 * Known tethering interface names, '#'-joined; null when none is stored.
	 */
	public static String getTetheringInterfaces() {
		return getPreferences().getString("PREF_TETHERING_INTERFACES", null);
	}

	public static void setTetheringInterfaces(String interfaces) {
		getPreferences().edit().putString("PREF_TETHERING_INTERFACES", interfaces).apply();
	}

	// Speed test and device

	/**
	 * Whether the data notice is shown before a speed test: true until the consent dialog's
	 * decline button turns it off; its OK button turns it on.
	 */
	public static boolean isSddsEnabled() {
		return getPreferences().getBoolean("PREF_SDDS_ENABLED", true);
	}

	public static void setSddsEnabled(boolean enabled) {
		putBoolean("PREF_SDDS_ENABLED", enabled);
	}

	/**
	 * A random id made on first use and kept from then on.
	 */
	public static String getDeviceId() {
		SharedPreferences prefs = getPreferences();
		String id = prefs.getString("PREF_DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("PREF_DEVICE_ID", id).apply();
		}
		return id;
	}
}
