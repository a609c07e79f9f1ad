/*
 * Click handler for the confirm button of the settings reset dialog. It refreshes usage
 * statistics, dismisses the current dialog and shows a toast.
 */
package com.ixvoza.view.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.tm.core.UsageStats;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.util.AppUtils;

/**
 * Resets the user data and closes the reset dialog.
 * 
 */
final class ResetConfirmListener implements View.OnClickListener {
	
	// members
	
	final SettingsActivity settingsActivity;
	
	ResetConfirmListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public final void onClick(View v) {
		UsageStats.getInstance();
		UsageStats.refresh();
			
		AlertDialog currentAlert = AppUtils.getCurrentDialog();
		if (currentAlert!=null) {
			currentAlert.dismiss();
		}
			
		// Uses the application context that SettingsActivity stores in onCreate, so onCreate must
		// have run first.
		Toast.makeText(settingsActivity.context, 
				settingsActivity.getString(StringIds.vodafone_settings_reset_toast), Toast.LENGTH_LONG).show();
	}
	
}
