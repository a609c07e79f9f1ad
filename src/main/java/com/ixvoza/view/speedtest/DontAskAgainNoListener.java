/*
 * Click handler for the delete confirmation dialog that keeps confirmation on: it marks the button
 * pressed, stores the delete dialog as not disabled, closes the dialog and only then asks the
 * activity to delete the checked results.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.ixvoza.view.util.SpeedTestSettingsStore;

final class DontAskAgainNoListener implements View.OnClickListener {

	final SpeedTestHistoryActivity activity;
	final Button button;
	final AlertDialog dialog;

	DontAskAgainNoListener(SpeedTestHistoryActivity activity, Button button, AlertDialog dialog) {
		this.activity = activity;
		this.button = button;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		button.setPressed(true);
		SpeedTestSettingsStore.setDeleteDialogDisabled(false);
		dialog.dismiss();
		activity.deleteSelected();
	}

}
