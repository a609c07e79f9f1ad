/*
 * Click handler for the cancel button of the settings reset dialog. It only dismisses the dialog
 * that AppUtils reports as current.
 */
package com.ixvoza.view.settings;

import android.app.AlertDialog;
import android.view.View;

import com.ixvoza.view.util.AppUtils;

/**
 * Closes the reset dialog without resetting.
 * 
 */
final class ResetDismissListener implements View.OnClickListener {
	
	// members
	
	final SettingsActivity settingsActivity;
	
	ResetDismissListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public final void onClick(View v) {
		// Null means no dialog is tracked, so nothing happens.
		AlertDialog currentAlert = AppUtils.getCurrentDialog();
		if (currentAlert!=null) {
			currentAlert.dismiss();
		}
	}
	
}
