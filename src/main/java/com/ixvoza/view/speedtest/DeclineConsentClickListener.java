/*
 * Handles the decline button of the consent dialog on the test screen. It runs the same steps as
 * ConsentClickListener, except that it switches CallPreferences off instead of on.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;

import com.tm.settings.prefs.CallPreferences;
import com.tm.core.OptInOutCore;

final class DeclineConsentClickListener implements View.OnClickListener {
    final SpeedTestActivityV2 activity;
    final boolean optedIn;
    final View originator;
    final AlertDialog dialog;

    DeclineConsentClickListener(SpeedTestActivityV2 speedTestActivity, boolean optedIn, View originator, AlertDialog dialog) {
        activity = speedTestActivity;
        this.optedIn = optedIn;
        this.originator = originator;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View button) {
        if (!optedIn)
            OptInOutCore.optIn();

        if (originator != null)
            originator.setPressed(true);

        // The preference is written before the dialog closes and before step 8 runs, so that step
        // runs with the choice already stored.
        CallPreferences.setSddsEnabled(false);
        dialog.dismiss();
        activity.testManager.runStep(8);
    }
}
