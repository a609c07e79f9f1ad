/*
 * Supplies per-uid traffic byte counts and usage totals for voice, SMS and mobile data over
 * selectable periods. On API level JELLY_BEAN_MR2, byte counts come from the /proc/uid_stat
 * tcp_rcv and tcp_snd files, read through FileChannels kept open in static maps; other levels ask
 * TrafficStats directly. The per-uid snapshot is refreshed only when the caller's key changes, and
 * channels are opened lazily and released by closeTrafficChannels. The voice, SMS and data methods
 * share one set of range codes, turn the code into a window or stored totals, and return null when
 * their statistics source is missing.
 */
package com.tm.monitoring;

import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.tm.config.Config;
import com.tm.quota.Clock;
import com.tm.quota.PeriodUtil;
import com.tm.quota.RegionConfig;
import com.tm.quota.StringUtil;
import com.tm.settings.prefs.CallPreferences;
import com.tm.tethering.Totals;
import com.tm.tethering.TrafficHistory;
import com.tm.usage.DailyUsageStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class TrafficStatsHelper {
	/**
	 * Open counter channels keyed by uid, replaced together by openTrafficChannels.
	 */
	private static SparseArray	rxChannels		= null;
	private static SparseArray	txChannels		= null;
	/**
	 * Last parsed snapshots mapping uid to Long, reused while the key stays the same.
	 */
	private static SparseArray	rxChannelsCache	= null;
	private static SparseArray	txChannelsCache	= null;

	/**
	 * Keys the current snapshots were read for, 0 before the first read.
	 */
	private static long			lastRxKey	= 0;
	private static long			lastTxKey	= 0;

	/**
	 * On JELLY_BEAN_MR2, all uids' counters are reread in one pass whenever key differs from the
	 * previous call. A caller sampling many uids therefore passes one key per sampling pass.
	 * Returns -1 when no snapshot exists or the uid has no counter in it.
	 */
	public static Long getRxBytes(int uid, long key) {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return TrafficStats.getUidRxBytes(uid);
		} else {
			if (lastRxKey != key) {
				rxChannelsCache = readRxCounters();
				lastRxKey = key;
			} else {
				if (rxChannelsCache == null) {
					lastRxKey = key;
				}
			}

			if (rxChannelsCache != null) {
				return (Long) rxChannelsCache.get(uid, Long.valueOf(-1));
			}

			return Long.valueOf(-1);
		}
	}

	/**
	 * Today's voice usage, range code 2, through the non-absolute path.
	 */
	public static int[] getDefaultUsage(){
		return getVoiceUsage(2, false);
	}

	/**
	 * Range codes: 9 last 30 days, 0 current month, 2 today, 1 current week, 5 previous month, 6
	 * previous week, 7 yesterday, 3 custom; any other code means today. The window runs to the end
	 * of the period, not to now. absolut picks voiceUsageAbsolute over voiceUsage, and null is
	 * returned when usage statistics are unavailable.
	 */
	public static int[] getVoiceUsage(final int range, boolean absolut) {
		long min, max;
		final Clock clock = Config.getClock(); // clock for time conversion
		final SharedPreferences calls = CallPreferences.getPreferences();

		int startday;
		int days;

		switch (range) {
		case 9:
			min = PeriodUtil.getLast30DaysStart(clock);
			max = PeriodUtil.addDays(min, 30);

			break;
		case 0:
			startday = calls.getInt("PREF_STARTDAY_MONTH_VOICE", 1);
			min = PeriodUtil.getMonthStart(clock, startday);
			days = PeriodUtil.getMonthLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 2:
			min = StringUtil.startOfDay(clock.now());
			max = PeriodUtil.addDays(min, 1);

			break;
		case 1:
			// The stored week start is shifted by one into Calendar.DAY_OF_WEEK numbering, as in
			// the call limit check.
			startday = calls.getInt("PREF_STARTDAY_WEEK_VOICE", 1) + 1;
			min = PeriodUtil.getWeekStart(clock, startday);
			days = PeriodUtil.getWeekLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 5:
			startday = calls.getInt("PREF_STARTDAY_MONTH_VOICE", 1);
			min = PeriodUtil.getLastMonthStart(clock, startday);
			days = PeriodUtil.getLastMonthLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 6:
			startday = calls.getInt("PREF_STARTDAY_WEEK_VOICE", 1) + 1;
			min = PeriodUtil.getLastWeekStart(clock, startday);
			max = PeriodUtil.addDays(min, 7); // one week

			break;
		case 7: {
			min = PeriodUtil.getYesterdayStart(clock);
			max = PeriodUtil.addDays(min, 1);

			break;
		}
		case 3: {
			startday = calls.getInt("PREF_STARTDAY_CUSTOM_VOICE", 1);
			final int numberdays = calls.getInt("PREF_NUMBERDAY_CUSTOM_VOICE", 1);

			final long[] value = PeriodUtil.getCustomPeriod(clock, startday, numberdays);
			min = value[0];
			max = value[1];

			break;
		}
		default:
			min = StringUtil.startOfDay(clock.now());
			max = PeriodUtil.addDays(min, 1);

			break;
		}

		final UsageStats usageStats = ErrorReporter.getUsageStats();
		if (absolut) {
			if (usageStats != null) {
				return UsageStats.voiceUsageAbsolute(min, max);
			}
		} else {
			if (usageStats != null) {
				return UsageStats.voiceUsage(min, max);
			}
		}

		return null;
	}

	/**
	 * Mirrors getRxBytes for the send counters, with its own key and snapshot.
	 */
	public static Long getTxBytes(int uid, long key) {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return TrafficStats.getUidTxBytes(uid);
		} else {
			if (lastTxKey != key) {
				txChannelsCache = readTxCounters();
				lastTxKey = key;
			} else {
				if (txChannelsCache == null) {
					lastTxKey = key;
				}
			}

			if (txChannelsCache != null) {
				return (Long) txChannelsCache.get(uid, Long.valueOf(-1));
			}

			return Long.valueOf(-1);
		}
	}

	/**
	 * Opens a receive and a send channel for each entry under /proc/uid_stat, parsing the entry
	 * name as the uid. A failure on one entry is reported and the loop continues, so a uid can end
	 * with a receive channel but no send channel. If the directory cannot be listed, both maps
	 * become null.
	 */
	public static void openTrafficChannels() {
		final String[] fileList = (new File("/proc/uid_stat/")).list();
		SparseArray newRxChannels = null;
		SparseArray newTxChannels = null;
		if (fileList != null) {
			newRxChannels = new SparseArray(fileList.length);
			newTxChannels = new SparseArray(fileList.length);
			for (int i = 0; i < fileList.length; i++) {
				try {
					final File rcv = new File(new File("/proc/uid_stat/" + fileList[i]), "tcp_rcv");
					FileChannel channel = new FileInputStream(rcv).getChannel();
					newRxChannels.append(Integer.parseInt(fileList[i]), channel);

					final File snd = new File(new File("/proc/uid_stat/" + fileList[i]), "tcp_snd");
					channel = new FileInputStream(snd).getChannel();

					newTxChannels.append(Integer.parseInt(fileList[i]), channel);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}
		}

		// The old channels are closed only after the new maps are built, then the fields are
		// swapped in.
		closeTrafficChannels();
		rxChannels = newRxChannels;
		txChannels = newTxChannels;
	}
	
	/**
	 * Uses the same range codes as getVoiceUsage but the SMS start-day settings.
	 */
	public static int[] getSmsUsage(final int range, boolean absolut) {
		long min, max;
		final Clock clock = Config.getClock(); // clock for time conversion
		final SharedPreferences calls = CallPreferences.getPreferences();

		int startday;
		int days;

		switch (range) {
		case 9:
			min = PeriodUtil.getLast30DaysStart(clock);
			max = PeriodUtil.addDays(min, 30);

			break;
		case 0:
			startday = calls.getInt("PREF_STARTDAY_MONTH_SMS", 1);
			min = PeriodUtil.getMonthStart(clock, startday);
			days = PeriodUtil.getMonthLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 2:
			min = StringUtil.startOfDay(clock.now());
			max = PeriodUtil.addDays(min, 1);

			break;
		case 1:
			startday = calls.getInt("PREF_STARTDAY_WEEK_SMS", 1) + 1;
			min = PeriodUtil.getWeekStart(clock, startday);
			days = PeriodUtil.getWeekLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 5:
			startday = calls.getInt("PREF_STARTDAY_MONTH_SMS", 1);
			min = PeriodUtil.getLastMonthStart(clock, startday);
			days = PeriodUtil.getLastMonthLength(clock, startday);

			max = PeriodUtil.addDays(min, days);
			break;
		case 6:
			startday = calls.getInt("PREF_STARTDAY_WEEK_SMS", 1) + 1;
			min = PeriodUtil.getLastWeekStart(clock, startday);
			max = PeriodUtil.addDays(min, 7); // one week

			break;
		case 7: {
			min = PeriodUtil.getYesterdayStart(clock);
			max = PeriodUtil.addDays(min, 1);

			break;
		}
		case 3: {
			startday = calls.getInt("PREF_STARTDAY_CUSTOM_SMS", 1);
			final int numberdays = calls.getInt("PREF_NUMBERDAY_CUSTOM_SMS", 1);

			final long[] value = PeriodUtil.getCustomPeriod(clock, startday, numberdays);
			min = value[0];
			max = value[1];

			break;
		}
		default:
			min = StringUtil.startOfDay(clock.now());
			max = PeriodUtil.addDays(min, 1);

			break;
		}

		final UsageStats usageStats = ErrorReporter.getUsageStats();
		if (absolut) {
			if (usageStats != null) {
				// In absolute mode, entries are counted straight from the call log with a single
				// filter value, direction 0 for sent and 1 for received. Each count is passed
				// through the region configuration before being returned.
				int[] filter = new int[1];
				filter[0] = 16;
				int sent = ErrorReporter.getCallLog().count(min, max, filter, 0);
				int received = ErrorReporter.getCallLog().count(min, max, filter, 1);
				int[] result = new int[2];
				
				result[0] = RegionConfig.getInstance().asInt(sent);
				result[1] = RegionConfig.getInstance().asIntB(received);
				return result;
			}
		} else {
			if (usageStats != null) {
				return UsageStats.smsUsage(min, max);
			}
		}

		return null;
	}

	/**
	 * Pairs a stored baseline, start, with a traffic-history total for the range code. Relative
	 * mode returns total minus start for mobile sent and received bytes; absolute mode returns
	 * start's bytes. Example: total mobileRx 5000 and start mobileRx 1200 give 3800 in relative
	 * mode. Start and end times always come from the total. Returns null when the reporter, the
	 * traffic history or the usage history is missing.
	 */
	public static Totals getDataUsage(final int range, boolean absolut) {
		Totals usage = null;
		Totals start = null;
		Totals total = null;
		
		final SharedPreferences calls = CallPreferences.getPreferences();
		final Clock clock = Config.getClock();

		int startday;

		// get the reporter instance
		final ErrorReporter analyzer = ErrorReporter.getInstance();
		if (analyzer == null) {
			return null;
		}

		// get trafficHistory
		final TrafficHistory trafficHistory = analyzer.getTrafficHistory();
		if (trafficHistory == null) {
			return null;
		}
		
		// Traffic history days are refreshed before any of its totals are read.
		trafficHistory.refreshDays();
		usage = new Totals();
		
		final DailyUsageStore usageHistory = analyzer.getUsageHistory();
		if (usageHistory == null) {
			return null;
		}

		switch (range) {
		case 9:
			start = usageHistory.sumLast30Days(clock);
			total = trafficHistory.getLast30DaysTraffic();
			break;
		case 0:
			// The same keys and defaults as the traffic history's periods.
			startday = calls.getInt("PREF_STARTDAY_MONTH", 1);
			start = usageHistory.sumCurrentMonth(startday);
			total = trafficHistory.getTotalTraffic();
			break;
		case 2:
			start = usageHistory.getDayUsage(clock);
			total = trafficHistory.getTodayTraffic();
			break;
		case 1:
			startday = calls.getInt("PREF_STARTDAY_WEEK", 1) + 1;
			start = usageHistory.sumCurrentWeek(startday);
			total = trafficHistory.getCurrentWeekTraffic();
			break;
		case 5:
			startday = calls.getInt("PREF_STARTDAY_MONTH", 1);
			start = usageHistory.sumLastMonth(startday);
			total = trafficHistory.getMonthTraffic();
			break;
		case 6:
			startday = calls.getInt("PREF_STARTDAY_WEEK", 1) + 1;
			start = usageHistory.sumLastWeek(startday);
			total = trafficHistory.getLastWeekTraffic();
			break;
		case 7:
			start = usageHistory.getPreviousDayUsage(clock);
			total = trafficHistory.getYesterdayTraffic();

			break;
		case 3: {
			// The custom data range defaults to 0 for both start day and day count, unlike the
			// voice and SMS custom ranges, which default to 1.
			startday = calls.getInt("PREF_STARTDAY_CUSTOM", 0);
			final int numberdays = calls.getInt("PREF_NUMBERDAY_CUSTOM", 0);

			start = usageHistory.sumDayRange(startday, numberdays);
			total = trafficHistory.getCustomTraffic();
			break;
		}
		default:
			start = usageHistory.getDayUsage(clock);
			total = trafficHistory.getTodayTraffic();
			break;
		}

		if (absolut) {
			usage.mobileTx = start.mobileTx;
			usage.mobileRx = start.mobileRx;

			usage.endTime = total.endTime;
			usage.startTime = total.startTime;
		} else {
			usage.mobileTx = (total.mobileTx - start.mobileTx);
			usage.mobileRx = (total.mobileRx - start.mobileRx);
			
			usage.endTime = total.endTime;
			usage.startTime = total.startTime;
		}
		return usage;
	}

	/**
	 * Each map field is set to null before its channels are closed, and a failing close is
	 * reported without stopping the others.
	 */
	public static void closeTrafficChannels() {
		SparseArray oldChannels = rxChannels;
		rxChannels = null;
		if (oldChannels != null) {
			for (int i = 0; i < oldChannels.size(); i++) {
				try {
					final FileChannel channel = (FileChannel) oldChannels.valueAt(i);
					if (channel != null) {
						channel.close();
					}
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}
		}

		oldChannels = txChannels;
		txChannels = null;
		if (oldChannels != null) {
			for (int i = 0; i < oldChannels.size(); i++) {
				final FileChannel channel = (FileChannel) oldChannels.valueAt(i);
				if (channel != null) {
					try {
						channel.close();
					} catch (Exception e) {
						ErrorReporter.report(e);
					}
				}
			}
		}
	}

	/**
	 * Reopens the channels when none are open, then rewinds each one to position 0 so every read
	 * returns the counter text from its start. The 20-byte buffer holds up to 19 digits plus one
	 * trailing byte, which is dropped before parsing. Example: content 4096 plus a newline reads 5
	 * bytes and parses 4096. An IOException on one uid is reported and that uid is left out of the
	 * map.
	 */
	private static SparseArray readRxCounters() {
		final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(20);
		final SparseArray map = new SparseArray();
		if ((rxChannels == null) || (rxChannels.size() == 0)) {
			openTrafficChannels();
		}
		final SparseArray currentRxChannels = rxChannels;
		if (currentRxChannels != null) {
			for (int i = 0; i < currentRxChannels.size(); i++) {
				try {
					final FileChannel channel = (FileChannel) currentRxChannels.valueAt(i);
					channel.position(0L);
					int read = channel.read(byteBuffer);
					final long val = Long.parseLong(new String(byteBuffer.array(), 0, read-1));
					((Buffer) byteBuffer).clear();
					map.put(currentRxChannels.keyAt(i), val);
				} catch (IOException e) {
					ErrorReporter.report(e);
				}
			}
		}

		return map;
	}

	/**
	 * Same as readRxCounters, for the send counters.
	 */
	private static SparseArray readTxCounters() {
		final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(20);
		final SparseArray map = new SparseArray();
		if ((txChannels == null) || (txChannels.size() == 0)) {
			openTrafficChannels();
		}
		final SparseArray currentTxChannels = txChannels;
		if (currentTxChannels != null) {
			for (int i = 0; i < currentTxChannels.size(); i++) {
				try {
					final FileChannel channel = (FileChannel) currentTxChannels.valueAt(i);
					channel.position(0L);
					int read = channel.read(byteBuffer);
					final long val = Long.parseLong(new String(byteBuffer.array(), 0, read-1));
					((Buffer) byteBuffer).clear();
					map.put(currentTxChannels.keyAt(i), val);
				} catch (IOException e) {
					ErrorReporter.report(e);
				}
			}
		}

		return map;
	}
}
