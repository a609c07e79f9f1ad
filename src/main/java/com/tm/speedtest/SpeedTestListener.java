package com.tm.speedtest;

/**
 * Receives the test events of SpeedTestManager on the main thread: code is the event, progress a
 * percentage from 0 to 100 and rate a speed in kbit/s.
 */
public interface SpeedTestListener {
	void onTestEvent(int code, int progress, int rate);
}
