package com.tm.monitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.tm.calllog.Quota;
import com.tm.config.Config;
import com.tm.device.BuildFlags;
import com.tm.quota.PeriodUtil;
import com.tm.quota.ReportQueue;
import com.tm.quota.TrafficDatabase;
import com.tm.quota.TrafficLimits;
import com.tm.quota.TrafficStore;
import com.tm.settings.prefs.CallPreferences;
import com.tm.signal.SignalHistory;
import com.tm.signal.SignalMonitor;
import com.tm.speedtest.SpeedTestResult;
import com.tm.tethering.Totals;
import com.tm.tethering.TrafficHistory;
import com.tm.usage.ConnectionInfo;
import com.tm.usage.DailyUsageStore;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central singleton of the monitoring library. It keeps the application context and settings,
 * and, from an opt-in until the opt-out, runs the monitoring: a tick on the main looper every
 * minute updates the traffic history, stores the histories and checks the data, voice and SMS
 * limits and the incident tickets. Nothing of this runs before an opt-in.
 */
public final class ErrorReporter {
	static final String		TAG				= "RO-CoreLib";
	static final long		TICK_MILLIS		= 60000L;
	/** Report types given to ReportQueue; incident tickets use 102. */
	static final int		REPORT_STATUS	= 101;
	static final int		REPORT_LIMIT	= 103;

	/**
	 * Entries for the next report.
	 */
	public static final EventLog	eventLog	= new EventLog();

	private static ErrorReporter	instance;
	private static Context			context;
	private static TrafficDatabase	database;
	private static CounterStore		counterStore;

	private final Settings			settings;
	private Monitor					optInListener;

	// Set while monitoring runs
	private Handler					monitoringService;
	private Battery					battery;
	private UsageStats				usageStats;
	private UsageMonitor			usageMonitor;
	private DailyUsageStore			usageStore;
	private TrafficHistory			trafficHistory;
	private IncidentTracker			incidentTracker;
	private SignalMonitor			signalMonitor;

	private final Runnable			tick			= new Runnable() {
		@Override
		public void run() {
			monitoringService.postDelayed(this, TICK_MILLIS);
			try {
				runTick();
			} catch (Exception ex) {
				report(ex);
			}
		}
	};

