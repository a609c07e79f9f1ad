/*
 * Builds the how-to screen: a summary, then one tappable section per key in SECTIONS, each showing
 * the collapsed or expanded layout from the same row of LAYOUTS. The matching section starts
 * expanded and, once laid out, is scrolled into view. Each section's ToggleListener keeps its own
 * expanded flag and swaps the inflated layout on every tap. On resume the toolbar marks the info
 * tab and sets the how-to title before handleIntent applies any override.
 */
package com.ixvoza.view.info;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;

/**
 * Help sections, each collapsed until tapped. The section named by the "jumpToPosition" extra
 * opens expanded and is scrolled into view; "newLabel" becomes the title.
 */
public class HowToActivity extends Activity {

	/** Section keys (the usage screen's info tags) with their collapsed and expanded layouts. */
	static final String[] SECTIONS = {"mobile_coverage", "internet_coverage", "internet_quality",
			"call_quality", "applications", "device", "location", "anon"};
	/**
	 * Row i belongs to SECTIONS[i], with column 0 the collapsed layout and column 1 the expanded
	 * one. Both arrays are read by the same index, so their order and length must match.
	 */
	private static final int[][] LAYOUTS = {
			{LayoutIds.mobile_coverage_collapsed, LayoutIds.mobile_coverage_expanded},
			{LayoutIds.internet_coverage_collapsed, LayoutIds.internet_coverage_expanded},
			{LayoutIds.internet_quality_collapsed, LayoutIds.internet_quality_expanded},
			{LayoutIds.call_quality_collapsed, LayoutIds.call_quality_expanded},
			{LayoutIds.applications_collapsed, LayoutIds.applications_expanded},
			{LayoutIds.device_collapsed, LayoutIds.device_expanded},
			{LayoutIds.location_collapsed, LayoutIds.location_expanded},
			{LayoutIds.anon_collapsed, LayoutIds.anon_expanded}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_howto);

		String jumpTo = getIntent().getStringExtra("jumpToPosition");
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup list = (ViewGroup) findViewById(IdResources.howto);
		list.addView(inflater.inflate(LayoutIds.howto_summary, list, false));
		View target = null;
		for (int i = 0; i < SECTIONS.length; i++) {
			ViewGroup section = (ViewGroup) inflater.inflate(LayoutIds.elem_howto, list, false);
			section.setTag(SECTIONS[i]);
			// A missing extra gives null, which equals never matches, so then every section starts
			// collapsed.
			boolean expanded = SECTIONS[i].equals(jumpTo);
			// The listener starts from the same flag as the first layout, so the first tap on the
			// jumped-to section collapses it.
			section.setOnClickListener(new ToggleListener(LAYOUTS[i], expanded));
			section.addView(inflater.inflate(LAYOUTS[i][expanded ? 1 : 0], section, false));
			list.addView(section);
			if (expanded) {
				target = section;
			}
		}
		if (target != null) {
			final View jumpTarget = target;
			// Posted so it runs after layout, since during onCreate the view still has width and
			// height 0. The rectangle covers the whole section in its own coordinates, and true
			// asks for an immediate scroll rather than an animated one.
			jumpTarget.post(new Runnable() {
				@Override
				public void run() {
					jumpTarget.requestRectangleOnScreen(new Rect(0, 0, jumpTarget.getWidth(), jumpTarget.getHeight()), true);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolbarHelper toolbarHelper = new ToolbarHelper(this);
		toolbarHelper.setSelectedItem(ToolbarHelper.INFO);
		toolbarHelper.setTitle(StringIds.vodafone_howto_title);
		toolbarHelper.handleIntent(getIntent());
	}

	public void onClickGoBack(View v) {
		finish();
	}

	/**
	 * Swaps a section between its collapsed and expanded layout.
	 */
	private static final class ToggleListener implements View.OnClickListener {
		private final int[] layouts;
		private boolean expanded;

		ToggleListener(int[] layouts, boolean expanded) {
			this.layouts = layouts;
			this.expanded = expanded;
		}

		@Override
		public void onClick(View v) {
			ViewGroup section = (ViewGroup) v;
			expanded = !expanded;
			// The old layout is removed before the other is added; otherwise both layouts would
			// stack inside the section.
			section.removeAllViews();
			section.addView(LayoutInflater.from(v.getContext()).inflate(layouts[expanded ? 1 : 0], section, false));
		}
	}
}
