/*
 * Checks that TrafficHistory takes today, yesterday, 30-day and chart totals from a
 * DailyUsageStore and that they survive a store to the traffic database and a reload. It also
 * checks that the store's last-week sum covers exactly the seven days before the week start.
 */
package com.tm.tethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tm.quota.DataEnv;
import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;
import com.tm.quota.SystemClock;
import com.tm.quota.TrafficDatabase;
import com.tm.usage.DailyUsageStore;

import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficHistoryTest {

	private static Totals totals(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
		Totals t = new Totals();
		t.mobileRx = mobileRx;
		t.mobileTx = mobileTx;
		t.wifiRx = wifiRx;
		t.wifiTx = wifiTx;
		return t;
	}

	@Test
	public void usageStoreFeedsTheHistoryWhichSurvivesStoreAndReload() {
		DataEnv.init();
		DailyUsageStore store = new DailyUsageStore();
		long now = System.currentTimeMillis();
		// Usage for the same day adds up: mobile rx is 100 + 100 = 200, while Wi-Fi comes only
		// from this first entry.
		store.addDailyUsage(now, totals(100, 10, 1000, 100));
		store.addDailyUsage(now, totals(100, 10, 0, 0));
		store.addDailyUsage(PeriodUtil.addDays(now, -1), totals(50, 5, 0, 0));

		TrafficHistory history = new TrafficHistory(store);
		history.refreshDays();
		Totals today = history.getTodayTraffic();
		assertEquals(200, today.mobileRx);
		assertEquals(20, today.mobileTx);
		assertEquals(1000, today.wifiRx);
		assertEquals(100, today.wifiTx);
		assertEquals(55, history.getYesterdayTraffic().mobileRx + history.getYesterdayTraffic().mobileTx);
		// 200 today plus 50 yesterday gives 250.
		assertEquals(250, history.getLast30DaysTraffic().mobileRx);
		// The usage base of the last 30 days covers the same days as the history.
		assertEquals(250, store.sumLast30Days(new SystemClock()).mobileRx);

		Hashtable chart = history.getChartData(TrafficHistory.PERIOD_LAST_30_DAYS);
		long[][] mobile = (long[][]) ((Hashtable) chart.get("Series_0")).get("values");
		long[][] wifi = (long[][]) ((Hashtable) chart.get("Series_1")).get("values");
		// 31 points run up to today at index 30, stamped at the start of its day. Each point sums
		// rx and tx: mobile 200 + 20 = 220 today and 50 + 5 = 55 yesterday, Wi-Fi 1000 + 100 =
		// 1100 and then 0.
		assertEquals(31, mobile.length);
		assertEquals(StringUtil.startOfDay(now), mobile[30][0]);
		assertEquals(220, mobile[30][1]);
		assertEquals(55, mobile[29][1]);
		assertEquals(1100, wifi[30][1]);
		assertEquals(0, wifi[29][1]);

		TrafficDatabase db = DataEnv.db();
		assertTrue(history.beforeStore());
		history.onStore(db);
		history.afterStore();
		// The reloaded history starts from an empty store, so its totals can come only from db.
		TrafficHistory reloaded = new TrafficHistory(new DailyUsageStore());
		reloaded.loadHistory(db);
		assertEquals(1100, reloaded.getTodayTraffic().wifiRx + reloaded.getTodayTraffic().wifiTx);
		assertEquals(50, reloaded.getYesterdayTraffic().mobileRx);
	}

	@Test
	public void lastWeekIsTheSevenDaysBeforeThisWeeksStart() {
		DataEnv.init();
		DailyUsageStore store = new DailyUsageStore();
		long weekStart = PeriodUtil.getWeekStart(new SystemClock(), Calendar.MONDAY);
		// With Monday as the week start, days -7 and -1 fall in last week (100 + 10 = 110). Day -8
		// and the week start itself are left out.
		store.addDailyUsage(PeriodUtil.addDays(weekStart, -8), totals(1000, 0, 0, 0));
		store.addDailyUsage(PeriodUtil.addDays(weekStart, -7), totals(100, 0, 0, 0));
		store.addDailyUsage(PeriodUtil.addDays(weekStart, -1), totals(10, 0, 0, 0));
		store.addDailyUsage(weekStart, totals(1, 0, 0, 0));
		assertEquals(110, store.sumLastWeek(Calendar.MONDAY).mobileRx);
	}
}
