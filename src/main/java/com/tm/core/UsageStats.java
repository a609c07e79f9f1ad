/*
 * Supplies traffic figures: per-app shares of download or upload, today's mobile and Wi-Fi totals,
 * call seconds, used and quota percentages, and chart series for the last 30 days. Data comes from
 * ErrorReporter's traffic history, usage store, battery and quota, and most values pass through
 * RegionConfig conversions before being returned. Every figure is null when the traffic-monitor
 * build flag is off, and most are null when their source is missing. The static getters read the
 * singleton directly, so getInstance() must run first.
 */
package com.tm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tm.calllog.Quota;
import com.tm.config.Config;
import com.tm.device.BuildFlags;
import com.tm.monitoring.Battery;
import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.TrafficStatsHelper;
import com.tm.quota.PeriodUtil;
import com.tm.quota.RegionConfig;
import com.tm.quota.StringUtil;
import com.tm.settings.prefs.CallPreferences;
import com.tm.tethering.Entry;
import com.tm.tethering.Query;
import com.tm.tethering.Totals;
import com.tm.tethering.TrafficHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public final class UsageStats {
	Context context;
	private boolean enabled;
	/**
	 * Created lazily by getInstance(); getCallSeconds, getMobileTotal and getWifiTotal dereference
	 * it without a check.
	 */
	static UsageStats instance;

	private UsageStats() {
		this.enabled = BuildFlags.isTrafficMonitorEnabled();
	}

	/**
	 * Cuts at the first colon, so "pkg:svc" becomes "pkg"; a name of 5, 6 or 7 is replaced by a
	 * tethering or system label, and any other name, numeric or not, is returned unchanged.
	 */
	private static String normalizeName(String name) {
        String appName = name;

        if (name.contains(":")) {
            appName = appName.substring(0, appName.indexOf(":"));
        } else {
            try {
                int uid = Integer.parseInt(name);
                if (uid == 6) {
                    appName = "System Traffic";
                } else if (uid == 7) {
                    appName = "Tethering Traffic (USB)";
                } else if (uid == 5) {
                    appName = "Tethering Traffic (Wifi)";
                }
            } catch (Exception ex) {
                // Not numeric
            }
        }

        return appName;
    }

    /**
     * Maps each entry's display name to its percentage of the direction's total, e.g. 250 of a
     * total of 1000 gives 25.0. Returns null when disabled and an empty map when the query has no
     * entries; two entries with the same name keep only the later value.
     */
    private LinkedHashMap buildUsageMap(int direction) {
        LinkedHashMap traffic = null;

        if (enabled) {
            traffic = new LinkedHashMap();

            Query query = new Query();
            ArrayList items = query.getEntries(direction);
            if (items != null) {
                long totalKB = 0;
                if (direction == Query.DOWNLOAD) {
                    totalKB = query.getTotalDownload();
                } else {
                    totalKB = query.getTotalUpload();
                }

                PackageManager pkgMgr = context.getPackageManager();
                for (int i = 0; i < items.size(); i++) {
                    Entry e = (Entry) items.get(i);

                    String name = normalizeName(e.name);

                    try {
                        // A name that is an installed package is replaced by its application
                        // label; otherwise NameNotFoundException leaves the normalized name.
                        ApplicationInfo appInfo = pkgMgr.getApplicationInfo(name, PackageManager.GET_META_DATA);
                        if (appInfo != null) {
                            name = String.valueOf(pkgMgr.getApplicationLabel(appInfo));
                        }
                    } catch (PackageManager.NameNotFoundException ex) {
                        // Do nothing
                    }

                    traffic.put(name,
                            direction == Query.DOWNLOAD
                                    ? e.download * 100.0 / totalKB
                                    : e.upload * 100.0 / totalKB);
                }
            }
        }

        return traffic;
    }

	public static UsageStats getInstance() {
		UsageStats result = null;

		if(UsageStats.instance == null) {
			UsageStats.instance = new UsageStats();
			// The context is read once, when the instance is created, and buildUsageMap uses it
			// for label lookups.
			UsageStats.instance.context = ErrorReporter.getContext();

			result = UsageStats.instance;
		} else {
			result = UsageStats.instance;
		}

		return result;
	}

	/**
	 * Null when disabled or when no battery is available; otherwise the second element of the
	 * default usage array.
	 */
	public static Integer getCallSeconds() {
		UsageStats mngr = UsageStats.instance;

		Battery battery = ErrorReporter.getBattery();

		Integer seconds = null;
		if(mngr.enabled && battery != null) {
			seconds =  TrafficStatsHelper.getDefaultUsage()[1];
		}

		return seconds;
	}

	public static Long getMobileTotal() {
        Long mobileTotal = null;

		UsageStats mngr = UsageStats.instance;

		ErrorReporter reporter = ErrorReporter.getInstance();
		Battery battery = ErrorReporter.getBattery();

		if(mngr.enabled && battery != null) {
			// Today's mobile traffic
            reporter.updateTrafficHistory();

            TrafficHistory history = reporter.getTrafficHistory();
            history.refreshDays();

            Totals totals = history.getTodayTraffic();

            RegionConfig regionConfig = RegionConfig.getInstance();

            // Today's mobile traffic, received plus sent.
            mobileTotal = regionConfig.asLong(totals.mobileRx + totals.mobileTx);
		}

        return mobileTotal;
	}

	public static Long getWifiTotal() {
        Long wifiTotal = null;

		UsageStats mngr = UsageStats.instance;

		ErrorReporter reporter = ErrorReporter.getInstance();
		Battery battery = ErrorReporter.getBattery();

		if(mngr.enabled && battery != null && reporter != null) {
			// Today's Wi-Fi traffic
            reporter.updateTrafficHistory();
            
            TrafficHistory history = reporter.getTrafficHistory();
            history.refreshDays();

            Totals totals = history.getTodayTraffic();

            RegionConfig regionConfig = RegionConfig.getInstance();

            // Unlike getMobileTotal, the Wi-Fi sum goes through asLongB rather than asLong.
            wifiTotal = regionConfig.asLongB(totals.wifiRx + totals.wifiTx);
		}

        return wifiTotal;
	}

	public static void refresh() {
		ErrorReporter reporter = ErrorReporter.getInstance();
		if(reporter != null) {
			reporter.refresh();
		}
	}

	/**
	 * Chart data for the last 30 days, keyed by series name; null when the reporter has no
	 * history.
	 */
	private static Hashtable loadSeries() {
        Hashtable data = null;

		ErrorReporter reporter = ErrorReporter.getInstance();

		reporter.updateTrafficHistory();
		TrafficHistory history = reporter.getTrafficHistory();

		if(history != null) {
			history.refreshDays();
			data = history.getChartData(TrafficHistory.PERIOD_LAST_30_DAYS);
		}

		return data;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final Double getUsedPercent() {
        Double usedPercent = null;

		Battery battery = ErrorReporter.getBattery();

		if(enabled && battery != null) {
			long t = PeriodUtil.getPeriodStart(Config.getInstance());

			int used = Battery.getTotal(t);
			int remaining = Battery.getRemaining(t);

            // Computed in int before the division, e.g. used 200 and remaining 50 give 15000 /
            // 200.0 = 75.0; a used total of 0 or less yields null.
            usedPercent = used > 0 ? ((used - remaining) * 100) / (double)used : null;
		}

        RegionConfig config = RegionConfig.getInstance();
        // Also called with null when disabled or when no battery exists.
        return config.asDoubleObject(usedPercent);
	}

	public final Double getQuota() {
        Double quota = null;

		ErrorReporter reporter = ErrorReporter.getInstance();
		Quota mQuota = reporter.getQuota();

		// Null when disabled or when the reporter has no quota; otherwise the quota's own
		// percentage.
		if(enabled && mQuota != null) {
			quota = mQuota.getPercent();
		}

		return quota;
	}

	/**
	 * Returns the Series_0 value grid converted by asLongGridB; loadSeries runs first, even when
	 * disabled.
	 */
	public final long[][] getSeries0() {
        long[][] series0 = null;

		Hashtable data = loadSeries();
		if(enabled && data != null && data.containsKey("Series_0")) {
			RegionConfig regionConfig = RegionConfig.getInstance();

			Hashtable series = (Hashtable) data.get("Series_0");
			series0 = regionConfig.asLongGridB((long[][])series.get("values"));
		}

		return series0;
	}

	public final long[][] getSeries1() {
        long[][] series1 = null;

		Hashtable data = loadSeries();
		if(enabled && data != null && data.containsKey("Series_1")) {
			RegionConfig regionConfig = RegionConfig.getInstance();

			Hashtable series = (Hashtable) data.get("Series_1");
			// Series_1 goes through asLongGridC, not the B variant used for Series_0.
			series1 = regionConfig.asLongGridC((long[][])series.get("values"));
		}

		return series1;
	}

    public final long[][] getMonthlySeries() {
        if(enabled && ErrorReporter.getUsageMonitor() != null) {
            int baseIntervals[] = { 1, 6, 12, 9 };

            SharedPreferences prefs = CallPreferences.getPreferences();
            int monthMonth = prefs.getInt("PREF_STARTDAY_MONTH", 1);
            int monthWeek  = prefs.getInt("PREF_STARTDAY_WEEK", 1);
            int monthCustomDay =   prefs.getInt("PREF_STARTDAY_CUSTOM", 1);
            int monthCustomRange = prefs.getInt("PREF_NUMBERDAY_CUSTOM", 1);


            long reportEndTime = System.currentTimeMillis();
            // The window begins at StringUtil.startOfDay of the instant 30 days back and ends 31
            // calendar days after that point.
            long lastNDays = StringUtil.startOfDay(reportEndTime - (30L * PeriodUtil.DAY_IN_MILLIS));

            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(lastNDays);

            long windowStart = calendar.getTimeInMillis();

            calendar.add(Calendar.DAY_OF_YEAR, 31);
            long windowEnd = calendar.getTimeInMillis();

            // The last array selects the direction, 1 for download and 0 for upload, with the same
            // window and base intervals.
            long downloadUsage[][] = ErrorReporter.getUsageStore().query( windowStart, windowEnd, baseIntervals, new int[] { 1 });
            long uploadUsage[][] = ErrorReporter.getUsageStore().query( windowStart, windowEnd, baseIntervals, new int[] { 0 });

            Vector<long[][]> buf = new Vector<long[][]>(2);
            buf.add(downloadUsage);
            buf.add(uploadUsage);

            Hashtable res = null;
            if (buf.size() >= 2) {

                RegionConfig regionConfig = RegionConfig.getInstance();
                long downloadGrid[][] = regionConfig.asLongGrid(buf.elementAt(0));

                regionConfig = RegionConfig.getInstance();
                long uploadGrid[][] = regionConfig.asLongGrid(buf.elementAt(1));

                res = new Hashtable();

                Hashtable serie0 = new Hashtable();
                Hashtable serie1 = new Hashtable();

                // Series_0 holds the upload grid and Series_1 the download grid, and only Series_0
                // is returned, so the result is the converted upload usage.
                serie0.put("values", uploadGrid);
                serie1.put("values", downloadGrid);

                res.put("Series_0", serie0);
                res.put("Series_1", serie1);
            }

            if (res != null) {
                if (res.containsKey("Series_0")) {
                    Hashtable serie = (Hashtable) res.get("Series_0");
                    return (long[][]) serie.get("values");
                }
            }
        }

        return null;
    }

	/**
	 * Entries map display names to percentage shares of total download; null when disabled.
	 */
	public final Set getDownloadEntries() {
        Set entries = null;

		LinkedHashMap traffic = buildUsageMap(Query.DOWNLOAD);
		if(traffic != null) {
			entries = traffic.entrySet();
		}

		return entries;
	}

	/**
	 * Same as getDownloadEntries, for the upload direction.
	 */
	public final Set getUploadEntries() {
        Set entries = null;

		LinkedHashMap traffic = buildUsageMap(Query.UPLOAD);
        if(traffic != null) {
            entries = traffic.entrySet();
        }

        return entries;
	}
}
