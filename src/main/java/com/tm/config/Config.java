package com.tm.config;

import com.tm.quota.Clock;

/**
 * The clock that the period helpers take; every reading is the current wall-clock time.
 */
public final class Config implements Clock {
	private static final Config instance = new Config();

	private Config() {
	}

	public static Config getInstance() {
		return instance;
	}

	public static Clock getClock() {
		return getInstance();
	}

	public final long getCurrentTime() {
		return now();
	}

	@Override
	public final long now() {
		return System.currentTimeMillis();
	}

	public final long getMillis() {
		return now();
	}
}
