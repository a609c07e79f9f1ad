/*
 * Reads the wifi byte total and the wifi chart series off the UI thread. A posted Runnable then
 * updates the wifi label, swaps the chart inside the wifiChart layout and sets the wifi date
 * labels. The wifi branch of applyMode starts it, after generating demoWifiSamples when debuggable
 * is set.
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

final class WifiUsageTask extends AsyncTask<Object, Object, Object> {

    private final UsageActivity usageActivity;

    @Override
    protected final Object doInBackground(Object[] params) {

        final Long value = UsageStats.getWifiTotal();
        final long[][] samples = usageActivity.usageData.getSeries1();

        usageActivity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {

                // A null total is displayed as 0 bytes instead of failing on unboxing.
                long byteCount = value != null ? value : 0;

                String valueStr = AppUtils.formatValue((double) byteCount);
                ((TextView) usageActivity.findViewById(IdResources.txt_wifi_0)).setText(usageActivity.getString(StringIds.vodafone_monitor_data_wifi_title) + " " + valueStr);

                ChartBuilder cb = new ChartBuilder(usageActivity.appContext, 1);
                long[][] chartsamples = samples;
                // With debuggable set, the chart and the label switch to demoWifiSamples, whose
                // last row supplies the displayed total.
                if (usageActivity.debuggable) {
                    chartsamples = usageActivity.demoWifiSamples;

                    valueStr = AppUtils.formatValue((double) usageActivity.demoWifiSamples[usageActivity.demoWifiSamples.length - 1][1]);
                    ((TextView) usageActivity.findViewById(IdResources.txt_wifi_0)).setText(usageActivity.getString(StringIds.vodafone_monitor_data_wifi_title) + " " + valueStr);
                }

                GraphicalView gv = cb.build(chartsamples, usageActivity.getResources().getColor(ColorResources.usageBar));

                RelativeLayout chartLayout = (RelativeLayout) usageActivity.findViewById(IdResources.wifiChart);
                ViewGroup v = (ViewGroup) chartLayout.findViewById(IdResources.chartviewR);
                // Removing the old chart first means each run leaves exactly one chart in the
                // container.
                v.removeAllViews();
                v.addView(gv);

                // setDateLabels reads the first row, so chartsamples must be non-empty.
                usageActivity.setDateLabels(IdResources.begin_wifi, IdResources.end_wifi, chartsamples);
            }
        });

        return null;
    }

    WifiUsageTask(UsageActivity usageActivity) {
        this.usageActivity = usageActivity;
    }
}
