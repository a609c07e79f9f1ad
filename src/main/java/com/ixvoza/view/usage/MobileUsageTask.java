/*
 * Reads the mobile data total and the mobile chart series on a background thread, then posts a
 * Runnable to the UI thread that shows the total, replaces the mobile chart and sets its date
 * labels. UsageActivity runs it from applyMode, which in demo mode fills demoMobileSamples just
 * before calling execute.
 */
package com.ixvoza.view.usage;

import android.os.AsyncTask;

import com.tm.core.UsageStats;
import com.ixvoza.view.ColorResources;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.widget.ChartBuilder;
import com.ixvoza.view.util.AppUtils;

import org.achartengine.GraphicalView;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MobileUsageTask extends AsyncTask<Object, Object, Object> {

    private final UsageActivity usageActivity;

    @Override
    protected final Object doInBackground(Object[] params) {

        // Both values are read here, on the background thread. Only view work happens inside the
        // posted Runnable, because views may be touched only on the UI thread.
        final Long value = UsageStats.getMobileTotal();
        final long[][] samples = usageActivity.usageData.getSeries0();

        usageActivity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                long byteCount = value != null ? value : 0;

                String valueStr = AppUtils.formatValue((double) byteCount);
                ((TextView) usageActivity.findViewById(IdResources.txt_6)).setText(usageActivity.getString(StringIds.vodafone_monitor_data_mobile_title) + " " + valueStr);

                ChartBuilder cb = new ChartBuilder(usageActivity.appContext, 1);
                long[][] chartsamples = samples;

                // In demo mode both the chart and the label come from demoMobileSamples, and the
                // label shows the value of the last of its 31 rows.
                if (usageActivity.debuggable) {
                    chartsamples = usageActivity.demoMobileSamples;

                    valueStr = AppUtils.formatValue((double) usageActivity.demoMobileSamples[usageActivity.demoMobileSamples.length - 1][1]);
                    ((TextView) usageActivity.findViewById(IdResources.txt_6)).setText(usageActivity.getString(StringIds.vodafone_monitor_data_mobile_title) + " " + valueStr);
                }

                GraphicalView gv = cb.build(chartsamples, usageActivity.getResources().getColor(ColorResources.usageBar));

                RelativeLayout chartLayout = (RelativeLayout) usageActivity.findViewById(IdResources.mobileChart);
                ViewGroup v = (ViewGroup) chartLayout.findViewById(IdResources.chartviewR);
                v.removeAllViews();
                v.addView(gv);

                // chartsamples needs at least one row, because setDateLabels reads its first
                // timestamp.
                usageActivity.setDateLabels(IdResources.begin_mob, IdResources.end_mob, chartsamples);
            }
        });

        return null;
    }

    MobileUsageTask(UsageActivity usageActivity) {
        this.usageActivity = usageActivity;
    }
}
