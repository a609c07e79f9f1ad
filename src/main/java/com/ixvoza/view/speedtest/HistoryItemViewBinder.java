/*
 * Fills one history row from a SpeedTestResult: date and time, a network icon sized for Wi-Fi or
 * mobile, download and upload speeds, and ping, each view looked up by id in the row.
 * bindHistoryItem is the entry point HistoryAdapter calls for new and recycled rows, and
 * formatSpeed serves it; getSpeedRating is a separate scoring helper. The two date formats are
 * static and shared by every call.
 */
package com.ixvoza.view.speedtest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.monitoring.ErrorReporter;
import com.tm.speedtest.SpeedTestResult;
import com.ixvoza.view.DrawableResources;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.StringIds;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class binds SpeedTestResult items to a View.
 */
public final class HistoryItemViewBinder {

    /**
     * Formats in the device's default time zone; the row shows day.month.year on one line and
     * 24-hour time on the next.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Rates a measurement against an average: -1 when the average is zero or negative, otherwise
     * 0, 1 or 3. With avgSpeed 100 and lower_is_better, 150 or more gives 0, 100 to 149 gives 1
     * and below 100 gives 3; otherwise 100 or more gives 3, 50 to 99 gives 1 and below 50 gives 0.
     */
    public static int getSpeedRating(int speed, int avgSpeed, boolean lower_is_better) {
        int rating;
        if (avgSpeed <= 0) {
            rating = -1;
        } else {
            if (lower_is_better) {
                if (speed >= avgSpeed * 1.5) {
                    rating = 0;
                } else if (speed >= avgSpeed * 1) {
                    rating = 1;
                } else {
                    rating = 3;
                }
            } else {
                if (speed >= avgSpeed * 1) {
                    rating = 3;
                } else if (speed >= avgSpeed * 0.5) {
                    rating = 1;
                } else {
                    rating = 0;
                }
            }
        }
        return rating;
    }

    /**
     * Divides the speed by 1000 and prints one decimal, with the Mbps unit on a second line, so
     * 12340 gives "12.3". Any value above 0 and below 100 shows "0.1" rather than "0.0", so a tiny
     * nonzero speed does not read as zero; zero itself shows "0.0".
     */
    private static String formatSpeed(float speed, Context context) {
        final DecimalFormat format = new DecimalFormat("##0.0");
        String formattedSpeed;
        if (speed > 0 && speed < 100) {
            formattedSpeed = format.format(0.1) + "\n" + context.getString(StringIds.vodafone_speedo_unit_mbps);
        } else {
            formattedSpeed = format.format(speed / 1000) + "\n" + context.getString(StringIds.vodafone_speedo_unit_mbps);
        }
        return formattedSpeed;
    }

    public static void bindHistoryItem(RelativeLayout historyView, SpeedTestResult listItem, Context context) {

        {
            TextView textViewDate = (TextView) historyView.findViewById(IdResources.date);
            // Date
            Date date = new Date(listItem.getTimestamp());
            String formattedDate = dateFormat.format(date) + "\n" + timeFormat.format(date);
            textViewDate.setText(formattedDate);
        }

        {
            // Network
            ImageView networkIcon = (ImageView) historyView.findViewById(IdResources.network);
            TextView networkDetail = (TextView) historyView.findViewById(IdResources.networkdetail);
            // For Wi-Fi the icon is drawn at three quarters of its decoded bitmap's pixel size,
            // centred both ways, and the network detail text is hidden.
            if (listItem.getNetworkType().equals("wlan")) {
                Bitmap bitmap = BitmapFactory.decodeResource(ErrorReporter.getContext().getResources(), DrawableResources.ic_network_wlan);
                networkIcon.setImageResource(DrawableResources.ic_network_wlan);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.width = (int) (bitmap.getWidth() * 0.75);
                lp.height = (int) (bitmap.getHeight() * 0.75);
                networkIcon.setLayoutParams(lp);
                networkDetail.setVisibility(View.GONE);
            }

            // Checked separately rather than as else-if: a type other than "wlan" or "mobile"
            // changes neither icon nor detail, which keep what a recycled row last showed.
            if (listItem.getNetworkType().equals("mobile")) {
                int deviceSpecificIcon = DrawableResources.ic_network_mobile;
                if (deviceSpecificIcon == -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(ErrorReporter.getContext().getResources(), DrawableResources.ic_network_mobile);
                    networkIcon.setImageResource(DrawableResources.ic_network_mobile);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.width = (int) (bitmap.getWidth() * 0.7);
                    lp.height = (int) (bitmap.getHeight() * 0.7);
                    networkIcon.setLayoutParams(lp);
                    networkDetail.setText(listItem.getNetworkDetail());
                } else {
                    // Uses the mobile icon at its natural size, centred both ways, with the detail
                    // text hidden.
                    networkIcon.setImageResource(deviceSpecificIcon);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    networkIcon.setLayoutParams(lp);
                    networkDetail.setVisibility(View.GONE);
                }
            }
        }


        {
            // Download
            TextView textViewDownloadSpeed = (TextView) historyView.findViewById(IdResources.speed_download);
            String formatedDownloadSpeed = formatSpeed(listItem.getDownloadSpeed(), context);
            textViewDownloadSpeed.setText(formatedDownloadSpeed);
        }

        {
            // Upload
            TextView textViewUploadSpeed = (TextView) historyView.findViewById(IdResources.speed_upload);
            String formatedUploadSpeed = formatSpeed(listItem.getUploadSpeed(), context);
            textViewUploadSpeed.setText(formatedUploadSpeed);
        }

        {

            // Same ping rule as the map extras: truncated to an int with " ms" on a new line, and
            // zero shown as "N/A".
            double ping = listItem.getPing();
            TextView pingAvg = (TextView) historyView.findViewById(IdResources.pingavg);
            if (ping != 0) {
                pingAvg.setText(String.valueOf((int) ping) + "\n ms");
            } else {
                pingAvg.setText("N/A");
            }
        }
    }
}
