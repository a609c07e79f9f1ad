/*
 * Checks that the info screen's service button changes the opt-in state only through its
 * confirmation dialog, and that the state text follows OptInOutCore however that state changes.
 * Each test builds a fresh activity, and AppState.reset runs before and after each test, so opt-in
 * and observers do not carry over between tests.
 */
package com.ixvoza.view.info;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.main.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Before
	@After
	public void reset() throws Exception {
		AppState.reset();
	}

	@Test
	public void startAndStopTheServiceOnlyAfterConfirm() {
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertFalse(OptInOutCore.isOptedIn());
		assertState(activity, StringIds.vodafone_main_service_state_inactive);

		// Cancel on the start dialog must leave the state unchanged; only ok flips it, after which
		// the same button offers the stop dialog.
		answer(activity, StringIds.vodafone_main_dialog_start_service_title, IdResources.button_cancel);
		assertFalse(OptInOutCore.isOptedIn());
		assertState(activity, StringIds.vodafone_main_service_state_inactive);

		answer(activity, StringIds.vodafone_main_dialog_start_service_title, IdResources.button_ok);
		assertTrue(OptInOutCore.isOptedIn());
		assertState(activity, StringIds.vodafone_main_service_state_active);

		answer(activity, StringIds.vodafone_main_dialog_stop_service_title, IdResources.button_cancel);
		assertTrue(OptInOutCore.isOptedIn());

		answer(activity, StringIds.vodafone_main_dialog_stop_service_title, IdResources.button_ok);
		assertFalse(OptInOutCore.isOptedIn());
		assertState(activity, StringIds.vodafone_main_service_state_inactive);
	}

	@Test
	public void stateFollowsOptInFromElsewhere() {
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		OptInOutCore.optIn();
		// Runs the main-looper work that optIn posted before the text is checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertState(activity, StringIds.vodafone_main_service_state_active);
	}

	/**
	 * Taps the service button, checks that the dialog it opens has the expected title (start or
	 * stop, depending on the current state), taps one of the dialog's buttons and requires the
	 * dialog to close.
	 */
	private static void answer(InfoActivity activity, int title, int button) {
		activity.findViewById(IdResources.startService).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(title), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	private static void assertState(InfoActivity activity, int state) {
		// txt_3 is the view that shows the service state text.
		assertEquals(activity.getString(state), ((TextView) activity.findViewById(IdResources.txt_3)).getText().toString());
	}
}
