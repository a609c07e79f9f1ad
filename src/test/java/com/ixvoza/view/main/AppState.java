package com.ixvoza.view.main;

import com.tm.core.OptInOutCore;
import com.tm.core.UsageStats;

import java.lang.reflect.Field;

/** Undoes what one test leaves in the statics that outlive Robolectric's per-test reset. */
public final class AppState {

	public static void reset() throws Exception {
		if (OptInOutCore.isOptedIn()) {
			OptInOutCore.optOut();
		}
		StateNotifier.getInstance().deleteObservers();
		Field usage = UsageStats.class.getDeclaredField("instance");
		usage.setAccessible(true);
		usage.set(null, null);
		System.clearProperty("app.server.url");
	}

	/** Runs main-looper work, letting background tasks post theirs, until done says so. */
	public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
