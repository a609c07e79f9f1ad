package com.tm.speedtest;

/**
 * Constants shared by the speed test engine and its screen.
 */
public final class SpeedTestConstants {

	/**
	 * Descending needle stops in kbit/s that end at 0; the screen steps the needle down through the
	 * ones below the measured rate.
	 */
	public static final int[] NEEDLE_STEPS = { 150000, 100000, 50000, 25000, 10000, 5000, 2000, 1000, 0 };

	private SpeedTestConstants() {
	}
}
