package com.tm.quota;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times for reports with the report pattern used by the signal histograms.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * A new format per call, because SimpleDateFormat is not thread-safe.
     */
    public static String format(long ms) {
        return new SimpleDateFormat("MM.dd.yyy HH:mm:ss").format(new Date(ms));
    }
}
