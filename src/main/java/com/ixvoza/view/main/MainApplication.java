package com.ixvoza.view.main;

import android.app.Application;

import com.tm.core.OptInOutCore;

/**
 * Starts the monitoring core before the first screen, so that the stored opt-in state is known
 * when the splash screen chooses where to go. StateNotifier relays opt-in changes to the screens.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new OptInOutCore(this, getPackageName(), StateNotifier.getInstance()).start();
	}
}
