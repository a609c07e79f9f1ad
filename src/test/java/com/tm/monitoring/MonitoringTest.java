/*
 * Robolectric tests that drive the monitor's periodic tick by running the main looper, then check
 * what its jobs leave behind: usage totals, limit marks in the call preferences, limit reports in
 * the report queue, stored incident tickets and speed-test results. Each test starts from a
 * restarted core and a fresh init, and tearDown restarts again, so singletons and queued reports
 * never pass from one test to the next. optIn runs the first tick, tick runs one more a minute
 * later, and restartOptedIn stands for a new process that keeps files and preferences.
 */
package com.tm.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.core.UsageStats;
import com.tm.quota.PeriodUtil;
import com.tm.quota.ReportQueue;
import com.tm.quota.StringUtil;
import com.tm.quota.SystemClock;
import com.tm.settings.prefs.CallPreferences;
import com.tm.tethering.Totals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/** The monitor's tick and the jobs it runs. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set in setUp after init; the tests write limits, start days and reached marks here and read
	 * the marks back after ticks.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Restarting before init stops and drops a reporter left by another test class, so init
		// builds a fresh one.
		CoreTestSupport.restart();
		ErrorReporter.init(app, Settings.create(app, "test"));
		prefs = CallPreferences.getPreferences();
	}

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.restart();
	}

	/** Opts in and runs the first tick. */
	private void optIn() {
		ErrorReporter.getInstance().enableMonitoring();
		// idle runs only the tasks that are due now, which here is the tick scheduled by
		// enableMonitoring.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tick() {
		// Advancing the looper clock by 60 s runs the tasks due within that minute, which the
		// tests count as one more tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}

	/**
	 * drain empties the whole queue, so reports without the "dev{" prefix are dropped as well and
	 * a later call sees only reports queued after this one.
	 */
	private static List<String> limitReports() {
		List<String> limits = new ArrayList<String>();
		for (String report : ReportQueue.drain()) {
			if (report.startsWith("dev{")) {
				limits.add(report);
			}
		}
		return limits;
	}

	/**
	 * The restart keeps files and preferences, so what the tests assert afterwards must have come
	 * back from storage.
	 */
	private void restartOptedIn() throws Exception {
		CoreTestSupport.restart();
		ErrorReporter.init(app, Settings.create(app, "test"));
		optIn();
	}

	@Test
	public void trafficCountersFeedTheUsageScreenAndSurviveARestartUntilReset() throws Exception {
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(500);
		// Mobile is 1000 + 500 = 1500 bytes and all traffic is 5000 + 2500 = 7500, so the wifi
		// figure asserted below is 7500 − 1500 = 6000.
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(2500);
		optIn();
		UsageStats usage = UsageStats.getInstance();
		assertEquals(1500L, (long) UsageStats.getMobileTotal());
		assertEquals(6000L, (long) UsageStats.getWifiTotal());
		// The series has 31 rows, and the last one, index 30, carries the 1500 mobile bytes in its
		// second column.
		long[][] mobile = usage.getSeries0();
		assertEquals(31, mobile.length);
		assertEquals(1500L, mobile[30][1]);

		// Only what the counters gained since the last reading is added.
		ShadowTrafficStats.setMobileRxBytes(3000);
		// No tick runs between the two readings, yet the gain of 3000 − 1000 = 2000 appears at
		// once: 1500 + 2000 = 3500.
		assertEquals(3500L, (long) UsageStats.getMobileTotal());

		restartOptedIn();
		UsageStats.getInstance();
		// The counters are unchanged across the restart, so the total stays 3500 and the 3500
		// already counted is not added again.
		assertEquals(3500L, (long) UsageStats.getMobileTotal());

		UsageStats.refresh();
		assertEquals(0L, (long) UsageStats.getMobileTotal());
	}

	@Test
	public void voiceDayLimitIsMarkedWithTodayAndAMarkOfAnotherDayClears() throws Exception {
		// Registering the provider under the "call_log" authority routes the monitor's call-log
		// queries to this in-memory table.
		CoreTestSupport.Provider calls = Robolectric.setupContentProvider(CoreTestSupport.Provider.class, "call_log");
		calls.add(System.currentTimeMillis() - 1000, 2, 90, null);
		// A day limit of 1 against one 90 s call, so the first tick must mark the limit reached
		// and queue one report.
		prefs.edit().putLong("PREF_VOICELIMIT_DAY", 1).putBoolean("PREF_VOICELIMIT_DAY_ENABLED", true).commit();
		optIn();
		int today = Calendar.getInstance().get(Calendar.DATE);
		assertEquals(today, prefs.getInt("PREF_VOICELIMIT_DAY_REACHED", -1));
		assertEquals(1, limitReports().size());
		// The calls figure and chart of the usage screen.
		UsageStats usage = UsageStats.getInstance();
		assertEquals(90, (int) UsageStats.getCallSeconds());
		assertEquals(90L, usage.getMonthlySeries()[30][1]);

		calls.delete(null, null, null);
		// today % 28 + 1 lies in 1..28 and never equals today: day 5 gives 6, day 28 gives 1, day
		// 31 gives 4.
		prefs.edit().putInt("PREF_VOICELIMIT_DAY_REACHED", today % 28 + 1).commit();
		restartOptedIn();
		// With the calls deleted and a mark of another day, the new process's first tick resets
		// the mark to −1 and queues no report.
		assertEquals(-1, prefs.getInt("PREF_VOICELIMIT_DAY_REACHED", 0));
		assertTrue(limitReports().isEmpty());
	}

	@Test
	public void smsSegmentsAreCountedRecordedAndCheckedAgainstTheMonthLimit() throws Exception {
		CoreTestSupport.Provider sms = Robolectric.setupContentProvider(CoreTestSupport.Provider.class, "sms");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 350; i++) {
			body.append('x');
		}
		sms.add(System.currentTimeMillis() - 1000, 2, 0, body.toString());
		// Sent just before the SMS month, which starts on its own start day, not the subscription id.
		int startDay = Math.min(Calendar.getInstance().get(Calendar.DATE), 28);
		sms.add(PeriodUtil.getMonthStart(new SystemClock(), startDay) - 1000, 2, 0, "old");
		prefs.edit().putLong("PREF_SMSLIMIT_MONTH", 2).putBoolean("PREF_SMSLIMIT_MONTH_ENABLED", true)
				.putInt("PREF_STARTDAY_MONTH_SMS", startDay).putInt("PREF_SUBSCRIPTION_ID", startDay > 1 ? startDay - 1 : 2).commit();
		// Monitoring is enabled without idling, so the SMS tracker starts before "hi" is inserted.
		ErrorReporter.getInstance().enableMonitoring();
		// Sent after the tracker started, so its window records it.
		sms.add(System.currentTimeMillis(), 2, 0, "hi");
		// The short sleep moves the clock past the row's time before the tick runs.
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();

		// 350 characters are 3 segments, "hi" and "old" one each; the month's sent total leaves "old" out.
		assertEquals(5, SmsTotals.countInRange(0, System.currentTimeMillis())[0]);
		// 3 segments for the long body plus 1 for "hi" make 4; "old" was sent 1 s before the month
		// start.
		assertEquals(4, ErrorReporter.getBattery().smsLimits.sentCount);
		// The mark holds Calendar.MONTH, which is zero-based.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), prefs.getInt("PREF_SMSLIMIT_MONTH_REACHED", -1));
		List<String> reports = limitReports();
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("sms{e{"));

		long day = StringUtil.startOfDay(System.currentTimeMillis());
		long next = PeriodUtil.addDays(day, 1);
		// One counter row of type 3 lies in today's range after the first tick.
		assertEquals(1, ErrorReporter.getCounterStore().count(day, next, new int[] { 3 }, 0));
		// The day's counter is recorded again as it grows, not added twice.
		sms.add(System.currentTimeMillis(), 2, 0, "again");
		Thread.sleep(5);
		tick();
		assertEquals(2, ErrorReporter.getCounterStore().count(day, next, new int[] { 3 }, 0));
	}

	@Test
	public void dataMonthLimitWarnsOnceThenIsMarkedReached() throws Exception {
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(1000);
		// 1000 bytes against a limit of 1100 is 1000 / 1100 ≈ 90.9 %, enough for one warning
		// report but not for a reached mark.
		prefs.edit().putLong("PREF_TRAFFICLIMIT_MONTH", 1100).putBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", true).commit();
		optIn();
		assertEquals(1, limitReports().size());
		assertEquals(90.9, ErrorReporter.getInstance().getQuota().getPercent(), 0.1);
		// A second tick at the same usage queues no second warning.
		tick();
		assertTrue(limitReports().isEmpty());
		assertEquals(-1, prefs.getInt("PREF_TRAFFICLIMIT_MONTH_REACHED", -1));

		// 1200 bytes exceed the 1100 limit: a report is queued, the month is marked, and the
		// percent is held at 100 rather than 1200 / 1100 ≈ 109.
		ShadowTrafficStats.setMobileRxBytes(1200);
		ShadowTrafficStats.setTotalRxBytes(1200);
		tick();
		assertEquals(1, limitReports().size());
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), prefs.getInt("PREF_TRAFFICLIMIT_MONTH_REACHED", -1));
		assertEquals(100.0, ErrorReporter.getInstance().getQuota().getPercent(), 0.01);
	}

	@Test
	public void dataOfEarlierDaysStaysInTheMonthFigureAfterARestart() throws Exception {
		// A day three days back, as an earlier run's tick saved it; the period starts on or before it.
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DAY_OF_YEAR, -3);
		Totals old = new Totals();
		old.mobileRx = 1000000;
		TreeMap<Integer, Totals> days = new TreeMap<Integer, Totals>();
		days.put(earlier.get(Calendar.DAY_OF_YEAR), old);
		// Usage saved for that day-of-year key stands in for what an earlier run stored.
		ErrorReporter.getDatabase().saveUsage(days, 0);
		prefs.edit().putLong("PREF_TRAFFICLIMIT_MONTH", 6000000).putBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", true)
				.putInt("PREF_STARTDAY_MONTH", Math.min(earlier.get(Calendar.DATE), 28)).commit();
		ShadowTrafficStats.setMobileRxBytes(4000000);
		ShadowTrafficStats.setTotalRxBytes(4000000);
		// 1,000,000 stored plus 4,000,000 live is 5,000,000 of 6,000,000, which is 83.33 %.
		optIn();
		assertEquals(83.33, ErrorReporter.getInstance().getQuota().getPercent(), 0.01);

		restartOptedIn();
		// After the restart the figure is still 83.33 %, so neither the stored day nor the live
		// counters are counted twice.
		assertEquals(83.33, ErrorReporter.getInstance().getQuota().getPercent(), 0.01);
		ShadowTrafficStats.setMobileRxBytes(5200000);
		ShadowTrafficStats.setTotalRxBytes(5200000);
		// 1,000,000 + 5,200,000 = 6,200,000 exceeds the 6,000,000 limit, so the percent is held at
		// 100 and the month gets a mark.
		tick();
		assertEquals(100.0, ErrorReporter.getInstance().getQuota().getPercent(), 0.01);
		assertTrue(prefs.getInt("PREF_TRAFFICLIMIT_MONTH_REACHED", -1) >= 0);
	}

	@Test
	public void voiceSmsAndDataWeekMarksHoldThroughTheWeekAndClearInAnotherWeek() throws Exception {
		CoreTestSupport.Provider calls = Robolectric.setupContentProvider(CoreTestSupport.Provider.class, "call_log");
		CoreTestSupport.Provider sms = Robolectric.setupContentProvider(CoreTestSupport.Provider.class, "sms");
		calls.add(System.currentTimeMillis() - 1000, 2, 90, null);
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(1000);
		// The week starts yesterday (stored zero-based), and all three limits were reached then.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		int week = yesterday.get(Calendar.WEEK_OF_YEAR);
		// DAY_OF_WEEK runs 1..7, so subtracting 1 gives the zero-based 0..6 the preferences hold.
		int startDay = yesterday.get(Calendar.DAY_OF_WEEK) - 1;
		prefs.edit().putLong("PREF_VOICELIMIT_WEEK", 1).putBoolean("PREF_VOICELIMIT_WEEK_ENABLED", true)
				.putInt("PREF_STARTDAY_WEEK_VOICE", startDay).putInt("PREF_VOICELIMIT_WEEK_REACHED", week)
				.putLong("PREF_SMSLIMIT_WEEK", 1).putBoolean("PREF_SMSLIMIT_WEEK_ENABLED", true)
				.putInt("PREF_STARTDAY_WEEK_SMS", startDay).putInt("PREF_SMSLIMIT_WEEK_REACHED", week)
				.putLong("PREF_TRAFFICLIMIT_WEEK", 1).putBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", true)
				.putInt("PREF_STARTDAY_WEEK", startDay).putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", week).commit();
		ErrorReporter.getInstance().enableMonitoring();
		sms.add(System.currentTimeMillis(), 2, 0, "hi");
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();
		tick();
		assertEquals(1, SmsTotals.countInRange(0, System.currentTimeMillis())[0]);
		assertEquals(week, prefs.getInt("PREF_VOICELIMIT_WEEK_REACHED", -1));
		assertEquals(week, prefs.getInt("PREF_SMSLIMIT_WEEK_REACHED", -1));
		assertEquals(week, prefs.getInt("PREF_TRAFFICLIMIT_WEEK_REACHED", -1));
		// All three limits of 1 are exceeded again, yet the marks already hold this week, so they
		// stay and no report is queued.
		assertTrue(limitReports().isEmpty());

		// week % 52 + 1 lies in 1..52 and differs from week: week 52 gives 1 and week 53 gives 2.
		prefs.edit().putInt("PREF_VOICELIMIT_WEEK_REACHED", week % 52 + 1).putInt("PREF_SMSLIMIT_WEEK_REACHED", week % 52 + 1)
				.putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", week % 52 + 1).commit();
		restartOptedIn();
		assertEquals(-1, prefs.getInt("PREF_VOICELIMIT_WEEK_REACHED", 0));
		assertEquals(-1, prefs.getInt("PREF_SMSLIMIT_WEEK_REACHED", 0));
		assertEquals(-1, prefs.getInt("PREF_TRAFFICLIMIT_WEEK_REACHED", 0));
	}

	@Test
	public void nearbyOpenTicketOfTheCurrentCellIsResolvedOnceAndOldTicketsDropped() throws Exception {
		// Both location permissions are granted so the monitor can read the last known location
		// set below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		long now = System.currentTimeMillis();
		List<IncidentTicket> tickets = new ArrayList<IncidentTicket>();
		// Two tickets of cell 42 at the same position: one stamped now and one two days old.
		for (long time : new long[] { now, now - 2 * PeriodUtil.DAY_IN_MILLIS }) {
			IncidentTicket ticket = new IncidentTicket();
			ticket.setId(time == now ? "open" : "old");
			ticket.setTimestamp(time);
			ticket.setCellId(42);
			ticket.setLatitude(52.0);
			ticket.setLongitude(13.0);
			tickets.add(ticket);
		}
		ErrorReporter.getDatabase().saveIncidentTickets(tickets);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, 42);
		// The serving cell id 42 matches both tickets.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// 0.005° of latitude is about 556 m north of the tickets.
		here.setLatitude(52.005);
		here.setLongitude(13.0);
		here.setTime(now);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		optIn();
		tick();
		int resolved = 0;
		for (String report : ReportQueue.drain()) {
			resolved += report.contains("IncidentTicket{ticket_id{open}resolved{") ? 1 : 0;
		}
		// Two ticks run, yet the open ticket is reported resolved exactly once.
		assertEquals(1, resolved);
		List<IncidentTicket> stored = new ArrayList<IncidentTicket>();
		ErrorReporter.getDatabase().loadIncidentTickets(stored);
		// Only the open ticket stays, now with status 1; the two-day-old one has been removed.
		assertEquals(1, stored.size());
		assertEquals("open", stored.get(0).getId());
		assertEquals(1, stored.get(0).getStatus());
	}

	@Test
	public void speedTestResultsPersistInOrderAndServerUrlPrefersTheSystemProperty() throws Exception {
		ErrorReporter reporter = ErrorReporter.getInstance();
		for (int speed : new int[] { 7, 3 }) {
			com.tm.speedtest.SpeedTestResult result = new com.tm.speedtest.SpeedTestResult();
			result.setDownloadRaw(speed);
			result.setNetworkType("wlan");
			reporter.addSpeedTestResult(result);
		}
		// The test expects the stored first result to keep 7 after this edit, so editing the
		// returned array must not reach storage.
		reporter.getSpeedTestResults()[0].setDownloadRaw(99);
		CoreTestSupport.restart();
		ErrorReporter.init(app, Settings.create(app, "test"));
		com.tm.speedtest.SpeedTestResult[] stored = ErrorReporter.getInstance().getSpeedTestResults();
		assertEquals(2, stored.length);
		// Results come back in the order they were added: 7 first, then 3.
		assertEquals(7, stored[0].getDownloadSpeed());
		assertEquals("wlan", stored[1].getNetworkType());
		ErrorReporter.getInstance().clearSpeedTestResults();
		assertEquals(0, ErrorReporter.getInstance().getSpeedTestResults().length);

		// Without the system property the value is null; with it set, the property's value is
		// returned.
		assertEquals(null, ErrorReporter.getSnapshot().getNetworkName());
		System.setProperty("app.server.url", "http://127.0.0.1:8080");
		try {
			assertEquals("http://127.0.0.1:8080", ErrorReporter.getSnapshot().getNetworkName());
		} finally {
			// Cleared in finally so the property cannot leak into other tests, even when the
			// assertion fails.
			System.clearProperty("app.server.url");
		}
	}
}
