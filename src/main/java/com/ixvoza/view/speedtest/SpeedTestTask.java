package com.ixvoza.view.speedtest;

final class SpeedTestTask implements Runnable {
    final SpeedTestActivityV2 activity;

    SpeedTestTask(SpeedTestActivityV2 speedTestActivity) {
        activity = speedTestActivity;
    }

    @Override
    public final void run() {
        // Sizes the speedometer scale of the held activity when executed.
        activity.adjustLayoutSpeedometer();
    }
}
