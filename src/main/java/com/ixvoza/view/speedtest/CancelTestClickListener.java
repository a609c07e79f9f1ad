/*
 * Cancels a running speed test on tap: it cancels the activity's dialog, sends message 1 to the
 * activity handler at once, and sends messages 101 and 1002 one second later.
 */
package com.ixvoza.view.speedtest;

import android.view.View;

final class CancelTestClickListener implements View.OnClickListener {
    final SpeedTestActivityV2 activity;

    CancelTestClickListener(SpeedTestActivityV2 speedTestActivity) {
        activity = speedTestActivity;
    }

    @Override
    public final void onClick(View originalView) {
        activity.dialog.cancel();
        activity.handler.sendEmptyMessage(1);
        activity.handler.sendEmptyMessageDelayed(101, 1000L);
        activity.handler.sendEmptyMessageDelayed(1002, 1000L);
    }
}
