package com.tm.monitoring;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device configuration value stored with each signal sample: the screen orientation
 * (1 portrait, 2 landscape), 0 without a context.
 */
public final class Config {

	private Config() {
	}

	public static int getValue() {
		Context context = ErrorReporter.getContext();
		return context != null ? context.getResources().getConfiguration().orientation : Configuration.ORIENTATION_UNDEFINED;
	}
}
