/*
 * Shows a usage screen with two tabs, mobile and wifi, and fills the visible tab from UsageStats.
 * onCreate sets the layout and decides demo mode. onResume fetches the UsageStats instance and
 * calls applyMode with the remembered mode, and the tab handlers call applyMode directly.
 * applyMode toggles the tab views, fills the mobile quota and voice widgets on the spot, starts
 * MobileUsageTask or WifiUsageTask for the data chart, and rebuilds the matching top-apps list.
 * The tasks read usageData, appContext, debuggable and the demo arrays from this activity, so
 * those must be set before a task starts.
 */
package com.ixvoza.view.usage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.core.OptInOutCore;
import com.tm.core.UsageStats;
import com.ixvoza.view.ColorResources;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.widget.ChartBuilder;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.info.HowToActivity;
import com.ixvoza.view.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.achartengine.GraphicalView;

public class UsageActivity extends Activity {

    /**
     * SDK UI Mode definitions
     */
    private int MOBILE_MODE = 1;
    private int WIFI_MODE = 2;


    /**
     * Kept across onResume, so returning to the screen redraws the tab that was last chosen.
     */
    private int mode = MOBILE_MODE;

    /**
     * US symbols make the decimal separator a dot whatever the device locale, so 99.7 is printed
     * as "99.7" with one fraction digit.
     */
    private DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

