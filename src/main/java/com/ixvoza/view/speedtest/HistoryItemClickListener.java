/*
 * Opens the map view for a tapped history entry. The result's location, network, speeds, timestamp
 * and ping go as intent extras to SpeedTestHistoryMapActivity; an entry without a location gets an
 * info dialog instead. The entry is then marked viewed and the list redrawn.
 */
package com.ixvoza.view.speedtest;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tm.speedtest.SpeedTestResult;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.util.AppUtils;
import com.ixvoza.view.util.DialogUtils;
import com.ixvoza.view.util.ViewConstants;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    final SpeedTestHistoryActivity activity;

    HistoryItemClickListener(SpeedTestHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        SpeedTestResult result = (SpeedTestResult) activity.adapter.getItem(position);
        try {
            Intent i = new Intent(activity.getApplicationContext(), SpeedTestHistoryMapActivity.class);
            i.putExtra("st.loc.lat", result.getLatitude());
            i.putExtra("st.loc.lon", result.getLongitude());
            i.putExtra("st.network.type", result.getNetworkType());
            i.putExtra("st.dl.raw", result.getDownloadSpeed());
            i.putExtra("st.ul.raw", result.getUploadSpeed());
            i.putExtra("st.time.timestamp", result.getTimestamp());
            i.putExtra("st.network.detail", result.getNetworkDetail());

            // Ping is sent as a string truncated to whole units, so 42.9 becomes "42"; zero is
            // sent as "N/A", matching the list row.
            double ping = result.getPing();
            if (ping != 0) {
                i.putExtra("st.ping.raw", String.valueOf((int) ping));
            } else {
                i.putExtra("st.ping.raw", "N/A");
            }

            i.putExtra("newLabel", activity.getString(StringIds.vodafone_result_history));
            i.putExtra("newLabel", activity.getString(StringIds.vodafone_result_history));
            // Validation the Lat/Lon if not equal 0.0 then Show the SpeedTest
            // Map
            if (result.getLongitude() == 0 && result.getLatitude() == 0) {
                DialogUtils.showDialog(activity, activity.getString(StringIds.vodafone_general_hint), activity.getString(StringIds.vodafone_no_location_available), DialogUtils.getDefaultOptions(), ViewConstants.INFO_DIALOG);
            } else {
                AppUtils.startActivity(activity, i);
            }
        } catch (Exception e) {
            e.toString();
        }
        // This also runs when building the intent threw an exception, so a tapped entry is marked
        // viewed in either case.
        result.markAsViewed();
        activity.adapter.notifyDataSetChanged();
    }
}
