/*
 * Settings screen whose View-taking click handlers open a reset confirm dialog, start
 * AboutActivity or close the screen. The reset dialog wires ResetConfirmListener and
 * ResetDismissListener, which both close whatever dialog AppUtils reports as current. onCreate
 * hides the reset button when resets are not allowed and stores the application context that the
 * confirm listener needs for its toast.
 */
package com.ixvoza.view.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.AppUtils;
import com.ixvoza.view.util.ViewConstants;

/**
 * settings view with the entry to the about page
 * and the reset of all user data
 * 
 */
public class SettingsActivity extends Activity {
	
	/**
	 * Set in onCreate and read by ResetConfirmListener, so it stays null until onCreate runs.
	 */
	Context context;
	
	public void onClickGoBack( View v ) {
		finish();
	}
	
	public void onClickReset(View v) {
		AppUtils.showConfirmDialog(this, getString(StringIds.vodafone_settings_reset_title), 
				getString(StringIds.vodafone_settings_dialog_reset_summary), new ResetConfirmListener(this), 
				new ResetDismissListener(this), ViewConstants.DIALOG_CONFIRM);
	}
	
	public void onClickStartAbout( View v ){

		Intent intent = new Intent(this, AboutActivity.class);
		
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_settings);
		
		// hide reset all btn if it is not allowed
		if (!AppUtils.isResetAllowed()) {
			// The button is only hidden with GONE. onClickReset still exists and would open the
			// dialog if called another way.
			findViewById(IdResources.button_reset_all_data).setVisibility(View.GONE);
		}
		
		context = this.getApplicationContext();
		Button txtAbout = (Button) findViewById(IdResources.button_2);
		if (txtAbout!=null) {
			// The label is passed through AppUtils.formatText with the application context and set
			// back on the button.
			String txt = (String) txtAbout.getText();
			txt = AppUtils.formatText(txt, this.getApplicationContext());
			txtAbout.setText(txt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new ToolbarHelper is made on each resume to mark the info item and set the title
		// again.
		ToolbarHelper toolbarHelper = new ToolbarHelper(this);
		toolbarHelper.setSelectedItem(ToolbarHelper.INFO);
		toolbarHelper.setTitle(StringIds.vodafone_footer_item_info);
	}
	
}
