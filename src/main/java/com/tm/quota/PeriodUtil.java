package com.tm.quota;

import java.util.Calendar;

/**
 * Start times and lengths of the limit periods. Days start at local 00:00; start days follow the
 * rules of TrafficLimits.
 */
public final class PeriodUtil {

    public static final long DAY_IN_MILLIS = 86400000L;

    private PeriodUtil() {
    }

    private static Calendar today(Clock c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(StringUtil.startOfDay(c.now()));
        return cal;
    }

    /**
     * Whole days from one day start to another; rounding absorbs daylight-saving shifts.
     */
    private static int daysBetween(long from, long to) {
        return (int) Math.round((to - from) / (double) DAY_IN_MILLIS);
    }

    /**
     * @return t moved by n calendar days
     */
    public static long addDays(long t, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);
        cal.add(Calendar.DAY_OF_YEAR, n);
        return cal.getTimeInMillis();
    }

    public static long getTodayStart(Clock c) {
        return today(c).getTimeInMillis();
    }

    public static long getYesterdayStart(Clock c) {
        return addDays(getTodayStart(c), -1);
    }

    public static long getLast30DaysStart(Clock c) {
        return addDays(getTodayStart(c), -30);
    }

    /**
     * @return 00:00 of the latest day-of-month dom at or before today
     */
    public static long getMonthStart(Clock c, int dom) {
        Calendar cal = today(c);
        if (cal.get(Calendar.DAY_OF_MONTH) < dom) {
            cal.add(Calendar.MONTH, -1);
        }
        cal.set(Calendar.DAY_OF_MONTH, dom);
        return cal.getTimeInMillis();
    }

    /**
     * @return the days from the month start to the same day one month later
     */
    public static int getMonthLength(Clock c, int dom) {
        long start = getMonthStart(c, dom);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        cal.add(Calendar.MONTH, 1);
        return daysBetween(start, cal.getTimeInMillis());
    }

    public static long getLastMonthStart(Clock c, int dom) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getMonthStart(c, dom));
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    public static int getLastMonthLength(Clock c, int dom) {
        return daysBetween(getLastMonthStart(c, dom), getMonthStart(c, dom));
    }

    /**
     * @param dow
     *            a Calendar day constant, 1 for SUNDAY
     * @return 00:00 of the latest such weekday at or before today
     */
    public static long getWeekStart(Clock c, int dow) {
        Calendar cal = today(c);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_YEAR, (day < dow ? day + (7 - dow) : day - dow) * -1);
        return cal.getTimeInMillis();
    }

    public static int getWeekLength(Clock c, int dow) {
        return 7;
    }

    public static long getLastWeekStart(Clock c, int dow) {
        return addDays(getWeekStart(c, dow), -7);
    }

    /**
     * @return the start and end of a custom period of nDays, starting like a month period on
     *         startDom
     */
    public static long[] getCustomPeriod(Clock c, int startDom, int nDays) {
        long start = getMonthStart(c, startDom);
        return new long[] { start, addDays(start, nDays) };
    }

    /**
     * @return the start of the current calendar month
     */
    public static long getPeriodStart(Clock c) {
        return getMonthStart(c, 1);
    }
}
