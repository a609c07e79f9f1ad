/*
 * List adapter for speed test history rows. HistoryItemViewBinder fills each RelativeLayout row
 * from its SpeedTestResult, and the row's checkbox mirrors the item's checked flag and reports
 * changes through HistoryCheckListener, which updates the activity held here.
 */
package com.ixvoza.view.speedtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.tm.speedtest.SpeedTestResult;
import com.ixvoza.view.IdResources;

final class HistoryAdapter extends ArrayAdapter {
	
    private Context context;
    private final int layoutResource;
    SpeedTestHistoryActivity activity;
    public CheckBox checkBox;

	public HistoryAdapter(Context context, int layoutResource, SpeedTestHistoryActivity activity) {
		super(context, layoutResource);
		this.layoutResource = layoutResource;
		this.context = context;
		this.activity = activity;
	}

     @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	SpeedTestResult listViewItem = (SpeedTestResult)getItem(position);
    	RelativeLayout historyView;
    	// A new row wraps the inflated layout in a fresh RelativeLayout; a recycled row is reused
    	// as it is, so every field must be bound again below.
    	if (convertView==null) {
            historyView = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResource, historyView, true);

        } else {
        	historyView = (RelativeLayout) convertView;
        }
    	
    	HistoryItemViewBinder.bindHistoryItem(historyView, listViewItem, context);
        // Holds the checkbox of the row bound most recently, not of any particular item.
        this.checkBox = (CheckBox) historyView.findViewById(IdResources.checkBox);
        // The old listener is removed first so that restoring the item's state on a recycled row
        // does not fire it and change the activity's checked count.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(listViewItem.isChecked());
        checkBox.setOnCheckedChangeListener(new HistoryCheckListener(this, listViewItem));
        return historyView;
    }
}
