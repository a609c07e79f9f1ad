/*
 * Click handler that closes the history map screen by finishing its activity.
 */
package com.ixvoza.view.speedtest;

import android.view.View;

final class MapCloseListener implements View.OnClickListener {
	
	final SpeedTestHistoryMapActivity activity;

	MapCloseListener(SpeedTestHistoryMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
