/*
 * Robolectric tests for the settings and about screens: the reset-all-data button and its confirm
 * dialog, the version line and the legal notices dialog, and which page the about screen's WebView
 * loads. For the remote-page tests, serve() starts a local HttpServer and points the app at it
 * through a system property. loadedUrl() then builds a fresh AboutActivity and reads the last URL
 * its WebView shadow loaded. The server field is shared by serve() and reset(), and reset() stops
 * any server a test left running.
 */
package com.ixvoza.view.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.tm.monitoring.ErrorReporter;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.main.AppState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	/**
	 * Set by serve() and stopped by reset(); null when the running test started no server or
	 * already stopped its own.
	 */
	private HttpServer server;

	/**
	 * Running both before and after each test stops any leftover server and clears AppState, so no
	 * test sees another's state.
	 */
	@Before
	@After
	public void reset() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		AppState.reset();
	}

	@Test
	public void resetAsksFirstThenConfirmResetsAndCancelOnlyCloses() {
		OptInOutCore.optIn();
		// Stores one DailyUsage row with day 1, so storedDays() can show whether the reset really
		// cleared the data.
		ContentValues day = new ContentValues();
		day.put("day", 1);
		ErrorReporter.getDatabase().getWritableDatabase().insert("DailyUsage", null, day);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(IdResources.button_reset_all_data).getVisibility());
		assertTrue(activity.findViewById(IdResources.button_2).isShown());

		// The first click may only open the dialog: no toast yet, and cancel closes it with the
		// row still stored.
		activity.findViewById(IdResources.button_reset_all_data).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(ShadowToast.getLatestToast());
		dialog.findViewById(IdResources.button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, storedDays());

		// Second round: OK closes the dialog, shows the reset toast and leaves no DailyUsage row
		// for day 1.
		activity.findViewById(IdResources.button_reset_all_data).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(IdResources.button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(StringIds.vodafone_settings_reset_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedDays());
	}

	/**
	 * Counts the DailyUsage rows whose day is 1, read straight from the ErrorReporter database.
	 */
	private static long storedDays() {
		return DatabaseUtils.queryNumEntries(ErrorReporter.getDatabase().getReadableDatabase(), "DailyUsage", "day = ?", new String[] {"1"});
	}

	@Test
	public void aboutShowsVersionAndLegalNotices() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(IdResources.txt_1)).getText().toString();
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		assertTrue(text, text.endsWith(" " + version));
		activity.findViewById(IdResources.googleNotices).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(IdResources.legal_notices_txt));
	}

	@Test
	public void aboutLoadsTheMatchingRemotePage() throws Exception {
		// The entries are semicolon-separated strings that differ in their first and fifth fields,
		// and the test expects the second one to be chosen over the first.
		serve(";;;;zz;http://127.0.0.1/other.html", "10;;;;en;http://127.0.0.1/about-en.html");
		assertEquals("http://127.0.0.1/about-en.html", loadedUrl());
	}

	@Test
	public void aboutFallsBackToTheLocalPage() throws Exception {
		// With no server started by this test, the about screen shows the bundled asset page.
		assertEquals("file:///android_asset/about.html", loadedUrl());
		// None of these three entries may be used: one differs from the matching entry in its
		// fifth field, one carries 99 in its first field and one has no valid URL, so the local
		// page stays.
		serve(";;;;zz;http://127.0.0.1/other.html", "99;;;;;http://127.0.0.1/future.html", ";;;;en;not a url");
		assertEquals("file:///android_asset/about.html", loadedUrl());
		// Stopping the server makes the request fail, and nulling the field keeps reset() from
		// stopping it a second time.
		server.stop(0);
		server = null;
		assertEquals("file:///android_asset/about.html", loadedUrl());
	}

	/**
	 * Builds {"vf.netperform.about.urls":[...]} with each entry quoted, e.g. serve("a", "b") gives
	 * ["a","b"], and serves it Base64-encoded at every path.
	 */
	private void serve(String... entries) throws Exception {
		StringBuilder json = new StringBuilder("{\"vf.netperform.about.urls\":[");
		for (int i = 0; i < entries.length; i++) {
			json.append(i > 0 ? "," : "").append('"').append(entries[i]).append('"');
		}
		// The body is URL-safe Base64 of the UTF-8 JSON, so the app has to decode it before
		// parsing; its length is known here for sendResponseHeaders.
		final byte[] body = Base64.encode(json.append("]}").toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
		// Port 0 lets the system pick a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// app.server.url is how the app finds the server, so it must carry the port chosen above.
		System.setProperty("app.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private String loadedUrl() {
		// Running AsyncTask work directly on the calling thread makes the remote lookup finish
		// inside setup(), before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Idling the main looper lets queued work reach the WebView before its last loaded URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) activity.findViewById(IdResources.web_0)).getLastLoadedUrl();
	}
}
