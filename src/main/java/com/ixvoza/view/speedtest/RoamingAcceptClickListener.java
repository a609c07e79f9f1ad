package com.ixvoza.view.speedtest;

import android.view.View;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.util.DialogUtils;

final class RoamingAcceptClickListener implements
        View.OnClickListener {
    final boolean roaming;
    final RoamingWarningClickListener parent;

    RoamingAcceptClickListener(RoamingWarningClickListener warningListener, boolean optedIn) {
        parent = warningListener;
        this.roaming = optedIn;
    }

    @Override
    public final void onClick(View view) {
        // roaming holds the opt-in state captured when the warning was shown. When false,
        // accepting opts in before the test starts.
        if (!roaming)
            OptInOutCore.optIn();
        DialogUtils.dismissDialog();
        parent.activity.startTest();
    }
}
