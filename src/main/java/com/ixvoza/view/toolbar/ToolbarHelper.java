package com.ixvoza.view.toolbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.view.IdResources;
import com.ixvoza.view.info.InfoActivity;
import com.ixvoza.view.settings.SettingsActivity;
import com.ixvoza.view.speedtest.SpeedTestActivityV2;
import com.ixvoza.view.usage.UsageActivity;

/**
 * The header (title and settings icon) and the footer tabs of a top screen. Views that a layout
 * lacks are skipped.
 */
public final class ToolbarHelper {

	/** Tab numbers: speed test 0, usage 1, info 3. */
	public static final int SPEED = 0;
	public static final int USAGE = 1;
	public static final int INFO = 3;

	private final Activity activity;
	private final TextView title;

	public ToolbarHelper(Activity activity) {
		this.activity = activity;
		TextView label = (TextView) activity.findViewById(IdResources.header_label_first_level);
		if (label == null) {
			label = (TextView) activity.findViewById(IdResources.header_label_second_level);
		}
		title = label;
		View actionIcon = activity.findViewById(IdResources.actionIcon);
		if (actionIcon != null) {
			actionIcon.setOnClickListener(new StartListener(SettingsActivity.class));
		}
	}

	/**
	 * Marks the tab of this screen; the other tabs start their screens.
	 */
	public void setSelectedItem(int item) {
		bindTab(IdResources.speed, SPEED, item, SpeedTestActivityV2.class);
		bindTab(IdResources.usage, USAGE, item, UsageActivity.class);
		bindTab(IdResources.info, INFO, item, InfoActivity.class);
	}

	public void setTitle(int stringRes) {
		if (title != null) {
			title.setText(stringRes);
		}
	}

	/**
	 * A String extra "newLabel" becomes the title.
	 */
	public void handleIntent(Intent intent) {
		String label = intent.getStringExtra("newLabel");
		if (label != null && title != null) {
			title.setText(label);
		}
	}

	private void bindTab(int viewId, int tab, int selected, Class<?> target) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			view.setSelected(tab == selected);
			view.setOnClickListener(tab == selected ? null : new StartListener(target));
		}
	}

	private final class StartListener implements View.OnClickListener {
		private final Class<?> target;

		StartListener(Class<?> target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, target));
		}
	}
}
