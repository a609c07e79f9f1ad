/*
 * Robolectric tests for OptInOutCore across simulated app launches: opting in or out, what a
 * restart restores, and what gets queued for reporting. launch() resets statics through
 * CoreTestSupport, builds and starts a new OptInOutCore with a counting callback, and idles the
 * main looper; a second launch in the same test reads what the first one stored. The battery and
 * monitoring-service getters of ErrorReporter show whether monitoring runs, and
 * ReportQueue.drain() returns the queued log entries.
 */
package com.tm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tm.monitoring.CoreTestSupport;
import com.tm.monitoring.ErrorReporter;
import com.tm.quota.ReportQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptInOutCoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * calls[0] counts onOptIn and calls[1] counts onOptOut, across all launches in one test.
	 */
	private final int[] calls = new int[2];
	private final OptInOutCallback callback = new OptInOutCallback() {
		public void onOptIn() {
			calls[0]++;
		}

		public void onOptOut() {
			calls[1]++;
		}
	};

	/**
	 * Runs before and after each test: restarts the core, zeroes the opt-in statics and drops the
	 * default property.
	 */
	@Before
	@After
	public void reset() throws Exception {
		CoreTestSupport.restart();
		OptInOutCore.state = 0;
		OptInOutCore.notifyPending = 0;
		System.clearProperty("app.optin.default");
	}

	/** A new launch of the app: fresh statics, the same files. */
	private void launch() throws Exception {
		CoreTestSupport.restart();
		OptInOutCore.state = 0;
		new OptInOutCore(app, "test", callback).start();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optInStartsMonitoringAndTheNextStartRestoresIt() throws Exception {
		launch();
		assertFalse(OptInOutCore.isOptedIn());
		assertNull(ErrorReporter.getBattery());
		assertNull(ErrorReporter.getMonitoringService());

		// Opting in calls onOptIn once, starts battery monitoring and queues one entry starting
		// with "OptInOut{1|".
		OptInOutCore.optIn();
		assertTrue(OptInOutCore.isOptedIn());
		assertEquals(1, calls[0]);
		assertNotNull(ErrorReporter.getBattery());
		List<String> queued = ReportQueue.drain();
		assertEquals(1, queued.size());
		assertTrue(queued.get(0).startsWith("OptInOut{1|"));

		// The second launch restores the opt-in, calls onOptIn again for a count of 2 and starts
		// monitoring again.
		launch();
		assertTrue(OptInOutCore.isOptedIn());
		assertEquals(2, calls[0]);
		assertNotNull(ErrorReporter.getBattery());
		// A restored opt-in is not logged again.
		assertTrue(ReportQueue.drain().isEmpty());
	}

	@Test
	public void optOutStopsMonitoringAndDefaultOptInKeepsAStoredOptOut() throws Exception {
		// With the default set to true, the first launch starts opted in.
		System.setProperty("app.optin.default", "true");
		launch();
		assertTrue(OptInOutCore.isOptedIn());
		// Drains whatever the opt-in queued, so the next check sees only the opt-out.
		ReportQueue.drain();

		// Opting out calls onOptOut, stops both monitors and queues an entry starting with
		// "OptInOut{0|".
		OptInOutCore.optOut();
		assertFalse(OptInOutCore.isOptedIn());
		assertEquals(1, calls[1]);
		assertNull(ErrorReporter.getBattery());
		assertNull(ErrorReporter.getMonitoringService());
		assertTrue(ReportQueue.drain().get(0).startsWith("OptInOut{0|"));

		// On the next launch the stored opt-out wins over the default of true, and onOptOut is
		// called again.
		launch();
		assertFalse(OptInOutCore.isOptedIn());
		assertEquals(2, calls[1]);
		assertNull(ErrorReporter.getBattery());
	}
}
