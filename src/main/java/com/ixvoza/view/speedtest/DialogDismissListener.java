/*
 * Click handler for a dialog button on the speed test history screen: it shows the given button as
 * pressed and then dismisses the dialog, deleting nothing.
 */
package com.ixvoza.view.speedtest;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

final class DialogDismissListener implements View.OnClickListener {

	final SpeedTestHistoryActivity activity;
	final Button button;
	final AlertDialog dialog;

	DialogDismissListener(SpeedTestHistoryActivity activity, Button button, AlertDialog dialog) {
		this.activity = activity;
		this.button = button;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		button.setPressed(true);
		dialog.dismiss();
	}
}
