/*
 * Handles the retry button of a test-screen dialog: it marks the originating view pressed, resets
 * the start button, closes the dialog and clears the shown results.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final SpeedTestActivityV2 activity;
    final View clickedView;
    final AlertDialog dialog;

    RetryClickListener(SpeedTestActivityV2 speedTestActivity, View originator, AlertDialog dialog) {
        activity = speedTestActivity;
        clickedView = originator;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View button) {
        // originator may be null, so the pressed state is set only when a view was given.
        if (clickedView != null)
            clickedView.setPressed(true);
        activity.resetStartButton();
        dialog.dismiss();
        activity.resetResults();
    }
}
