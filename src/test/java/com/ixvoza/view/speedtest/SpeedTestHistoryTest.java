/*
 * Robolectric tests for the speed-test history list, driven through the package-visible adapter,
 * deleteText and sort methods of SpeedTestHistoryActivity. Each test starts from three results
 * stored in ErrorReporter, sort mode 0 and the delete dialog enabled. order() reads the list as a
 * string of timestamp digits. Rows are checked through the adapter's getView, the same path the
 * list uses. deleteActive() reports whether the delete text has a click listener, which the tests
 * expect only while some row is checked.
 */
package com.ixvoza.view.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.util.SpeedTestSettingsStore;
import com.tm.monitoring.ErrorReporter;
import com.tm.speedtest.SpeedTestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** History list: sort keys and their memory, checking and deleting, and opening an entry. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestHistoryTest {
	/**
	 * Replaced by open() in tests that reopen the screen, so the helpers read the current
	 * instance.
	 */
	private SpeedTestHistoryActivity activity;

	@Before
	public void setUp() {
		ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.clearSpeedTestResults();
		// Timestamps 1000, 2000 and 3000 become the digits 1, 2 and 3 in order(); result 2 is the
		// only mobile one and the only one with a zero ping and latitude.
		reporter.addSpeedTestResult(result(1000, "wlan", 5000, 900, 30, 52.5));
		reporter.addSpeedTestResult(result(2000, "mobile", 9000, 800, 0, 0));
		reporter.addSpeedTestResult(result(3000, "wlan", 1000, 300, 10, 48.1));
		// Mode 0 gives the newest-first order, so order() starts as "321".
		SpeedTestSettingsStore.setSortMode(0);
		SpeedTestSettingsStore.setDeleteDialogDisabled(false);
		activity = open();
	}

	/**
	 * Longitude is a quarter of latitude, so a zero latitude also gives a zero longitude, which
	 * leaves result 2 with no location.
	 */
	private static SpeedTestResult result(long time, String type, int download, int upload, double ping, double lat) {
		SpeedTestResult r = new SpeedTestResult();
		r.setTimestamp(time);
		r.setNetworkType(type);
		r.setNetworkDetail(type.equals("mobile") ? "LTE" : "");
		r.setDownloadRaw(download);
		r.setUploadRaw(upload);
		r.setPingValue(ping);
		r.setLatitude(lat);
		r.setLongitude(lat / 4);
		return r;
	}

	/**
	 * Idling after setup lets any work queued on the main looper during setup finish before the
	 * adapter is read.
	 */
	private static SpeedTestHistoryActivity open() {
		SpeedTestHistoryActivity a = Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Appends timestamp/1000 for each adapter position, e.g. timestamps 3000, 2000 and 1000 give
	 * "321".
	 */
	private String order() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			sb.append(((SpeedTestResult) activity.adapter.getItem(i)).getTimestamp() / 1000);
		}
		return sb.toString();
	}

	/**
	 * Binds the position through the adapter, passing row as a recycled view when it is not null,
	 * then sets the box so the item's checked state follows.
	 */
	private CheckBox check(int position, View row, boolean checked) {
		View bound = activity.adapter.getView(position, row, activity.getListView());
		CheckBox box = bound.findViewById(IdResources.checkBox);
		box.setChecked(checked);
		return box;
	}

	private boolean deleteActive() {
		return activity.deleteText.hasOnClickListeners();
	}

	@Test
	public void sortsByFiveKeysAndRemembersTheLast() {
		assertEquals("321", order());
		activity.sortNetwork(null);
		// Network: the mobile result 2 comes first, then the wlan results 3 and 1.
		assertEquals("231", order());
		activity.sortDownload(null);
		// Download descending: 9000, 5000 and 1000 give "213".
		assertEquals("213", order());
		activity.sortUpload(null);
		// Upload descending: 900, 800 and 300 give "123".
		assertEquals("123", order());
		activity.sortDate(null);
		assertEquals("321", order());
		activity.sortPing(null);
		// Ping: 10 and 30 ascending, then the zero ping of result 2 last, give "312".
		assertEquals("312", order());
		// A new screen restores the last key chosen: ping is stored as mode 4 and gives the same
		// order.
		activity = open();
		assertEquals(4, SpeedTestSettingsStore.getSortMode());
		assertEquals("312", order());
	}

	@Test
	public void deletesCheckedAfterConfirmOrAtOnceAfterDontAskAgain() {
		assertFalse(deleteActive());
		// Checking position 0 (result 3) enables delete, and OK in the confirm dialog removes it
		// from the list and from ErrorReporter.
		check(0, null, true);
		assertTrue(deleteActive());
		activity.deleteText.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(IdResources.button_ok).performClick();
		assertEquals("21", order());
		assertEquals(2, ErrorReporter.getInstance().getSpeedTestResults().length);

		// After the delete, no leftover check may keep delete enabled once this row is unchecked
		// again.
		check(0, null, true);
		check(0, null, false);
		assertFalse("nothing checked after a delete", deleteActive());
		// A check made before a re-sort must also be gone once the rebuilt list's row is
		// unchecked.
		check(0, null, true);
		activity.sortDate(null);
		check(0, null, true);
		check(0, null, false);
		assertFalse("nothing checked after a rebuild", deleteActive());

		// Rebinding the checked row view to position 1 must not move the check: item 0 stays
		// checked and is the one deleted next.
		View row = check(0, null, true).getRootView();
		activity.adapter.getView(1, row, activity.getListView());
		assertTrue("a recycled row leaves its old item checked",
				((SpeedTestResult) activity.adapter.getItem(0)).isChecked());
		activity.deleteText.performClick();
		confirm = ShadowDialog.getLatestDialog();
		// Don't ask again deletes at once, leaving only result 1, and stores the setting.
		confirm.findViewById(IdResources.button_do_not_ask_again).performClick();
		assertEquals("1", order());
		assertTrue(SpeedTestSettingsStore.isDeleteDialogDisabled());

		// With the dialog disabled, delete removes the last result without a new dialog, so the
		// latest dialog is still the old one.
		check(0, null, true);
		activity.deleteText.performClick();
		assertSame(confirm, ShadowDialog.getLatestDialog());
		assertEquals(0, activity.adapter.getCount());
		assertEquals(0, ErrorReporter.getInstance().getSpeedTestResults().length);
	}

	@Test
	public void resultsClearedElsewhereLeaveTheListWhenItResumes() {
		// A second screen is built here so that its controller can pause and resume it; the screen
		// from setUp is left aside.
		ActivityController<SpeedTestHistoryActivity> screen = Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		activity = screen.get();
		assertEquals(3, activity.adapter.getCount());
		// Clearing the store behind the screen's back must be picked up on resume, and
		// deleteSelected() on an empty list must not fail or bring results back.
		ErrorReporter.getInstance().clearSpeedTestResults();
		screen.pause().resume();
		assertEquals(0, activity.adapter.getCount());
		activity.deleteSelected();
		assertEquals(0, ErrorReporter.getInstance().getSpeedTestResults().length);
	}

	@Test
	public void entryWithLocationOpensMapElseNoLocationDialog() {
		// Position 2 is result 1, which has a location and a 30 ms ping, so it opens the map
		// screen with one marker.
		activity.getListView().getOnItemClickListener().onItemClick(activity.getListView(), null, 2, 0);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpeedTestHistoryMapActivity.class.getName(), map.getComponent().getClassName());
		SpeedTestHistoryMapActivity screen = Robolectric.buildActivity(SpeedTestHistoryMapActivity.class, map).setup().get();
		// The ping label puts the value and the unit on two lines.
		assertEquals("30\n ms", ((TextView) screen.findViewById(IdResources.pingavg)).getText().toString());
		// The map's marker list is read by reflection from its markers field.
		List<Marker> markers = ReflectionHelpers.getField(screen.mapView.getMap(), "markers");
		assertEquals(1, markers.size());

		// Position 1 is result 2, with latitude and longitude 0: no activity starts and a dialog
		// shows instead.
		activity.getListView().getOnItemClickListener().onItemClick(activity.getListView(), null, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
