/*
 * Runs SpeedTestManager steps against a local StubServer whose base URL is passed in through a
 * system property. The listener's events, each (code, progress, rate), are collected in order, and
 * await idles the main looper until a given code shows up. Each test starts a new server and
 * manager, and tearDown releases the manager, stops the server and clears the property.
 */
package com.tm.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tm.monitoring.ErrorReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The engine against the stub server: steps, events, stored result, feedback, stop and release. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestManagerTest {
	private static final String URL_KEY = "app.speedtest.server.url";
	private StubServer server;
	private SpeedTestManager manager;
	/**
	 * Each entry holds the event code, progress and rate, in arrival order; run clears the list
	 * before each step.
	 */
	private final List<int[]> events = new ArrayList<>();
	/**
	 * Holds what the outer handler got, as "what:text" using the message's disclaimer text.
	 */
	private final List<String> outer = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		System.setProperty(URL_KEY, server.baseUrl());
		// Stored results are cleared first so the counts of stored results start from zero.
		ErrorReporter.getInstance().clearSpeedTestResults();
		manager = newManager();
	}

	@After
	public void tearDown() {
		manager.release();
		server.stop();
		System.clearProperty(URL_KEY);
	}

	private SpeedTestManager newManager() {
		SpeedTestConfig config = new SpeedTestConfig();
		config.setDownloadEnabled(true);
		config.setUploadEnabled(true);
		config.setPingEnabled(true);
		config.setServerLookupEnabled(true);
		config.setResultUploadEnabled(true);
		Handler outerHandler = new Handler(Looper.getMainLooper(), msg -> {
			outer.add(msg.what + ":" + msg.getData().getString("SPEEDTEST_DISCLAIMER_TEXT"));
			return true;
		});
		SpeedTestManager m = SpeedTestManager.getInstance(RuntimeEnvironment.getApplication(), config, outerHandler);
		m.setListener((code, progress, rate) -> events.add(new int[] { code, progress, rate }));
		m.prepare();
		return m;
	}

	/** Runs the main looper until the listener got code; returns that event. */
	private int[] await(int code) throws InterruptedException {
		// Up to 3000 rounds with a 5 ms sleep each, about 15 s before failing, leaving time for
		// work off the main thread.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int[] e : events) {
				// Any event in the list matches, not just the newest, so a code that arrived
				// during an earlier await still counts.
				if (e[0] == code) {
					return e;
				}
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no event " + code);
	}

	private int[] run(int step, int endCode) throws InterruptedException {
		events.clear();
		manager.runStep(step);
		return await(endCode);
	}

	@Test
	public void fullTestMeasuresStoresAndGetsFeedback() throws Exception {
		run(0, 1000);
		// The first step also sent the outer handler a message with what 2000 and a text naming
		// "speedtest_data_notif".
		assertTrue(outer.get(0).startsWith("2000:") && outer.get(0).contains("speedtest_data_notif"));
		run(8, 10);
		await(11);
		run(1, 100);
		int[] last = await(103);
		assertEquals(0, manager.getErrorCode());
		assertTrue(manager.getDownloadRate() > 0);
		assertEquals(100, last[1]);
		assertEquals(manager.getDownloadRate(), last[2]);
		run(2, 200);
		assertEquals(0, manager.getErrorCode());
		assertTrue(manager.getUploadRate() > 0);
		run(5, 300);
		// The first event after starting step 5 must be 310.
		assertEquals(310, events.get(0)[0]);
		await(313);
		await(304);
		assertEquals(0, manager.getPingResultCode());
		assertTrue(manager.getMinPing() >= 1 && manager.getPing() >= manager.getMinPing());

		manager.getHandler().sendEmptyMessage(1);
		// Sent twice, yet the check below expects the result stored only once.
		manager.getHandler().sendEmptyMessage(1);
		events.clear();
		manager.getHandler().sendEmptyMessage(600);
		await(601);
		SpeedTestResult[] stored = ErrorReporter.getInstance().getSpeedTestResults();
		assertEquals("stored once", 1, stored.length);
		assertEquals(manager.getDownloadRate(), stored[0].getDownloadSpeed());
		assertEquals(manager.getUploadRate(), stored[0].getUploadSpeed());
		assertEquals(manager.getMinPing(), stored[0].getPing(), 0);
		assertTrue(stored[0].getTimestamp() > 0 && stored[0].getNetworkType() != null);
		assertTrue(manager.fbValid);
		assertEquals("1", manager.fbId);
		// The feedback carries the stub's id "1" and the measured download rate.
		assertEquals(manager.getDownloadRate(), manager.fbDownload);
	}

	@Test
	public void unreachableServerFailsAndLaterStepsEndAtOnce() throws Exception {
		StubServer gone = StubServer.start(0);
		// A server started and then stopped gives a URL with nothing behind it.
		gone.stop();
		System.setProperty(URL_KEY, gone.baseUrl());
		run(0, 10);
		assertNotEquals(0, manager.getErrorCode());
		run(1, 100);
		// After the failed first step, step 1 ends at once with its single event.
		assertEquals(1, events.size());
		manager.getHandler().sendEmptyMessage(1);
		events.clear();
		manager.getHandler().sendEmptyMessage(600);
		await(601);
		assertEquals(0, ErrorReporter.getInstance().getSpeedTestResults().length);
		assertFalse(manager.fbValid);
	}

	@Test
	public void failedPingIsStoredAsZero() throws Exception {
		run(0, 1000);
		run(1, 100);
		run(2, 200);
		// Stopping the server before step 5 makes the ping fail, and the stored ping must be 0.
		server.stop();
		run(5, 300);
		assertNotEquals(0, manager.getPingErrorCode());
		assertNotEquals(0, manager.getPingResultCode());
		manager.getHandler().sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		SpeedTestResult[] stored = ErrorReporter.getInstance().getSpeedTestResults();
		assertEquals(1, stored.length);
		assertEquals(0, stored[0].getPing(), 0);
	}

	@Test
	public void stopAbortsTheRunningStepAndLaterSteps() throws Exception {
		run(0, 1000);
		events.clear();
		manager.runStep(5);
		// stop right after starting the step must still end it with code 300 and leave the manager
		// aborted.
		manager.stop();
		await(300);
		assertTrue(manager.isAborted());
		run(1, 100);
		run(5, 310);
		// After the stop, step 5 gives only its ending event.
		assertEquals(1, events.size());
		manager.getHandler().sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ErrorReporter.getInstance().getSpeedTestResults().length);
	}

	@Test
	public void releaseOfAnOldScreenLeavesTheNewManager() throws Exception {
		SpeedTestManager old = manager;
		manager = newManager();
		assertNotSame(old, manager);
		old.release();
		old.stop();
		// Once released, the old manager's handler must send no event for 101, while the new
		// manager's handler still does.
		old.getHandler().sendMessage(Message.obtain(old.getHandler(), 101));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
		manager.getHandler().sendEmptyMessage(101);
		await(101);
	}
}
