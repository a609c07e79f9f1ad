/*
 * Robolectric test that opens five screens and checks, for each, which tab is marked selected,
 * that each other tab and the settings icon present starts its own screen, and that back finishes
 * the screen. check() pairs each tab id with the activity it should open by index. AppState is
 * reset around the test.
 */
package com.ixvoza.view.toolbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.info.HowToActivity;
import com.ixvoza.view.info.InfoActivity;
import com.ixvoza.view.main.AppState;
import com.ixvoza.view.settings.AboutActivity;
import com.ixvoza.view.settings.SettingsActivity;
import com.ixvoza.view.speedtest.SpeedTestActivityV2;
import com.ixvoza.view.usage.UsageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarHelperTest {

	/**
	 * Runs before and after each test so AppState from one test does not reach another.
	 */
	@Before
	@After
	public void reset() throws Exception {
		AppState.reset();
	}

	@Test
	public void tabsAndSettingsIconOpenTheirScreensAndBackReturns() {
		// The screens are checked as an opted-in user.
		OptInOutCore.optIn();
		// Settings, about, info and how-to show the info tab as selected; only the usage screen
		// selects usage.
		check(SettingsActivity.class, IdResources.info);
		check(AboutActivity.class, IdResources.info);
		check(InfoActivity.class, IdResources.info);
		check(HowToActivity.class, IdResources.info);
		check(UsageActivity.class, IdResources.usage);
	}

	private static void check(Class<? extends Activity> screen, int selectedTab) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		assertTrue(screen.getName(), activity.findViewById(selectedTab).isSelected());
		// tabs[i] must open targets[i], and actionIcon opens the settings screen.
		int[] tabs = {IdResources.speed, IdResources.usage, IdResources.info, IdResources.actionIcon};
		Class<?>[] targets = {SpeedTestActivityV2.class, UsageActivity.class, InfoActivity.class, SettingsActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			View tab = activity.findViewById(tabs[i]);
			// Tabs missing from a screen's layout and the already selected tab are not clicked.
			if (tab != null && tabs[i] != selectedTab) {
				// performClick() returns true only when a listener ran, so a tab without a
				// listener fails here.
				assertTrue(screen.getName(), tab.performClick());
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(screen.getName(), targets[i].getName(), started.getComponent().getClassName());
			}
		}
		// Screens with a back view use it, the others use the system back, and either way the
		// activity must end up finishing.
		View back = activity.findViewById(IdResources.goBack);
		if (back != null) {
			back.performClick();
		} else {
			activity.onBackPressed();
		}
		assertTrue(screen.getName(), activity.isFinishing());
	}
}
