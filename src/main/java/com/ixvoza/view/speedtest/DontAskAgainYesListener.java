/*
 * Click handler that turns delete confirmation off: it stores the delete dialog as disabled, so
 * later taps make HistoryButtonListener delete at once, then closes the dialog and deletes the
 * checked results.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.ixvoza.view.util.SpeedTestSettingsStore;

final class DontAskAgainYesListener implements View.OnClickListener {

	final SpeedTestHistoryActivity activity;
	final Button button;
	final AlertDialog dialog;

	DontAskAgainYesListener(SpeedTestHistoryActivity activity, Button button, AlertDialog dialog) {
		this.activity = activity;
		this.button = button;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		button.setPressed(true);
		SpeedTestSettingsStore.setDeleteDialogDisabled(true);
		dialog.dismiss();
		activity.deleteSelected();
	}

}