	private ErrorReporter(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Creates the instance once per application; later calls with the same application keep it.
	 */
	public static void init(Context ctx, Settings settings) {
		Context application = ctx.getApplicationContext();
		if (instance == null || context != application) {
			context = application;
			database = null;
			counterStore = null;
			instance = new ErrorReporter(settings);
		}
	}

	/**
	 * Null before init.
	 */
	public static ErrorReporter getInstance() {
		return instance;
	}

	/**
	 * The application context, null before init.
	 */
	public static Context getContext() {
		return context;
	}

	final Settings getSettings() {
		return settings;
	}

	/**
	 * System property first, then the settings; null when neither has a non-empty value.
	 */
	public final String getConfigValue(String key) {
		String value = System.getProperty(key);
		if (value != null && value.length() > 0) {
			return value;
		}
		return settings.getValue(key);
	}

	public static Snapshot getSnapshot() {
		return instance != null ? new Snapshot(instance) : null;
	}

	// Opt-in state

	public final void setOptInListener(Monitor listener) {
		optInListener = listener;
	}

	/**
	 * Restores the stored opt-in state: 1 starts monitoring and reports the opt-in, 0 reports the
	 * opt-out; nothing happens while no state is stored.
	 */
	public final void start() {
		int state = CallPreferences.getOptInState();
		if (state == 1) {
			enableMonitoring();
		} else if (state == 0) {
			disableMonitoring();
		}
	}

	/**
	 * True only for a default opt-in with no opt-in state stored yet, so a stored opt-out stays.
	 */
	public final boolean isOptedInByDefault() {
		return "true".equals(getConfigValue(Settings.KEY_DEFAULT_OPT_IN)) && CallPreferences.getOptInState() == -1;
	}

	public final void logOptIn(String status) {
		ReportQueue.enqueue(status, REPORT_STATUS, 1, 4);
	}

	public final void logOptOut(String status) {
		ReportQueue.enqueue(status, REPORT_STATUS, 1, 4);
	}

	/**
	 * Starts monitoring, unless it runs already, then reports the opt-in to the listener.
	 */
	public final void enableMonitoring() {
		if (battery == null) {
			TrafficDatabase db = getDatabase();
			monitoringService = new Handler(Looper.getMainLooper());
			usageStats = new UsageStats();
			createHistories(db);
			incidentTracker = new IncidentTracker(db);
			battery = new Battery();
			if (BuildFlags.isUsageMonitorEnabled()) {
				usageMonitor = new UsageMonitor();
			}
			signalMonitor = new SignalMonitor();
			signalMonitor.start();
			monitoringService.post(tick);
		}
		if (optInListener != null) {
			optInListener.onOptedIn();
		}
	}

	/**
	 * The usage store feeds the traffic history; the stored history's today and yesterday and the
	 * store's own saved older days carry on in the store, so a restart continues their totals.
	 */
	private void createHistories(TrafficDatabase db) {
		usageStore = new DailyUsageStore();
		trafficHistory = new TrafficHistory(usageStore);
		trafficHistory.loadHistory(db);
		long now = System.currentTimeMillis();
		usageStore.addDailyUsage(PeriodUtil.addDays(now, -1), trafficHistory.getYesterdayTraffic());
		usageStore.addDailyUsage(now, trafficHistory.getTodayTraffic());
		long yesterdayStart = PeriodUtil.getYesterdayStart(Config.getClock());
		Cursor cursor = db.query("DailyUsage", null, "sim = ?", new String[] { "0" }, null);
		while (cursor.moveToNext()) {
			// Rows are keyed by day of year; a day after today's lies in the year before.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.YEAR, cursor.getInt(0) > day.get(Calendar.DAY_OF_YEAR) ? -1 : 0);
			day.set(Calendar.DAY_OF_YEAR, cursor.getInt(0));
			Totals totals = new Totals();
			totals.mobileRx = cursor.getLong(1);
			totals.mobileTx = cursor.getLong(2);
			totals.wifiRx = cursor.getLong(3);
			totals.wifiTx = cursor.getLong(4);
			if (day.getTimeInMillis() < yesterdayStart) {
				usageStore.addDailyUsage(day.getTimeInMillis(), totals);
			}
		}
		cursor.close();
		trafficHistory.registerListener();
	}

	/**
	 * Ends the periodic work, then reports the opt-out to the listener.
	 */
	public final void disableMonitoring() {
		if (monitoringService != null) {
			monitoringService.removeCallbacks(tick);
		}
		if (optInListener != null) {
			optInListener.onOptedOut();
		}
	}

	/**
	 * Stores the histories a last time and releases everything monitoring holds.
	 */
	public final void stopMonitoring() {
		if (battery != null) {
			monitoringService.removeCallbacks(tick);
			store(trafficHistory, getDatabase());
			TrafficStatsHelper.closeTrafficChannels();
			trafficHistory.unregisterListener();
			signalMonitor.stop();
			monitoringService = null;
			battery = null;
			usageStats = null;
			usageMonitor = null;
			usageStore = null;
			trafficHistory = null;
			incidentTracker = null;
			signalMonitor = null;
		}
	}

	final void runTick() {
		TrafficDatabase db = getDatabase();
		updateTrafficHistory();
		store(trafficHistory, db);
		usageStore.pruneOldDays(Config.getClock());
		usageStore.flushCache(db, 0);
		store(SignalHistory.getInstance(), db);
		for (int range = 0; range < 4; range++) {
			TrafficLimits.updateTrafficLimits(range, true);
		}
		battery.sampleCoverage();
		battery.callCounter.checkLimits();
		battery.smsLimits.updateSmsCounts();
		if (usageMonitor != null) {
			usageMonitor.update();
		}
		incidentTracker.resolveIncidents(getCellId());
	}

	private static void store(TrafficStore store, TrafficDatabase db) {
		if (store.beforeStore()) {
			store.onStore(db);
			store.afterStore();
		}
	}

	/**
	 * The cell id of the serving GSM/UMTS/LTE cell, -1 when unknown.
	 */
	private static int getCellId() {
		CellLocation location = getCellLocation(getTelephonyManager());
		return location instanceof GsmCellLocation ? ((GsmCellLocation) location).getCid() : -1;
	}

	/**
	 * Adds the traffic since the last reading to today's usage: mobile from the mobile counters,
	 * Wi-Fi as the total minus mobile. The last readings are stored, so a restart neither loses nor
	 * counts again; counters below the last reading (after a reboot) count from 0. Does nothing
	 * while monitoring is off.
	 */
	public final void updateTrafficHistory() {
		if (usageStore == null) {
			return;
		}
		SharedPreferences prefs = CallPreferences.getPreferences();
		long mobileRx = Math.max(0, TrafficStats.getMobileRxBytes());
		long mobileTx = Math.max(0, TrafficStats.getMobileTxBytes());
		long totalRx = Math.max(0, TrafficStats.getTotalRxBytes());
		long totalTx = Math.max(0, TrafficStats.getTotalTxBytes());

		Totals delta = new Totals();
		delta.mobileRx = delta(mobileRx, prefs.getLong("PREF_TRAFFIC_LAST_MOBILE_RX", 0));
		delta.mobileTx = delta(mobileTx, prefs.getLong("PREF_TRAFFIC_LAST_MOBILE_TX", 0));
		delta.wifiRx = Math.max(0, delta(totalRx, prefs.getLong("PREF_TRAFFIC_LAST_TOTAL_RX", 0)) - delta.mobileRx);
		delta.wifiTx = Math.max(0, delta(totalTx, prefs.getLong("PREF_TRAFFIC_LAST_TOTAL_TX", 0)) - delta.mobileTx);
		usageStore.addDailyUsage(System.currentTimeMillis(), delta);
		prefs.edit().putLong("PREF_TRAFFIC_LAST_MOBILE_RX", mobileRx).putLong("PREF_TRAFFIC_LAST_MOBILE_TX", mobileTx)
				.putLong("PREF_TRAFFIC_LAST_TOTAL_RX", totalRx).putLong("PREF_TRAFFIC_LAST_TOTAL_TX", totalTx).apply();

		trafficHistory.refreshDays();
	}

	private static long delta(long current, long last) {
		return current >= last ? current - last : current;
	}

	/**
	 * Clears the collected data: traffic history and usage, signal history, counters and incident
	 * tickets.
	 */
	public final void refresh() {
		TrafficDatabase db = getDatabase();
		SQLiteDatabase sql = db.getWritableDatabase();
		sql.delete("TotalTraffic", null, null);
		sql.delete("DailyUsage", null, null);
		db.deleteSignalStrengthsBefore(Long.MAX_VALUE);
		db.deleteIncidentTickets();
		getCounterStore().clear();
		if (battery != null) {
			trafficHistory.unregisterListener();
			createHistories(db);
			incidentTracker.reset();
			SignalHistory.getInstance().clearPending();
		}
	}

	// Monitoring state

	/**
	 * Non-null only while monitoring runs.
	 */
	public static Battery getBattery() {
		return instance != null ? instance.battery : null;
	}

	/**
	 * The handler that runs the monitoring tick; null while monitoring is off.
	 */
	public static Handler getMonitoringService() {
		return instance != null ? instance.monitoringService : null;
	}

	/**
	 * Non-null while monitoring runs with the usage monitor built in.
	 */
	public static Object getUsageMonitor() {
		return instance != null ? instance.usageMonitor : null;
	}

	/**
	 * Non-null whenever getBattery() is.
	 */
	public static UsageStats getUsageStats() {
		return instance != null ? instance.usageStats : null;
	}

	public final TrafficHistory getTrafficHistory() {
		return trafficHistory;
	}

	public final DailyUsageStore getUsageHistory() {
		return usageStore;
	}

	/**
	 * The month data limit and its period's mobile traffic; null while monitoring is off.
	 */
	public final Quota getQuota() {
		if (battery == null) {
			return null;
		}
		SharedPreferences prefs = CallPreferences.getPreferences();
		long limit = prefs.getBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", false) ? prefs.getLong("PREF_TRAFFICLIMIT_MONTH", 0L) : 0L;
		Totals used = TrafficStatsHelper.getDataUsage(0, true);
		return new Quota(used != null ? used.mobileRx + used.mobileTx : 0L, limit);
	}

	/**
	 * Null without a telephony manager.
	 */
	public final ConnectionInfo getConnectionInfo() {
		TelephonyManager telephonyManager = getTelephonyManager();
		return telephonyManager != null ? new ConnectionInfo(telephonyManager) : null;
	}

	// Storage

	public static TrafficDatabase getDatabase() {
		if (database == null) {
			database = new TrafficDatabase(context);
		}
		return database;
	}

	/**
	 * The one counter store; getCallLog and getUsageStore are the same store.
	 */
	public static CounterStore getCounterStore() {
		if (counterStore == null) {
			counterStore = new CounterStore(getDatabase());
		}
		return counterStore;
	}

	public static CounterStore getCallLog() {
		return getCounterStore();
	}

	public static CounterStore getUsageStore() {
		return getCounterStore();
	}

	// Device

	public static TelephonyManager getTelephonyManager() {
		return context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
	}

	public static String getNetworkOperator(TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getNetworkOperator();
		} catch (SecurityException ex) {
			return null;
		}
	}

