/*
 * Robolectric tests that run SpeedTestActivityV2 against a StubServer named by system properties,
 * covering a full measurement and the dialogs shown before one. Background work talks to the
 * running stub while the main looper runs on a fake clock. settle() therefore advances that clock
 * in 50 ms steps with short real sleeps, and runUntilStarted() repeats this until the screen
 * starts another activity. network() sets the active connection and the roaming flag through
 * Robolectric shadows before start is pressed. setUp() and tearDown() own the stub, the two
 * properties and the activity lifecycle.
 */
package com.ixvoza.view.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.view.IdResources;
import com.tm.core.OptInOutCore;
import com.tm.monitoring.ErrorReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.Duration;

import stubserver.StubServer;

/** The speed test screen against the stub server: a full run, and the checks before a test. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private ActivityController<SpeedTestActivityV2> controller;
	private SpeedTestActivityV2 activity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		// The URL property is set before the activity is built, so the screen talks to this stub.
		System.setProperty("app.speedtest.server.url", server.baseUrl());
		// With feedback enabled the result carries comparison extras; the first test clears the
		// property to check that they go away.
		System.setProperty("app.speedtest.feedback.enabled", "true");
		// An empty result store lets the tests count stored results from zero.
		ErrorReporter.getInstance().clearSpeedTestResults();
		// Each test starts on non-roaming Wi-Fi.
		network(ConnectivityManager.TYPE_WIFI, false);
		controller = Robolectric.buildActivity(SpeedTestActivityV2.class).setup();
		activity = controller.get();
		settle(200);
	}

	@After
	public void tearDown() {
		// The activity is torn down before the stub stops, then both properties are cleared so
		// later tests start without them.
		controller.pause().stop().destroy();
		server.stop();
		System.clearProperty("app.speedtest.server.url");
		System.clearProperty("app.speedtest.feedback.enabled");
	}

	/**
	 * A negative type means no active network at all; any other type gives a connected NetworkInfo
	 * whose type name is set by reflection to WIFI or MOBILE.
	 */
	private void network(int type, boolean roaming) {
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		if (info != null) {
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(roaming);
	}

	/**
	 * Steps the fake clock 50 ms at a time with a 2 ms real sleep per step so background threads
	 * get real time; settle(200) is four steps with at least 8 ms of real sleep.
	 */
	private void settle(long fakeMillis) throws InterruptedException {
		for (long t = 0; t < fakeMillis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
		}
	}

	/** Runs until the screen starts another activity. */
	private Intent runUntilStarted() throws InterruptedException {
		// Allows up to 4000 rounds of 50 fake ms, about 200 fake seconds and at least 8 real
		// seconds of sleep, before failing with an AssertionError.
		for (int i = 0; i < 4000; i++) {
			settle(50);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("nothing started");
	}

	private Button start() {
		return activity.findViewById(IdResources.button_start);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int progress(int id) {
		return ((ProgressBar) activity.findViewById(id)).getProgress();
	}

	private static void click(Dialog dialog, int id) {
		View button = dialog.findViewById(id);
		assertNotNull(button);
		button.performClick();
	}

	/**
	 * Usable means enabled and holding a click listener; the roaming test shows the listener is
	 * removed while a dialog waits.
	 */
	private void assertStartUsable() {
		assertTrue(start().isEnabled());
		assertTrue(start().hasOnClickListeners());
	}

	@Test
	public void startMeasuresAndOpensTheResultScreenWithComparison() throws Exception {
		assertStartUsable();
		start().performClick();
		Intent result = runUntilStarted();
		assertEquals(SpeedTestResultActivity.class.getName(), result.getComponent().getClassName());

		// The Mbps strings are raw/1000 with one decimal, e.g. a raw 12340 gives "12.3".
		DecimalFormat mbps = new DecimalFormat("##0.0");
		int download = result.getIntExtra("st.dl.raw", 0);
		int upload = result.getIntExtra("st.ul.raw", 0);
		int ping = result.getIntExtra("st.ping.raw", 0);
		assertTrue(download > 0 && upload > 0 && ping >= 1);
		assertEquals(mbps.format(download / 1000.0), result.getStringExtra("st.dl.value"));
		assertEquals(mbps.format(upload / 1000.0) + " Mbps", text(IdResources.vf_speedtest_uploadresult));
		assertEquals(ping + " ms", text(IdResources.vf_speedtest_pingresult));
		// All three progress bars end full at 100.
		assertEquals(100, progress(IdResources.bar_0));
		assertEquals(100, progress(IdResources.bar_1));
		assertEquals(100, progress(IdResources.bar_2));
		assertNotNull(activity.findViewById(IdResources.needle).getAnimation());
		// With only this result stored, the comparison value equals the measured download.
		assertEquals("the stub compares with the mean of one result", download, result.getIntExtra("st.fb.dl", -1));
		assertEquals(1, ErrorReporter.getInstance().getSpeedTestResults().length);
		// Start is checked only after another 1100 fake ms, which gives the screen time to
		// re-enable it.
		settle(1100);
		assertStartUsable();

		// The result screen is built from the same intent and must show the download string and a
		// full comparison bar.
		SpeedTestResultActivity screen = Robolectric.buildActivity(SpeedTestResultActivity.class, result).setup().get();
		assertEquals(result.getStringExtra("st.dl.value"),
				((TextView) screen.findViewById(IdResources.vf_speedtest_downloadresult_for_feedback)).getText().toString());
		assertEquals(100, ((ProgressBar) screen.findViewById(IdResources.bar_fb_download)).getProgress());
		assertFalse(((TextView) screen.findViewById(IdResources.txt_fb_download)).getText().toString().isEmpty());

		// Without the feedback property, the second run must carry neither comparison extra, even
		// though an earlier result is stored.
		System.clearProperty("app.speedtest.feedback.enabled");
		start().performClick();
		Intent second = runUntilStarted();
		assertTrue(second.getIntExtra("st.dl.raw", 0) > 0);
		assertFalse("no comparison from the earlier test", second.hasExtra("st.fb.dl") || second.hasExtra("st.fb.ping"));
		assertEquals(2, ErrorReporter.getInstance().getSpeedTestResults().length);
	}

	@Test
	public void noDataConnectionShowsAlertAndKeepsStartUsable() throws Exception {
		// No active network: the alert shows, start stays usable and the wait-for-server bar stays
		// invisible.
		network(-1, false);
		start().performClick();
		settle(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertStartUsable();
		assertEquals(View.INVISIBLE, activity.findViewById(IdResources.resultBar_wait_for_server).getVisibility());
	}

	@Test
	public void roamingWarnsFirstThenConsentCancelRestoresStart() throws Exception {
		// Roaming on mobile shows a warning first; while it shows, start has no listener, and
		// cancel gives the listener back.
		network(ConnectivityManager.TYPE_MOBILE, true);
		start().performClick();
		settle(100);
		Dialog roaming = ShadowDialog.getLatestDialog();
		assertTrue(roaming.isShowing());
		assertFalse(start().hasOnClickListeners());
		click(roaming, IdResources.button_cancel);
		assertStartUsable();

		start().performClick();
		roaming = ShadowDialog.getLatestDialog();
		// After OK the consent dialog appears later, so the latest dialog is polled for up to 400
		// steps of 50 fake ms until it differs from the roaming one.
		click(roaming, IdResources.button_ok);
		Dialog consent = roaming;
		for (int i = 0; i < 400 && consent == roaming; i++) {
			settle(50);
			consent = ShadowDialog.getLatestDialog();
		}
		assertTrue(consent != roaming && consent.isShowing());
		// Cancelling consent closes the dialog and leaves start usable without running a test.
		click(consent, IdResources.button_cancel);
		assertFalse(consent.isShowing());
		assertStartUsable();
	}

	@Test
	public void consentOkOnMeteredNetworkRunsTheTest() throws Exception {
		// Non-roaming mobile skips the roaming warning and goes straight to consent, which is
		// found by polling until any dialog shows.
		network(ConnectivityManager.TYPE_MOBILE, false);
		boolean optedIn = OptInOutCore.isOptedIn();
		start().performClick();
		Dialog consent = null;
		for (int i = 0; i < 400 && consent == null; i++) {
			settle(50);
			consent = ShadowDialog.getLatestDialog();
		}
		TextView notice = consent.findViewById(IdResources.txt_1);
		assertTrue("stub's data notice", notice.getText().toString().contains("several megabytes"));
		// Don't ask again is visible exactly when the user was already opted in before pressing
		// start.
		assertEquals(optedIn, consent.findViewById(IdResources.button_do_not_ask_again).getVisibility() == View.VISIBLE);
		// OK runs the test through to the result screen and leaves the user opted in.
		click(consent, IdResources.button_ok);
		assertEquals(SpeedTestResultActivity.class.getName(), runUntilStarted().getComponent().getClassName());
		assertTrue(OptInOutCore.isOptedIn());
	}
}
