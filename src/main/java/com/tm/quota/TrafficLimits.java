package com.tm.quota;

import android.content.SharedPreferences;

import com.tm.settings.prefs.CallPreferences;
import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.TrafficStatsHelper;
import com.tm.tethering.Totals;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Traffic limit checks and selection of the day-of-year keys that fall into a limit period.
 */
public final class TrafficLimits {

    /**
     * The getKeys methods take the current time from this clock; updateTrafficLimits reads
     * Calendar.getInstance instead.
     */
    private final static Clock provider = new SystemClock();

    /**
     * Returns the keys of the map lying between the period bounds given by {@link PeriodUtil}.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param startDay
     *            the day of month the custom period starts on
     * @param days
     *            the number of days in the custom period
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysInRange(final TreeMap map, final int startDay, final int days, final Calendar instance) {
        // Keys are compared by day of year only, so the year is dropped.
        final long[] range = PeriodUtil.getCustomPeriod(provider, startDay, days);
        instance.setTimeInMillis(range[0]);
        final int dayStart = instance.get(Calendar.DAY_OF_YEAR);

        instance.setTimeInMillis(range[1]);
        final int dayEnd = instance.get(Calendar.DAY_OF_YEAR);

        Set set;
        // The upper bound is dayEnd + 1 because subMap excludes its end key. A start day number
        // larger than the end means the period crosses New Year, e.g. days 350 to 10 give keys 350
        // and up plus 1 to 10. The first branch returns a view backed by the map, the second a
        // separate HashSet.
        if (dayStart <= dayEnd) {
            set = map.subMap(Integer.valueOf(dayStart), Integer.valueOf(dayEnd + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(dayEnd + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(dayStart)).keySet());
        }

        return set;
    }

    /**
     * Returns the keys from the most recent occurrence of the given day of month until today.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param day
     *            the day of month the period starts on
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysForMonthDay(final TreeMap map, final int day, final Calendar instance) {
        instance.setTimeInMillis(provider.now());
        final int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
        final int days2 = instance.get(Calendar.DAY_OF_YEAR);
        // Before the start day the period began last month; January steps back to December of the
        // previous year. E.g. today 3 March with day 15 gives a start of 15 February.
        if (dayOfMonth < day) {
            if (instance.get(Calendar.MONTH) == Calendar.JANUARY) {
                instance.set(Calendar.MONTH, Calendar.DECEMBER);
                instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) - 1);
            } else {
                instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) - 1);
            }
        }
        instance.set(Calendar.DAY_OF_MONTH, day);
        final int days1 = instance.get(Calendar.DAY_OF_YEAR);
        Set set;
        // Both ends are inclusive; a start after today in day numbers means the period spans New
        // Year and is joined from both ends of the map.
        if (days1 <= days2) {
            set = map.subMap(Integer.valueOf(days1), Integer.valueOf(days2 + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(days2 + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(days1)).keySet());
        }
        return set;
    }

    /**
     * Returns the keys from the given start time until 30 days later.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param period
     *            the start of the period in milliseconds
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysForThirtyDays(final TreeMap map, final long period, final Calendar instance) {
        // Covers the start day and the 30 days after it, 31 keys at most. Example: start day 350
        // in a 365-day year ends on day 15 and takes the wrap branch.
        instance.setTimeInMillis(period);
        final int days1 = instance.get(Calendar.DAY_OF_YEAR);
        instance.add(Calendar.DAY_OF_YEAR, 30);
        final int days2 = instance.get(Calendar.DAY_OF_YEAR);
        Set set;
        if (days1 <= days2) {
            set = map.subMap(Integer.valueOf(days1), Integer.valueOf(days2 + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(days2 + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(days1)).keySet());
        }
        return set;
    }

    /**
     * Range 0 checks the monthly limit, 1 weekly, 2 daily and 3 custom; 4 and any other value do
     * nothing. A null usage total also ends the call.
     */
    public static void updateTrafficLimits(final int range, final boolean absolute) {
        if (range == 4) {
            return;
        }
        final SharedPreferences prefs = CallPreferences.getPreferences();
        final Totals counters = TrafficStatsHelper.getDataUsage(range, absolute);
        if (counters == null) {
            return;
        }
        long mobileBytes = 0L;

        switch (range) {
            case 0:
                // check warn level
                final boolean monthlyEnabled = prefs.getBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", false);
                final long monthlyLimit = prefs.getLong("PREF_TRAFFICLIMIT_MONTH", 0L);
                // -1 in a REACHED preference means the limit has not been passed in the current
                // period.
                int monthlyReached = prefs.getInt("PREF_TRAFFICLIMIT_MONTH_REACHED", -1);

                int reachedLevel = 0;
                if (monthlyEnabled && monthlyLimit > 0L) {
                    mobileBytes = counters.mobileRx + counters.mobileTx;

                    // The warn level is computed before the hard limit check so the over-limit
                    // branch can raise it to 2.
                    reachedLevel = checkReached(mobileBytes, monthlyLimit, monthlyReached, 2);

                    // Only the first crossing in a period records it; later calls see a stored
                    // month and skip this block.
                    if (mobileBytes > monthlyLimit && monthlyReached == -1) {
                        reachedLevel = 2;

                        final Calendar calendar = Calendar.getInstance();
                        final long now = calendar.getTimeInMillis();

                        final int startDay = prefs.getInt("PREF_STARTDAY_MONTH", 1);

                        // The recorded month is the month the period started, so usage before the
                        // start day counts against the previous month.
                        if (calendar.get(Calendar.DAY_OF_MONTH) < startDay) {
                            calendar.add(Calendar.MONTH, -1);
                        }
                        // Updating the local copy keeps the reset check below from clearing the
                        // value just stored.
                        monthlyReached = calendar.get(Calendar.MONTH);
                        CallPreferences.setMonthReached(monthlyReached);
                        CallPreferences.setMonthReachedTime(now);
                        CallPreferences.setNotifyEnabled(true);
                    }

                    // Clears the stored month once the current period's month differs, so the
                    // limit can be reached again in a new period.
                    final Calendar c = Calendar.getInstance();
                    final int startDay = prefs.getInt("PREF_STARTDAY_MONTH", 1);
                    if (c.get(Calendar.DAY_OF_MONTH) < startDay) {
                        c.add(Calendar.MONTH, -1);
                        if (monthlyReached != c.get(Calendar.MONTH)) {
                            CallPreferences.setMonthReached(-1);
                            CallPreferences.setMonthReachedTime(-1L);
                        }
                    } else {
                        if (monthlyReached >= 0 && monthlyReached != c.get(Calendar.MONTH)) {
                            CallPreferences.setMonthReached(-1);
                            CallPreferences.setMonthReachedTime(-1L);
                            CallPreferences.setNotifyEnabled(true);
                        }
                    }
                }

                // Reports only when this period's limit was checked and a warn or limit level was
                // set.
                if (mobileBytes > 0L && reachedLevel > 0) {
                    ErrorReporter.getInstance().reportTrafficLimit();
                }
                break;

            case 2:
                // check warn level
                final boolean dayEnabled = prefs.getBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", false);
                final long dayLimit = prefs.getLong("PREF_TRAFFICLIMIT_DAY", 0L);
                final int dayReached = prefs.getInt("PREF_TRAFFICLIMIT_DAY_REACHED", -1);
                int dayLevel = 0;

                if (dayEnabled && dayLimit > 0L) {
                    mobileBytes = counters.mobileRx + counters.mobileTx;

                    dayLevel = checkReached(mobileBytes, dayLimit, dayReached, 1);

                    // Stores the day of month the limit was passed.
                    if (mobileBytes > dayLimit && dayReached == -1) {
                        dayLevel = 1;
                        final Calendar c = Calendar.getInstance();
                        final int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                        final long now = c.getTimeInMillis();
                        CallPreferences.setDayReached(dayOfMonth);
                        CallPreferences.setDayReachedTime(now);
                    }

                    final Calendar c = Calendar.getInstance();
                    // Uses the value read at the start of the call, so a day stored in this call
                    // is not cleared; a stored day is cleared on the first call of a later day.
                    if (dayReached >= 0 && dayReached != c.get(Calendar.DAY_OF_MONTH)) {
                        CallPreferences.setDayReached(-1);
                        CallPreferences.setDayReachedTime(-1L);
                        CallPreferences.setNotifyEnabled(true);
                    }
                }

                if (mobileBytes > 0L && dayLevel > 0) {
                    ErrorReporter.getInstance().reportTrafficLimit();
                }
                break;

            case 1:
                // check warn level
                final boolean weekEnabled = prefs.getBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", false);
                final long weekLimit = prefs.getLong("PREF_TRAFFICLIMIT_WEEK", 0L);
                int weekReached = prefs.getInt("PREF_TRAFFICLIMIT_WEEK_REACHED", -1);

                int weekLevel = 0;
                if (weekEnabled && weekLimit > 0L) {
                    mobileBytes = counters.mobileRx + counters.mobileTx;

                    weekLevel = checkReached(mobileBytes, weekLimit, weekReached, 3);

                    if (mobileBytes > weekLimit && weekReached == -1) {
                        weekLevel = 3;
                        final Calendar c = Calendar.getInstance();
                        final long now = c.getTimeInMillis();
                        final int startWeek = prefs.getInt("PREF_STARTDAY_WEEK", 1) + 1;

                        if (c.get(Calendar.DAY_OF_WEEK) < startWeek) {
                            c.add(Calendar.WEEK_OF_YEAR, -1);
                        }
                        weekReached = c.get(Calendar.WEEK_OF_YEAR);
                        CallPreferences.setWeekReached(weekReached);
                        CallPreferences.setWeekReachedTime(now);
                        CallPreferences.setNotifyEnabled(true);

                    }

                    final Calendar c = Calendar.getInstance();
                    final int startWeek = prefs.getInt("PREF_STARTDAY_WEEK", 1) + 1;
                    if (c.get(Calendar.DAY_OF_WEEK) < startWeek) {
                        c.add(Calendar.WEEK_OF_YEAR, -1);
                        if (weekReached != c.get(Calendar.WEEK_OF_YEAR)) {
                            CallPreferences.setWeekReached(-1);
                            CallPreferences.setWeekReachedTime(-1L);
                        }
                    } else {
                        if (weekReached >= 0 && weekReached != c.get(Calendar.WEEK_OF_YEAR)) {
                            CallPreferences.setWeekReached(-1);
                            CallPreferences.setWeekReachedTime(-1L);
                            CallPreferences.setNotifyEnabled(true);
                        }
                    }
                }

                if (mobileBytes > 0L && weekLevel > 0) {
                    ErrorReporter.getInstance().reportTrafficLimit();
                }
                break;

            case 3:
                // check warn level
                final boolean customEnabled = prefs.getBoolean("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", false);
                final long customLimit = prefs.getLong("PREF_TRAFFICLIMIT_CUSTOM", 0L);
                int customReached = prefs.getInt("PREF_TRAFFICLIMIT_CUSTOM_REACHED", -1);
                if (customEnabled && customLimit > 0L) {
                    mobileBytes = counters.mobileRx + counters.mobileTx;

                    // Custom periods follow the same month rule as case 0, keyed by
                    // PREF_STARTDAY_CUSTOM.
                    int customLevel = checkReached(mobileBytes, customLimit, customReached, 4);

                    if (mobileBytes > customLimit && customReached == -1) {
                        customLevel = 4;
                        final Calendar c = Calendar.getInstance();
                        final long now = c.getTimeInMillis();
                        final int startDay = prefs.getInt("PREF_STARTDAY_CUSTOM", 1);
                        if (c.get(Calendar.DAY_OF_MONTH) < startDay) {
                            c.add(Calendar.MONTH, -1);
                        }
                        customReached = c.get(Calendar.MONTH);
                        CallPreferences.setCustomReached(customReached);
                        CallPreferences.setCustomReachedTime(now);
                        CallPreferences.setNotifyEnabled(true);
                    }

                    final Calendar c = Calendar.getInstance();
                    final int startDay = prefs.getInt("PREF_STARTDAY_CUSTOM", 1);
                    if (c.get(Calendar.DAY_OF_MONTH) < startDay) {
                        c.add(Calendar.MONTH, -1);
                        if (customReached != c.get(Calendar.MONTH)) {
                            CallPreferences.setCustomReached(-1);
                            CallPreferences.setCustomReachedTime(-1L);
                        }
                    } else {
                        if (customReached >= 0 && customReached != c.get(Calendar.MONTH)) {
                            CallPreferences.setCustomReached(-1);
                            CallPreferences.setCustomReachedTime(-1L);
                            CallPreferences.setNotifyEnabled(true);
                        }
                    }

                    // Unlike the other cases, this check sits inside the enabled block; with the
                    // limit off mobileBytes stays 0 and nothing is reported either way.
                    if (mobileBytes > 0L && customLevel > 0) {
                        ErrorReporter.getInstance().reportTrafficLimit();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the given level when usage reaches the warn percent of the limit and the limit is not
     * yet recorded as passed, else 0. Example: a limit of 1,000,000 bytes at 80 percent warns from
     * 800,000 bytes. A percent of 0 or less, or notifications off, never warns.
     */
    private static int checkReached(final long used, final long limit, final long reached, final int level) {
        final int percent = CallPreferences.getWarnPercent();
        int reachedLevel = 0;
        if (percent > 0) {
            if (CallPreferences.isNotifyEnabled()
                    && used >= limit * ((float) percent * 0.01)) {
                // warn level passed, only report it if the limit was not reached yet
                if (reached == -1L) {
                    reachedLevel = level;
                    // Clearing the notified flag lets a warning be raised for this crossing.
                    CallPreferences.setNotifyEnabled(false);
                }
            }
        }
        return reachedLevel;
    }

    /**
     * Returns the keys of the month before the current one, starting on the given day of month.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param startDay
     *            the day of month the period starts on
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysForLastMonth(final TreeMap map, final int startDay, final Calendar instance) {
        // Steps back one month, and one more if the day of month there is still before the start
        // day. Example: today 10 April with start 15 gives 15 February to 14 March in a 365-day
        // year.
        instance.setTimeInMillis(provider.now());
        instance.add(Calendar.MONTH, -1);
        final int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonth < startDay) {
            if (instance.get(Calendar.MONTH) == Calendar.JANUARY) {
                instance.set(Calendar.MONTH, Calendar.DECEMBER);
                instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) - 1);
            } else {
                instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) - 1);
            }
        }
        instance.set(Calendar.DAY_OF_MONTH, startDay);
        final int days1 = instance.get(Calendar.DAY_OF_YEAR);
        // getActualMaximum is read while the calendar sits on the start day, so the end key is the
        // start plus that starting month's length minus one.
        instance.add(Calendar.DAY_OF_YEAR, instance.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        final int days2 = instance.get(Calendar.DAY_OF_YEAR);

        Set set;
        if (days1 <= days2) {
            set = map.subMap(Integer.valueOf(days1), Integer.valueOf(days2 + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(days2 + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(days1)).keySet());
        }
        return set;
    }

    /**
     * Returns the keys of the week before the current one, starting on the given day of week.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param startWeek
     *            the day of week the period starts on
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysForLastWeek(final TreeMap map, final int startWeek, final Calendar instance) {
        // set an instance with emulated week start
        instance.setTimeInMillis(provider.now());
        // Moves back a week, then back to the nearest start weekday at or before that day; the
        // offset is (dayOfWeek - startWeek) mod 7. Example: startWeek 2 (MONDAY) on a SUNDAY (1)
        // steps back 6 days.
        instance.add(Calendar.WEEK_OF_YEAR, -1);
        final int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
        instance.add(Calendar.DAY_OF_YEAR, (dayOfWeek < startWeek ? dayOfWeek + (7 - startWeek) : dayOfWeek - startWeek) * -1);

        final int days1 = instance.get(Calendar.DAY_OF_YEAR);
        // The end key is six days after the start key, and both ends are included: seven days.
        instance.add(Calendar.DAY_OF_YEAR, 6);
        final int days2 = instance.get(Calendar.DAY_OF_YEAR);

        Set set;
        if (days1 <= days2) {
            set = map.subMap(Integer.valueOf(days1), Integer.valueOf(days2 + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(days2 + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(days1)).keySet());
        }
        return set;
    }

    /**
     * Returns the keys from the most recent occurrence of the given day of week until today.
     * 
     * @param map
     *            the TreeMap keyed by day of year
     * @param startWeek
     *            the day of week the period starts on
     * @param instance
     *            the Calendar instance to reuse
     * @return the day-of-year keys within the period
     */
    public static Set getKeysForWeekDay(final TreeMap map, final int startWeek, final Calendar instance) {
        // set an instance with start of emulated week
        instance.setTimeInMillis(provider.now());
        final int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
        final int days2 = instance.get(Calendar.DAY_OF_YEAR);

        // Same weekday offset as getKeysForLastWeek without stepping back a week; today is the
        // last key. Example: startWeek 2 on a THURSDAY (5) starts 3 days back.
        instance.add(Calendar.DAY_OF_YEAR, (dayOfWeek < startWeek ? dayOfWeek + (7 - startWeek) : dayOfWeek - startWeek) * -1);
        final int days1 = instance.get(Calendar.DAY_OF_YEAR);
        Set set;
        if (days1 <= days2) {
            set = map.subMap(Integer.valueOf(days1), Integer.valueOf(days2 + 1)).keySet();
        } else {
            set = new HashSet();
            set.addAll(map.headMap(Integer.valueOf(days2 + 1)).keySet());
            set.addAll(map.tailMap(Integer.valueOf(days1)).keySet());
        }
        return set;
    }
}
