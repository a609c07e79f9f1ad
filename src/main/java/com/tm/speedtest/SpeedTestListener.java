package com.tm.speedtest;

/**
 * Receives the test events of SpeedTestManager on the main thread: code is the event, pid a
 * percentage from 0 to 100 and rate a speed in kbit/s.
 */
public interface SpeedTestListener {
	void onTestEvent(int code, int pid, int rate);
}
