/*
 * Keeps the activity's selection state in step with one history row's checkbox: each change is
 * written to the result, the activity's checked count is adjusted, and the delete icon and text
 * are switched between active and disabled.
 */
package com.ixvoza.view.speedtest;

import android.widget.CompoundButton;

import com.tm.speedtest.SpeedTestResult;
import com.ixvoza.view.ColorResources;
import com.ixvoza.view.DrawableResources;

final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {

	final HistoryAdapter adapter;
	final SpeedTestResult item;

	HistoryCheckListener(HistoryAdapter adapter, SpeedTestResult item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean checkedValue) {
        item.setChecked(checkedValue);
        // Plus one when checked, minus one when cleared. Delete controls stay active while it is above 0.
        int numberChecked = adapter.activity.checkedCount;
        numberChecked = checkedValue ? numberChecked + 1 : numberChecked - 1;
        adapter.activity.checkedCount = numberChecked;
        // While any result is checked, the shared click listener is attached to both delete
        // controls, which get the active icon and the primary colour.
        if (numberChecked > 0) {
            adapter.activity.deleteIcon.setOnClickListener(adapter.activity.clickListener);
            adapter.activity.deleteIcon.setImageResource(DrawableResources.ic_delete_active);
            adapter.activity.deleteText.setOnClickListener(adapter.activity.clickListener);
            adapter.activity.deleteText.setTextColor(adapter.activity.getResources().getColor(ColorResources.colorPrimary));
        } else {
        	adapter.activity.disableDeleteButtons();
        }
    }
}
