package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;

import com.tm.settings.prefs.CallPreferences;
import com.tm.core.OptInOutCore;

final class ConsentClickListener implements View.OnClickListener {
    final SpeedTestActivityV2 activity;
    final boolean optedIn;
    final View clickedView;
    final AlertDialog dialog;

    ConsentClickListener(SpeedTestActivityV2 speedTestActivity, boolean optedIn, View originator, AlertDialog dialog) {
        activity = speedTestActivity;
        this.optedIn = optedIn;
        this.clickedView = originator;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // optedIn is the opt-in state captured when the dialog was built; false opts in here.
        // Accepting turns CallPreferences on, then action 8 continues.
        if (!optedIn)
            OptInOutCore.optIn();
        if (clickedView != null)
               clickedView.setPressed(true);
        CallPreferences.setSddsEnabled(true);
        dialog.dismiss();
        activity.testManager.runStep(8);
    }
}
