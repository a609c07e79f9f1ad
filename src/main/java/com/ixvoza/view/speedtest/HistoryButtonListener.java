package com.ixvoza.view.speedtest;

import android.view.View;

import com.ixvoza.view.util.SpeedTestSettingsStore;

final class HistoryButtonListener implements View.OnClickListener {
	final SpeedTestHistoryActivity activity;

	HistoryButtonListener(SpeedTestHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Once deletion confirmation is disabled, the selected results are deleted at once;
		// otherwise the confirm dialog is shown instead.
		if (!SpeedTestSettingsStore.isDeleteDialogDisabled()) {
			SpeedTestHistoryActivity.showDeleteConfirmDialog(activity);
		} else {
			activity.deleteSelected();
		}
	}
}
