/*
 * Handles the cancel button of the roaming warning: it resets the start button that
 * RoamingWarningClickListener disabled, then closes the dialog, so no test starts.
 */
package com.ixvoza.view.speedtest;

import android.view.View;

import com.ixvoza.view.util.DialogUtils;

final class RoamingCancelClickListener implements
        View.OnClickListener {
    final RoamingWarningClickListener parent;

    RoamingCancelClickListener(final RoamingWarningClickListener warningListener) {
        parent = warningListener;
    }

    @Override
    public final void onClick(View button) {
        parent.activity.resetStartButton();
        DialogUtils.dismissDialog();
    }
}