	public static CellLocation getCellLocation(TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getCellLocation();
		} catch (SecurityException ex) {
			return null;
		}
	}

	/**
	 * The newest last known location of any provider, or null.
	 */
	public static Location getLastLocation() {
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException ex) {
			// Not permitted: no location
		}
		return last;
	}

	// Reports

	/**
	 * Logs the exception and adds it to the next report.
	 */
	public static void report(Exception ex) {
		Log.e(TAG, "Exception", ex);
		eventLog.log("ex", String.valueOf(ex));
	}

	public static void handleException(Exception ex) {
		report(ex);
	}

	public static void logException(Exception ex) {
		report(ex);
	}

	public static void reportException(Exception ex) {
		report(ex);
	}

	/**
	 * Queues a limit report: the report header and the collected event log.
	 */
	public final void sendReport() {
		StringBuilder sb = new StringBuilder();
		if (battery != null) {
			battery.appendReport(sb);
		}
		sb.append(eventLog.drain());
		ReportQueue.enqueue(sb.toString(), REPORT_LIMIT, 1, 4);
	}

	public final void onLimitReached() {
		sendReport();
	}

	public final void reportTrafficLimit() {
		sendReport();
	}

	// Speed-test results, kept as a JSON array in the preferences

	/**
	 * Fresh copies in insertion order; empty, never null, when none is stored.
	 */
	public final SpeedTestResult[] getSpeedTestResults() {
		JSONArray array = loadSpeedTestResults();
		SpeedTestResult[] results = new SpeedTestResult[array.length()];
		for (int i = 0; i < results.length; i++) {
			JSONObject o = array.optJSONObject(i);
			SpeedTestResult r = new SpeedTestResult();
			r.setTimestamp(o.optLong("timestamp"));
			r.setNetworkType(o.has("networkType") ? o.optString("networkType") : null);
			r.setNetworkDetail(o.has("networkDetail") ? o.optString("networkDetail") : null);
			r.setDownloadRaw(o.optInt("download"));
			r.setUploadRaw(o.optInt("upload"));
			r.setPingRaw(o.optDouble("ping"));
			r.setLatitude(o.optDouble("latitude"));
			r.setLongitude(o.optDouble("longitude"));
			r.setChecked(o.optBoolean("checked"));
			results[i] = r;
		}
		return results;
	}

	public final void addSpeedTestResult(SpeedTestResult result) {
		JSONArray array = loadSpeedTestResults();
		try {
			JSONObject o = new JSONObject();
			o.put("timestamp", result.getTimestamp());
			o.put("networkType", result.getNetworkType());
			o.put("networkDetail", result.getNetworkDetail());
			o.put("download", result.getDownloadSpeed());
			o.put("upload", result.getUploadSpeed());
			o.put("ping", result.getPing());
			o.put("latitude", result.getLatitude());
			o.put("longitude", result.getLongitude());
			o.put("checked", result.isChecked());
			array.put(o);
		} catch (JSONException ex) {
			report(ex);
		}
		CallPreferences.getPreferences().edit().putString("PREF_SPEEDTEST_RESULTS", array.toString()).apply();
	}

	public final void clearSpeedTestResults() {
		CallPreferences.getPreferences().edit().remove("PREF_SPEEDTEST_RESULTS").apply();
	}

	private static JSONArray loadSpeedTestResults() {
		try {
			return new JSONArray(CallPreferences.getPreferences().getString("PREF_SPEEDTEST_RESULTS", "[]"));
		} catch (JSONException ex) {
			report(ex);
			return new JSONArray();
		}
	}
}
