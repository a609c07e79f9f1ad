package com.ixvoza.view.speedtest;

final class SpeedTestTask implements Runnable {
    final SpeedTestActivityV2 activity;

    SpeedTestTask(SpeedTestActivityV2 speedTestActivity) {
        activity = speedTestActivity;
    }

    @Override
    public final void run() {
        // Runs SpeedTestActivityV2.access$2800 for the held activity when executed.
        SpeedTestActivityV2.access$2800(activity);
    }
}
