package com.ixvoza.view.speedtest;

import android.view.View;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.util.DialogUtils;

final class RoamingAcceptClickListener implements
        View.OnClickListener {
    final boolean optedIn;
    final RoamingWarningClickListener parent;

    RoamingAcceptClickListener(RoamingWarningClickListener warningListener, boolean optedIn) {
        parent = warningListener;
        this.optedIn = optedIn;
    }

    @Override
    public final void onClick(View view) {
        // optedIn is the opt-in state captured when the warning was shown. When false,
        // accepting opts in before the test starts.
        if (!optedIn)
            OptInOutCore.optIn();
        DialogUtils.dismissDialog();
        parent.activity.startTest();
    }
}
