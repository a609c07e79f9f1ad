/*
 * Robolectric tests for the usage screen's mobile and Wi-Fi tabs and its info button. setUp()
 * installs three fake apps whose per-uid traffic comes from the UidTraffic shadow, sets
 * device-wide counters through ShadowTrafficStats and builds the activity; tearDown() restores
 * both. Text that is filled in later is awaited with AppState.idleUntil. Chart bars are counted by
 * drawing onto a counting Canvas, and the top-app rows are flattened into one string for
 * comparison.
 */
package com.ixvoza.view.usage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.info.HowToActivity;
import com.ixvoza.view.main.AppState;

import java.util.HashMap;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Registers UidTraffic so that per-uid TrafficStats calls read the BYTES map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageActivityTest.UidTraffic.class)
public class UsageActivityTest {

	/** Per-app sent and received bytes; apps without an entry have no counters. */
	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		/**
		 * Bytes per uid, filled in setUp() and cleared in tearDown(); the map is static because
		 * the shadow methods are static.
		 */
		static final Map<Integer, Long> BYTES = new HashMap<>();

		@Implementation
		protected static long getUidTxBytes(int uid) {
			// Sent and received both return the entry, so each app's total is twice that value;
			// unknown uids get -1, the TrafficStats value for unsupported.
			return BYTES.getOrDefault(uid, -1L);
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return BYTES.getOrDefault(uid, -1L);
		}
	}

	private ActivityController<UsageActivity> controller;
	private UsageActivity activity;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// Totals of 985, 10 and 5 out of 1000 give shares of 98.5%, 1% and 0.5%; the expected list
		// reads "Alpha 98%, Beta 1%, " with no Gamma row.
		String[] apps = {"Alpha", "Beta", "Gamma"};
		long[] bytes = {985, 10, 5};
		for (int i = 0; i < apps.length; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = "test." + apps[i];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			// Each app gets uid 20000 + i, and that uid maps back to its package name.
			info.applicationInfo.uid = 20000 + i;
			info.applicationInfo.nonLocalizedLabel = apps[i];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(20000 + i, info.packageName);
			UidTraffic.BYTES.put(20000 + i, bytes[i]);
		}
		OptInOutCore.optIn();
		// Mobile is 3 MiB received plus 1 MiB sent, shown as 4.0 MB; the total is 12 MiB, and
		// Wi-Fi shows the remaining 8.0 MB.
		ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024);
		ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
		ShadowTrafficStats.setTotalRxBytes(10 * 1024 * 1024);
		ShadowTrafficStats.setTotalTxBytes(2 * 1024 * 1024);
		controller = Robolectric.buildActivity(UsageActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		// Clears both the shadow's counters and the per-uid map so that they don't reach other
		// tests.
		ShadowTrafficStats.restoreDefaults();
		UidTraffic.BYTES.clear();
		AppState.reset();
	}

	@Test
	public void mobileTabShowsTodaysTrafficBarsCallsAndTopApps() throws Exception {
		// The data text is filled in later, so it is awaited before the check.
		TextView data = waitForText(IdResources.txt_6);
		assertEquals(activity.getString(StringIds.vodafone_monitor_data_mobile_title) + " 4.0 MB", data.getText().toString());
		assertEquals(activity.usageData.getSeries0().length, bars(IdResources.mobileChart));
		// One bar per value of the series, and at least 30 of them.
		assertTrue(bars(IdResources.mobileChart) >= 30);
		for (int id : new int[] {IdResources.bar_txt_0, IdResources.bar_txt_1}) {
			String text = ((TextView) activity.findViewById(id)).getText().toString();
			// Each bar label is either "---" or a percentage with one decimal, such as "12.5%".
			assertTrue(text, text.equals("---") || text.matches("\\d+\\.\\d%"));
		}
		String calls = ((TextView) activity.findViewById(IdResources.txt_4)).getText().toString();
		assertTrue(calls, calls.startsWith(activity.getString(StringIds.vodafone_monitor_calls_title) + " "));
		assertEquals(activity.usageData.getMonthlySeries().length, bars(IdResources.voiceChart));
		assertEquals("Alpha 98%, Beta 1%, ", topApps(IdResources.toptenapps_mobile));
		// Pause and resume must rebuild the same rows, not add to them.
		controller.pause().resume();
		assertEquals("Alpha 98%, Beta 1%, ", topApps(IdResources.toptenapps_mobile));
	}

	@Test
	public void wifiTabShowsTodaysTrafficChartAndTopApps() throws Exception {
		activity.findViewById(IdResources.wifi).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(IdResources.wifiView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(IdResources.mobileView).getVisibility());
		TextView data = waitForText(IdResources.txt_wifi_0);
		assertEquals(activity.getString(StringIds.vodafone_monitor_data_wifi_title) + " 8.0 MB", data.getText().toString());
		assertEquals(activity.usageData.getSeries1().length, bars(IdResources.wifiChart));
		assertEquals("Alpha 98%, Beta 1%, ", topApps(IdResources.toptenapps_wifi));
		// Clicking the already active Wi-Fi tab again and then resuming must leave its top-apps
		// list unchanged.
		activity.findViewById(IdResources.wifi).performClick();
		controller.pause().resume();
		assertEquals("Alpha 98%, Beta 1%, ", topApps(IdResources.toptenapps_wifi));
	}

	@Test
	public void infoButtonOpensHowToExpandedAtItsSection() {
		// The info button's tag is passed as jumpToPosition and names the how-to section to open.
		View info = activity.findViewById(IdResources.info_0);
		info.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HowToActivity.class.getName(), intent.getComponent().getClassName());
		String section = intent.getStringExtra("jumpToPosition");
		assertEquals(info.getTag(), section);

		// The section starts expanded, so a click on it must leave fewer views under it.
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, intent).setup().get();
		ViewGroup target = (ViewGroup) howTo.getWindow().getDecorView().findViewWithTag(section);
		int expanded = count(target);
		target.performClick();
		assertTrue(expanded > count(target));
		// The header may sit at either level, and it must name the network section.
		View title = howTo.findViewById(IdResources.header_label_first_level);
		title = title != null ? title : howTo.findViewById(IdResources.header_label_second_level);
		assertEquals(activity.getString(StringIds.vodafone_footer_item_network), ((TextView) title).getText().toString());
	}

	/**
	 * Returns once the view holds any text, with AppState.idleUntil doing the waiting.
	 */
	private TextView waitForText(int id) throws InterruptedException {
		TextView view = (TextView) activity.findViewById(id);
		AppState.idleUntil(() -> view.getText().length() > 0);
		return view;
	}

	/** Bars the chart in the given chart box draws. */
	private int bars(int chartBox) {
		// The chart box must hold exactly one GraphicalView.
		ViewGroup box = (ViewGroup) activity.findViewById(chartBox).findViewById(IdResources.chartviewR);
		assertEquals(1, box.getChildCount());
		GraphicalView chart = (GraphicalView) box.getChildAt(0);
		// A 310 by 100 layout gives the chart a fixed size to draw in, and each drawRect call is
		// counted as one bar.
		chart.layout(0, 0, 310, 100);
		// A one-element array lets the anonymous Canvas change the count.
		final int[] rects = {0};
		chart.draw(new Canvas() {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint paint) {
				rects[0]++;
			}
		});
		return rects[0];
	}

	/**
	 * Flattens each row to "name value, ", so two rows give "Alpha 98%, Beta 1%, ".
	 */
	private String topApps(int listId) {
		ViewGroup list = (ViewGroup) activity.findViewById(listId);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(IdResources.appName)).getText()).append(' ')
					.append(((TextView) list.getChildAt(i).findViewById(IdResources.value)).getText()).append(", ");
		}
		return rows.toString();
	}

	/**
	 * Counts a view and every view beneath it, e.g. a group with two plain children gives 3.
	 */
	private static int count(View view) {
		int n = 1;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += count(((ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}
}
