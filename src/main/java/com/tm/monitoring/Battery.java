package com.tm.monitoring;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.tm.network.TetheringState;
import com.tm.quota.DateFormatter;
import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;
import com.tm.settings.prefs.CallPreferences;
import com.tm.wifi.WifiMonitor;

/**
 * State of the running monitor: the limit counters, the connectivity handles and the coverage
 * minutes. It exists only while monitoring runs (ErrorReporter.getBattery()).
 */
public final class Battery {
	/**
	 * Counter type of the coverage minutes: subtype 0 counts monitored minutes, subtype 1 the
	 * minutes without a connected network.
	 */
	static final int				TYPE_COVERAGE	= 20;

	final CallCounter				callCounter;
	final SmsLimitTracker			smsLimits;

	private final ConnectivityManager	connectivityManager;
	private final TetheringState		tetheringState;
	private final WifiMonitor			wifiMonitor;
	private final SmsCounter			monitored		= new SmsCounter(TYPE_COVERAGE, 0);
	private final SmsCounter			uncovered		= new SmsCounter(TYPE_COVERAGE, 1);

	/**
	 * Created by ErrorReporter after the monitoring service, which SmsLimitTracker checks for.
	 */
	Battery() {
		Context context = ErrorReporter.getContext();
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		tetheringState = new TetheringState(connectivityManager);
		wifiMonitor = new WifiMonitor((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		callCounter = new CallCounter();
		smsLimits = new SmsLimitTracker();
		monitored.timestamp = -1;
	}

	/**
	 * Null while monitoring is off.
	 */
	public static WifiMonitor getWifiMonitor() {
		Battery battery = ErrorReporter.getBattery();
		return battery != null ? battery.wifiMonitor : null;
	}

	/**
	 * Null while monitoring is off.
	 */
	public static Object getTetheringState() {
		Battery battery = ErrorReporter.getBattery();
		return battery != null ? battery.tetheringState : null;
	}

	/**
	 * Null while monitoring is off.
	 */
	public static ConnectivityManager getConnectivityManager() {
		Battery battery = ErrorReporter.getBattery();
		return battery != null ? battery.connectivityManager : null;
	}

	/**
	 * Monitored minutes since the given time (whole days: counters are kept per day).
	 */
	public static int getTotal(long since) {
		return ErrorReporter.getCounterStore().count(since, System.currentTimeMillis() + 1,
				new int[] { TYPE_COVERAGE }, 0);
	}

	/**
	 * Monitored minutes without a connected network since the given time.
	 */
	public static int getRemaining(long since) {
		return ErrorReporter.getCounterStore().count(since, System.currentTimeMillis() + 1,
				new int[] { TYPE_COVERAGE }, 1);
	}

	/**
	 * Counts one monitored minute, and one uncovered minute without a connected network. The
	 * counters are per day and continue a day already stored.
	 */
	final void sampleCoverage() {
		CounterStore store = ErrorReporter.getCounterStore();
		long day = StringUtil.startOfDay(System.currentTimeMillis());
		if (monitored.timestamp != day) {
			long next = PeriodUtil.addDays(day, 1);
			monitored.timestamp = day;
			uncovered.timestamp = day;
			monitored.count = store.count(day, next, new int[] { TYPE_COVERAGE }, 0);
			uncovered.count = store.count(day, next, new int[] { TYPE_COVERAGE }, 1);
		}
		monitored.count++;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			uncovered.count++;
		}
		store.record(monitored);
		store.record(uncovered);
	}

	/**
	 * Writes a reached mark and, under the same key with "_TIME", when it was reached.
	 */
	private static void saveReached(String key, int reached, long time) {
		CallPreferences.getPreferences().edit().putInt(key, reached).putLong(key + "_TIME", time).apply();
	}

	final void saveMonthLimitState() {
		saveReached("PREF_VOICELIMIT_MONTH_REACHED", callCounter.getMonthReached(), callCounter.getMonthReachedTime());
	}

	final void saveWeekLimitState() {
		saveReached("PREF_VOICELIMIT_WEEK_REACHED", callCounter.getWeekReached(), callCounter.getWeekReachedTime());
	}

	final void saveCustomLimitState() {
		saveReached("PREF_VOICELIMIT_CUSTOM_REACHED", callCounter.getCustomReached(), callCounter.getCustomReachedTime());
	}

	final void notifyMonthLimit() {
		saveReached("PREF_SMSLIMIT_MONTH_REACHED", smsLimits.getMonthLimitReached(), smsLimits.getMonthLimitReachedTime());
	}

	final void notifyWeekLimit() {
		saveReached("PREF_SMSLIMIT_WEEK_REACHED", smsLimits.getWeekLimitReached(), smsLimits.getWeekLimitReachedTime());
	}

	final void notifyCustomLimit() {
		saveReached("PREF_SMSLIMIT_CUSTOM_REACHED", smsLimits.getCustomLimitReached(), smsLimits.getCustomLimitReachedTime());
	}

	/**
	 * Null when unknown or not permitted.
	 */
	final ServiceState getServiceState() {
		TelephonyManager telephonyManager = ErrorReporter.getTelephonyManager();
		try {
			return telephonyManager != null ? telephonyManager.getServiceState() : null;
		} catch (SecurityException ex) {
			return null;
		}
	}

	/**
	 * The active network, e.g. "MOBILE connected", or "none".
	 */
	final CharSequence getStatusText() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		return info.getTypeName() + (info.isConnected() ? " connected" : " disconnected");
	}

	/**
	 * The report header: dev{manufacturer#model#sdk}app{id}t{time}.
	 */
	final void appendReport(StringBuilder sb) {
		sb.append("dev{").append(Build.MANUFACTURER).append('#').append(Build.MODEL).append('#')
				.append(Build.VERSION.SDK_INT).append('}');
		sb.append("app{").append(ErrorReporter.getInstance().getSettings().getId()).append('}');
		sb.append("t{").append(DateFormatter.format(System.currentTimeMillis())).append('}');
	}
}