    /**
     * Prints no fraction digits, so 33.0 becomes "33".
     */
    private DecimalFormat wholeNumberFormat = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));

    /**
     * Replaced on every onResume, and both tasks read it from their background threads.
     */
    UsageStats usageData;

    // cached samples for in-app display in demo mode
     long[][] demoMobileSamples;
     /**
      * Read by the tasks when debuggable is set, and regenerated on each applyMode call for the
      * matching tab.
      */
     long[][] demoWifiSamples;
     private long[][] demoVoiceSamples;

    /**
     * Set in onCreate and passed to every ChartBuilder, including those built by the tasks.
     */
    Context appContext = null;

    /**
     * When true, the bars, charts, totals and top-apps lists show generated or fixed demo values
     * instead of UsageStats data.
     */
    boolean debuggable = false;

    // < Data setters


    /**
     * Populates a list of top mobile apps
     */
    private void populateMobileTopApps() {

        // Mobile rows come from getUploadEntries. A null set leaves the existing rows untouched,
        // because the layout is cleared only inside the null check.
        Set<Map.Entry<String, Double>> list = usageData.getUploadEntries();

        if (debuggable) {
            // For demo - display fake data
            LinkedHashMap<String, Double> upstreamMap = new LinkedHashMap<String, Double>();
            upstreamMap.put("Google Play Store", 33.0);
            upstreamMap.put("Browser", 26.0);
            upstreamMap.put("YouTube", 11.0);
            upstreamMap.put("Facebook", 8.0);
            upstreamMap.put("Maps", 6.0);
            upstreamMap.put("WhatsApp Messenger", 5.0);
            upstreamMap.put("Mail", 4.0);
            upstreamMap.put("Message+", 2.0);
            upstreamMap.put("Twitter", 2.0);
            upstreamMap.put("Chrome", 2.0);

            list = upstreamMap.entrySet();
        }

        if (list != null) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(IdResources.toptenapps_mobile);
            // Old rows are cleared so that a repeated call does not duplicate the list.
            listLayout.removeAllViews();

            int i = 0;
            for (Map.Entry<String, Double> entry : list) {

                String appName = entry.getKey();
                double percentage = entry.getValue();

                // Inflated with attachToRoot false so the row can be added later with its own
                // layout params, or dropped if it is under 1%.
                View valueLayout = LayoutInflater.from(getBaseContext()).inflate(LayoutIds.elem_monitor_topten_entry, listLayout, false);
                TextView appNameTxt = (TextView) valueLayout.findViewById(IdResources.appName);
                appNameTxt.setText(appName);
                TextView valueTxt = (TextView) valueLayout.findViewById(IdResources.value);
                // An entry of 33.0 shows "33%" and sets the bar progress to 33.
                valueTxt.setText(wholeNumberFormat.format(percentage) + "%");
                ProgressBar appBar = (ProgressBar) valueLayout.findViewById(IdResources.appBar);
                appBar.setProgress((int) Math.round(percentage));

                // Row ids start at 1 and follow the entry index, so id - 1 below names the row
                // inflated one step earlier.
                valueLayout.setId(i + 1);
                RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Rows below 1% are not added, but i still advances. The first row gets no
                // BELOW rule and sits at the top of the layout.
                if (percentage >= 1.0 && i > 0) {
                    vlp.addRule(RelativeLayout.BELOW, valueLayout.getId() - 1);
                    listLayout.addView(valueLayout, vlp);
                } else {
                    if (percentage >= 1.0) {
                        listLayout.addView(valueLayout, vlp);
                    }
                }

                i++;
            }
        }
    }

    /**
     * Setup all elements based on the current mode (mobile/wlan)
     *
     * @param newMode the mode (mobile/wlan) to display
     */
    private void applyMode(int newMode) {
        mode = newMode;

        // Only one of the two tab views is visible at a time. Any other value of newMode changes
        // neither view.
        if (newMode == MOBILE_MODE) {
            findViewById(IdResources.mobile).setSelected(true);
            findViewById(IdResources.wifi).setSelected(false);
            findViewById(IdResources.wifiView).setVisibility(View.GONE);
            findViewById(IdResources.mobileView).setVisibility(View.VISIBLE);
        } else if (newMode == WIFI_MODE) {
            findViewById(IdResources.mobile).setSelected(false);
            findViewById(IdResources.wifi).setSelected(true);
            findViewById(IdResources.mobileView).setVisibility(View.GONE);
            findViewById(IdResources.wifiView).setVisibility(View.VISIBLE);
        }


        // data setters


        if (mode == MOBILE_MODE) {

            if (debuggable) {
                // The demo arrays are rebuilt before MobileUsageTask starts below, because the
                // task's Runnable reads demoMobileSamples.
                demoMobileSamples = createDemoSamples(100, 5 * 1024 * 1024); // 100b to 5M
                demoVoiceSamples = createDemoSamples(0, 240);
            }

            ProgressBar pBar = (ProgressBar) findViewById(IdResources.bar_0);
            pBar.setVisibility(View.VISIBLE);
            pBar.setProgress(0);

            TextView pTxt = (TextView) findViewById(IdResources.bar_txt_0);

            Double quota = usageData.getQuota();

            if (debuggable) {
                quota = 99.9;
            }

            // The value is scaled by ten for the bar: 99.9 gives progress 999 and the text
            // "99.9%". A null value gives progress 0 and "---".
            if (quota != null) {
                pBar.setProgress((int) Math.round(quota * 10f));
                pTxt.setText(oneDecimalFormat.format(quota) + "%");
            } else {
                pBar.setProgress(0);
                pTxt.setText("---");
            }

            pBar = (ProgressBar) findViewById(IdResources.bar_1);
            pBar.setVisibility(View.VISIBLE);
            pBar.setProgress(0);
            pTxt = (TextView) findViewById(IdResources.bar_txt_1);

            Double percentage = usageData.getUsedPercent();

            if (debuggable) {
                percentage = 99.7;
            }

            // Same scaling as the quota bar: 99.7 gives progress 997 and the text "99.7%".
            if (percentage != null) {
                pBar.setProgress((int) Math.round(percentage * 10f));
                pTxt.setText(oneDecimalFormat.format(percentage) + "%");
            } else {
                pBar.setProgress(0);
                pTxt.setText("---");
            }

            // A null value counts as 0.
            Integer callSeconds = UsageStats.getCallSeconds() != null ? UsageStats.getCallSeconds() : 0;
            String voiceValueStr = AppUtils.formatValue(callSeconds.intValue());

            ((TextView) findViewById(IdResources.txt_4)).setText(getString(StringIds.vodafone_monitor_calls_title) + " " + voiceValueStr);

            // ChartBuilder's second argument is 0 here, and 1 in both data tasks.
            ChartBuilder cb = new ChartBuilder(appContext, 0);

            // The voice chart uses the monthly series. In demo mode it uses demoVoiceSamples
            // instead, and the last row of that array becomes the shown total.
            long[][] chartSeries = usageData.getMonthlySeries();

            if (debuggable) {
                chartSeries = demoVoiceSamples;

                voiceValueStr = AppUtils.formatValue(demoVoiceSamples[demoVoiceSamples.length - 1][1]);
                ((TextView) findViewById(IdResources.txt_4)).setText(getString(StringIds.vodafone_monitor_calls_title) + " " + voiceValueStr);
            }

            GraphicalView gv = cb.build(chartSeries, getResources().getColor(ColorResources.usageBar));

            RelativeLayout chartLayout = (RelativeLayout) findViewById(IdResources.voiceChart);
            ViewGroup v = (ViewGroup) chartLayout.findViewById(IdResources.chartviewR);
            // Clearing the chart container first keeps a single voice chart after repeated calls.
            v.removeAllViews();
            v.addView(gv);

            setDateLabels(IdResources.begin_voice, IdResources.end_voice, chartSeries);

            // The mobile data chart is built asynchronously, while the top-apps list is filled on
            // this thread right away.
            new MobileUsageTask(this).execute();

            populateMobileTopApps();
        } else if (mode == WIFI_MODE) {

            if (debuggable) {
                demoWifiSamples = createDemoSamples(10000, 100 * 1024 * 1024); // 10K to 100M
            }

            // Wifi mode only starts the wifi task and fills the wifi list. The quota bars and the
            // voice chart are left as they were last set.
            new WifiUsageTask(this).execute();

            populateWifiTopApps();
        }
    }

    /**
     * Sets the date labels, from half a day before the first sample
     * to 30 and a half days after it.
     *
     * @param beginLabelId id of the label showing the start date
     * @param endLabelId   id of the label showing the end date
     * @param samples      chart samples; the first sample's time is the reference
     */
    final void setDateLabels(int beginLabelId, int endLabelId, long[][] samples) {
        // samples must have at least one row, and only the first row's time is used. Twelve hours
        // is 43,200,000 ms, which fits in an int.
        long fromTimeInMillis = samples[0][0] - (1000 * 60 * 60 * 12);// minus half day
        // The long cast comes before multiplying by 30, because 86,400,000 × 30 = 2,592,000,000
        // exceeds the int maximum of 2,147,483,647 and would otherwise wrap to a negative value.
        long toTimeInMillis = samples[0][0] + ((long) (1000 * 60 * 60 * 24) * 30) + (1000 * 60 * 60 * 12);// plus month plus half day
        Date from = new Date(fromTimeInMillis);
        Date to = new Date(toTimeInMillis);


        // The pattern gives an abbreviated month name, a day without a leading zero and a trailing
        // space, formatted in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d ");
        ((TextView) findViewById(beginLabelId)).setText(sdf.format(from));
        ((TextView) findViewById(endLabelId)).setText(sdf.format(to));
    }

    /**
     * Creates fake demo samples cc. 1 month back
     *
     * @return 31 daily samples of {time, random value between absMin and absMax}
     */
    private static long[][] createDemoSamples(int absMin, int absMax) {

        // Starts 31 days ago. The long cast avoids int overflow, since 86,400,000 × 31 =
        // 2,678,400,000.
        final long beginOfMonth = System.currentTimeMillis() - (((long) (1000 * 60 * 60 * 24) * 31));
        final long oneDayInMillis = (1000 * 60 * 60 * 24);

        long[][] samples = new long[31][2];

        Random r = new Random();

        for (int i = 0; i < samples.length; i++) {

            // Row i lies i days after the start, so row 0 is 31 days back and row 30 is one day
            // before now.
            final long timeInMillis = (i * oneDayInMillis) + beginOfMonth;
            samples[i][0] = timeInMillis;
            int value;

            // The bound passed to nextInt is exclusive, so adding one makes absMax reachable: for
            // 0 and 240 the values run from 0 to 240 inclusive.
            value = r.nextInt(absMax - absMin + 1) + absMin;

            samples[i][1] = value;
        }

        return samples;
    }

    /**
     * Populates a list of top wifi apps
     */
    private void populateWifiTopApps() {

        // Wifi rows come from getDownloadEntries. As in the mobile list, a null set leaves the
        // layout as it was.
        Set<Map.Entry<String, Double>> list = usageData.getDownloadEntries();

        if (debuggable) {

            // For demo
            LinkedHashMap<String, Double> downstreamMap = new LinkedHashMap<String, Double>();
            downstreamMap.put("Facebook", 21.0);
            downstreamMap.put("dailyme", 18.0);
            downstreamMap.put("Google Play Store", 16.0);
            downstreamMap.put("YouTube", 14.0);
            downstreamMap.put("Browser", 13.0);
            downstreamMap.put("BBC News", 8.0);
            downstreamMap.put("Vodafone Discover", 3.0);
            downstreamMap.put("Mail", 2.0);
            downstreamMap.put("eBay", 2.0);
            downstreamMap.put("Viber", 2.0);

            list = downstreamMap.entrySet();
        }

        if (list != null) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(IdResources.toptenapps_wifi);
            listLayout.removeAllViews();

            int i = 0;
            for (Map.Entry<String, Double> entry : list) {

                String appName = entry.getKey();
                double percentage = entry.getValue();

                View valueLayout = LayoutInflater.from(getBaseContext()).inflate(LayoutIds.elem_monitor_topten_entry, listLayout, false);
                TextView appNameTxt = (TextView) valueLayout.findViewById(IdResources.appName);
                appNameTxt.setText(appName);
                TextView valueTxt = (TextView) valueLayout.findViewById(IdResources.value);
                valueTxt.setText(wholeNumberFormat.format(percentage) + "%");
                ProgressBar appBar = (ProgressBar) valueLayout.findViewById(IdResources.appBar);
                appBar.setProgress((int) Math.round(percentage));

                // Ids 1, 2, 3 and so on follow the entry index, and each added row after the first
                // is placed below id - 1.
                valueLayout.setId(i + 1);
                RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Rows below 1% are skipped, while i still advances.
                if (percentage >= 1.0 && i > 0) {
                    vlp.addRule(RelativeLayout.BELOW, valueLayout.getId() - 1);
                    listLayout.addView(valueLayout, vlp);
                } else {
                    if (percentage >= 1.0) {
                        listLayout.addView(valueLayout, vlp);
                    }
                }

                i++;
            }
        }
    }


    // < Listeners


    public void onClickGoBack(View v) {
        finish();
    }

    public void onClickOpenInfo(View v) {
        // Opens HowToActivity with a jump target taken from the clicked view and a label string.
        Intent intent = new Intent(UsageActivity.this, HowToActivity.class);
        // The view's tag must be a String or null, otherwise the cast throws ClassCastException.
        intent.putExtra("jumpToPosition", (String) v.getTag());
        intent.putExtra("newLabel", getString(StringIds.vodafone_footer_item_network));

        startActivity(intent);
    }

    // Listeners >

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        if (appContext != null) {
            ApplicationInfo applicationInfo = appContext.getApplicationInfo();
            // The result is the AND of the manifest's debuggable flag and the field's current
            // value, so both must be true for demo mode.
            debuggable = ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) & debuggable;
        }

        // finish() does not return early, so the layout and AppUtils setup below still run.
        if (!OptInOutCore.isOptedIn()) finish();


        // Standard Android Activity setup

        setContentView(LayoutIds.activity_usage);

        // init app utils
        AppUtils.init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched before applyMode, which reads it directly and through the task it starts.
        usageData = UsageStats.getInstance();

        applyMode(mode);


        new ToolbarHelper(this).setSelectedItem(ToolbarHelper.USAGE);
    }

    /**
     * Calling this again for the tab already shown still rebuilds all of that tab's views and
     * starts a new task.
     */
    public View selectMobile(View v) {
        applyMode(MOBILE_MODE);
        return v;
    }

    public View selectWifi(View v) {
        applyMode(WIFI_MODE);
        return v;
    }


}
