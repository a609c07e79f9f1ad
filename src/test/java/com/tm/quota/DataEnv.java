package com.tm.quota;

import android.content.Context;

import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * Test setup shared by the data packages: the reporter's context and database.
 */
public final class DataEnv {

	private DataEnv() {
	}

	public static Context init() {
		Context ctx = RuntimeEnvironment.getApplication();
		ErrorReporter.init(ctx, Settings.create(ctx, ctx.getPackageName()));
		return ctx;
	}

	public static TrafficDatabase db() {
		return ErrorReporter.getDatabase();
	}
}
