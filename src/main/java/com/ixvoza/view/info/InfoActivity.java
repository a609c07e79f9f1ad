/*
 * Shows whether the monitoring service is opted in, lets the user switch it after a confirm
 * dialog, and opens the how-to screen. While resumed, the screen observes StateNotifier, and each
 * notification redraws the state texts on the UI thread. showState reads OptInOutCore.isOptedIn()
 * on every call. It also runs on resume, which covers changes made while the screen was paused and
 * not observing.
 */
package com.ixvoza.view.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.main.StateNotifier;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.DialogUtils;
import com.ixvoza.view.util.ViewConstants;

import java.util.Observable;
import java.util.Observer;

/**
 * Explains the service and turns it on or off. Opting in or out is asked first; the state shown
 * follows StateNotifier.
 */
public class InfoActivity extends Activity implements Observer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_info);

		findViewById(IdResources.startService).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmServiceChange();
			}
		});
		findViewById(IdResources.howto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InfoActivity.this, HowToActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StateNotifier.getInstance().addObserver(this);
		ToolbarHelper toolbarHelper = new ToolbarHelper(this);
		toolbarHelper.setSelectedItem(ToolbarHelper.INFO);
		toolbarHelper.setTitle(StringIds.vodafone_footer_item_info);
		showState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StateNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observable calls update on whichever thread notifies, so the views are touched only
		// through the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showState();
			}
		});
	}

	public void onClickGoBack(View v) {
		finish();
	}

	/**
	 * Not opted in: the start-service question, confirm opts in. Opted in: the stop-service
	 * question, confirm opts out. Cancel only closes.
	 */
	final void confirmServiceChange() {
		// Read once when the dialog opens. The confirm action acts on this captured value, so it
		// reverses exactly the state the dialog asked about.
		final boolean optedIn = OptInOutCore.isOptedIn();
		View.OnClickListener confirm = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first. The state is then switched and the texts redrawn
				// right away, so the screen matches the new state directly after the click.
				DialogUtils.dismissDialog();
				if (optedIn) {
					OptInOutCore.optOut();
				} else {
					OptInOutCore.optIn();
				}
				showState();
			}
		};
		DialogUtils.showDialog(this,
				getString(optedIn ? StringIds.vodafone_main_dialog_stop_service_title : StringIds.vodafone_main_dialog_start_service_title),
				getString(optedIn ? StringIds.vodafone_main_dialog_stop_service_summary : StringIds.vodafone_main_dialog_start_service_summary),
				confirm, DialogUtils.getDefaultListener(), ViewConstants.DIALOG_CONFIRM);
	}

	/**
	 * txt_3 holds the state; button_4 names the action that startService offers.
	 */
	final void showState() {
		boolean optedIn = OptInOutCore.isOptedIn();
		TextView state = (TextView) findViewById(IdResources.txt_3);
		// The null checks let this run on a layout without these views.
		if (state != null) {
			state.setText(optedIn ? StringIds.vodafone_main_service_state_active : StringIds.vodafone_main_service_state_inactive);
		}
		TextView action = (TextView) findViewById(IdResources.button_4);
		if (action != null) {
			action.setText(optedIn ? StringIds.vodafone_main_service_deactivate : StringIds.vodafone_main_service);
		}
	}
}
