/*
 * Runnable that re-sorts the history list by the stored sort mode, read when it runs rather than
 * when it is created.
 */
package com.ixvoza.view.speedtest;

import com.ixvoza.view.util.SpeedTestSettingsStore;

final class HistoryRefreshTask implements Runnable {

	final SpeedTestHistoryActivity activity;

	HistoryRefreshTask(SpeedTestHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sortBy(SpeedTestSettingsStore.getSortMode());
	}
}
