/*
 * Runs SignalHistory through its store cycle against the database, then drops the singleton so
 * getInstance reloads it, and checks the histograms, durations and quality sums that come back.
 */
package com.tm.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tm.quota.DataEnv;
import com.tm.quota.PeriodUtil;
import com.tm.quota.TrafficDatabase;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalHistoryTest {

	@Before
	public void setUp() throws Exception {
		DataEnv.init();
		SignalMonitorTest.resetHistory();
	}

	@After
	public void tearDown() throws Exception {
		SignalMonitorTest.resetHistory();
	}

	private static int count(TrafficDatabase db) {
		// The cursor is closed at once since only the row count is needed.
		Cursor c = db.query("SignalStrength", null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void historySurvivesStoreAndReload() throws Exception {
		TrafficDatabase db = DataEnv.db();
		long now = System.currentTimeMillis();
		// Rows older than 48 h are not loaded; rows older than five days are deleted on store.
		db.insertSignalStrengths(Arrays.asList(new SignalEntity(now - 3 * PeriodUtil.DAY_IN_MILLIS, 2, -90, 30),
				new SignalEntity(now - 6 * PeriodUtil.DAY_IN_MILLIS, 2, -90, 30)));

		SignalHistory history = SignalHistory.getInstance();
		history.addSignal("mobile LTE", 60, -100);
		history.addSignal("off", 20, 99);
		// A second store cycle has no new samples to insert.
		for (int cycle = 0; cycle < 2; cycle++) {
			assertTrue(history.beforeStore());
			history.onStore(db);
			history.afterStore();
			// Three rows each time: the kept 3-day-old row plus the two samples, with no
			// duplicates written by the second cycle.
			assertEquals(3, count(db));
		}

		// Dropping the singleton makes the next getInstance load from the database.
		SignalMonitorTest.resetHistory();
		SignalHistory reloaded = SignalHistory.getInstance();
		SignalHistogram lte = (SignalHistogram) reloaded.histograms.get("mobile LTE");
		assertEquals(Integer.valueOf(60), lte.strengthCounts.get(Integer.valueOf(-100)));
		assertEquals(Integer.valueOf(20), ((SignalHistogram) reloaded.histograms.get("off")).strengthCounts.get(Integer.valueOf(99)));
		// A single strength proves the 3-day-old −90 row was not loaded into the LTE histogram.
		assertEquals(1, lte.strengthCounts.size());
		assertEquals(60.0, (Double) reloaded.durations.get("mobile LTE"), 0.0);
		// 60 s at the LTE weight of -100 dBm, 1 / (1 + e^-1).
		assertEquals(60.0 / (1 + Math.exp(-1)), (Double) reloaded.qualitySums.get("mobile LTE"), 1e-9);
		// The "off" mode accrues no quality, though its 20 s are counted.
		assertEquals(0.0, (Double) reloaded.qualitySums.get("off"), 0.0);
		// Loaded entries are not put into newHistograms.
		assertFalse(reloaded.newHistograms.containsKey("mobile LTE"));
	}
}
