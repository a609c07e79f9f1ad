package com.tm.quota;

import java.util.Calendar;

/**
 * Day helpers working in the local time zone.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return local 00:00 of the day that t falls on
     */
    public static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
