/*
 * Turns SMS history into per-day usage counters, event-log entries and limit-reached state.
 * updateSmsCounts walks from lastUpdateTime to now in day-sized slices. For each slice,
 * recordSmsUsage counts sent, received and failed segments through SmsSegmentCounter, records them
 * in the counter store and passes them to logSmsEvents. updateSmsCounts then checks the month,
 * day, week and custom limits against totals from SmsTotals. Each limit keeps a marker that is -1
 * or a period value, plus a timestamp. When a limit or alert code is set and usage was counted,
 * the code notifies the battery object and sends a report. The limit settings are read from
 * preferences once, in the constructor.
 */
package com.tm.monitoring;

import android.content.SharedPreferences;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.tm.config.Config;
import com.tm.device.BuildFlags;
import com.tm.settings.prefs.CallPreferences;
import com.tm.quota.CellLocationInfo;
import com.tm.quota.DateFormatter;
import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;
import com.tm.usage.ConnectionInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * As an IncidentSource, it reports the title "sms" and a fixed summary, and supplies no details.
 */
public final class SmsLimitTracker implements IncidentSource {
    /**
     * Type 3 counters hold segments recorded while connectionType is none of 1, 2 or 3. Subtype 1
     * is for received messages and subtype 0 for sent ones.
     */
    final SmsCounter receivedCounter = new SmsCounter(3, 1);
    final SmsCounter sentCounter = new SmsCounter(3, 0);
    /**
     * Types 14, 15 and 16 hold the same received and sent split for connection types 1, 2 and 3.
     */
    final SmsCounter receivedCounterLevel1 = new SmsCounter(14, 1);
    final SmsCounter sentCounterLevel1 = new SmsCounter(14, 0);
    final SmsCounter receivedCounterLevel2 = new SmsCounter(15, 1);
    final SmsCounter sentCounterLevel2 = new SmsCounter(15, 0);
    final SmsCounter receivedCounterLevel3 = new SmsCounter(16, 1);
    final SmsCounter sentCounterLevel3 = new SmsCounter(16, 0);
    /**
     * End of the last range given to recordSmsUsage, and the start of the next one. Queries use
     * date >= start and date < end, so consecutive ranges neither overlap nor leave gaps.
     */
    long lastUpdateTime;
    /**
     * Month-to-date totals, seeded from SmsTotals in the constructor and raised by recordSmsUsage.
     * Nothing in this class resets them.
     */
    int sentCount;
    int receivedCount;
    SharedPreferences prefs;
    private boolean monthLimitEnabled;
    private long monthLimit;
    private int monthStartDay = 1;
    /**
     * -1 means the month limit is not marked reached. Otherwise it holds the zero-based
     * Calendar.MONTH in which the current period started.
     */
    private int monthLimitReached;
    private long monthLimitReachedTime;
    private boolean weekLimitEnabled;
    private long weekLimit;
    /**
     * A Calendar.DAY_OF_WEEK value, where 1 is Sunday. The constructor adds 1 to the stored
     * preference, so a stored 0 means Sunday.
     */
    private int weekStartDay = 0;
    private int weekLimitReached;
    private long weekLimitReachedTime;
    private boolean dayLimitEnabled;
    private long dayLimit;
    private int dayLimitReached;
    private long dayLimitReachedTime;
    private boolean customLimitEnabled;
    private long customLimit;
    private int customStartDay = 0;
    private int customLimitReached;
    /**
     * Passed with customStartDay to PeriodUtil.getCustomPeriod. It shapes only the counted range,
     * not the rollover check.
     */
    private int customDayCount;
    private long customLimitReachedTime;
    private ConnectionInfo connectionInfo;
    /**
     * Last type read from connectionInfo. It keeps its previous value when no ConnectionInfo is
     * available, and the value 0 routes usage to the type 3 counters.
     */
    private int connectionType = 0;

    /**
     * Starts all eight counters at zero, stamped with the current time. It seeds sentCount and
     * receivedCount with month-to-date totals, using the month start day from preferences. Without
     * a monitoring service, both stay 0.
     */
    SmsLimitTracker() {
        final long ts = System.currentTimeMillis();

        lastUpdateTime = ts;

        receivedCounter.timestamp = ts;
        sentCounter.timestamp = ts;
        receivedCounterLevel1.timestamp = ts;
        sentCounterLevel1.timestamp = ts;
        receivedCounterLevel2.timestamp = ts;
        sentCounterLevel2.timestamp = ts;
        receivedCounterLevel3.timestamp = ts;
        sentCounterLevel3.timestamp = ts;

        receivedCounter.count = 0;
        sentCounter.count = 0;
        receivedCounterLevel1.count = 0;
        sentCounterLevel1.count = 0;
        receivedCounterLevel2.count = 0;
        sentCounterLevel2.count = 0;
        receivedCounterLevel3.count = 0;
        sentCounterLevel3.count = 0;

        int data[] = null;
        if (ErrorReporter.getMonitoringService() != null) {
            int subscriptionId = CallPreferences.getSubscriptionId();
            new StringBuilder().append(subscriptionId);

            long startOfMonth = PeriodUtil.getMonthStart(Config.getInstance(), CallPreferences.getPreferences().getInt("PREF_STARTDAY_MONTH_SMS", 1));
            new StringBuilder().append(startOfMonth);

            long endNow = Config.getInstance().getCurrentTime();
            data = SmsTotals.countInRange(startOfMonth, endNow);
        }
        if (data != null) {
            sentCount = data[0];
            receivedCount = data[1];
        }
        prefs = CallPreferences.getPreferences();
        monthLimit = prefs.getLong("PREF_SMSLIMIT_MONTH", 0L);
        monthLimitEnabled = prefs.getBoolean("PREF_SMSLIMIT_MONTH_ENABLED", false);
        monthStartDay = prefs.getInt("PREF_STARTDAY_MONTH_SMS", 1);
        monthLimitReached = prefs.getInt("PREF_SMSLIMIT_MONTH_REACHED", -1);

        weekLimit = prefs.getLong("PREF_SMSLIMIT_WEEK", 0L);
        weekLimitEnabled = prefs.getBoolean("PREF_SMSLIMIT_WEEK_ENABLED", false);
        weekStartDay = prefs.getInt("PREF_STARTDAY_WEEK_SMS", 1) + 1;
        weekLimitReached = prefs.getInt("PREF_SMSLIMIT_WEEK_REACHED", -1);

        dayLimit = prefs.getLong("PREF_SMSLIMIT_DAY", 0L);
        dayLimitEnabled = prefs.getBoolean("PREF_SMSLIMIT_DAY_ENABLED", false);
        dayLimitReached = prefs.getInt("PREF_SMSLIMIT_DAY_REACHED", -1);

        customLimit = prefs.getLong("PREF_SMSLIMIT_CUSTOM", 0L);
        customLimitEnabled = prefs.getBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
        customStartDay = prefs.getInt("PREF_STARTDAY_CUSTOM_SMS", 1);
        customLimitReached = prefs.getInt("PREF_SMSLIMIT_CUSTOM_REACHED", -1);
        customDayCount = prefs.getInt("PREF_NUMBERDAY_CUSTOM_SMS", 1);

        // Reached times are not read from preferences, so a marker restored above starts with a
        // time of -1.
        monthLimitReachedTime = -1;
        weekLimitReachedTime = -1;
        dayLimitReachedTime = -1;
        customLimitReachedTime = -1;
    }

    /**
     * Counts segments dated from lastUpdateTime up to endTime and adds them to the running totals
     * and to the counter for the current connection type. It queues one log event per non-zero
     * kind, then moves lastUpdateTime to endTime. It returns sent plus received; failed messages
     * are logged and recorded but not included in the result.
     */
    private int recordSmsUsage(long endTime) {
        int sent = SmsSegmentCounter.countSentSegments(lastUpdateTime, endTime);

        int received = SmsSegmentCounter.countReceivedSegments(lastUpdateTime, endTime);

        int[] errorCodeUsage = SmsSegmentCounter.getErrorCodeCounts(lastUpdateTime, endTime);

        // ConnectionInfo is fetched once and cached. A null reporter leaves it null, so the next
        // call tries again.
        if (connectionInfo == null) {
            ErrorReporter reporter = ErrorReporter.getInstance();
            connectionInfo = reporter != null ? reporter.getConnectionInfo() : null;
        }
        if (connectionInfo != null) {
            connectionType = connectionInfo.getConnectionType();
        }
        ArrayList<SmsCounter> usageEvents = new ArrayList<>();
        if (sent > 0) {
            sentCount += sent;
            if (connectionType == 1) {
                sentCounterLevel1.count += sent;
                // The cumulative day counter is passed to record, not just this slice's delta.
                ErrorReporter.getCounterStore().record(sentCounterLevel1);
            } else if (connectionType == 2) {
                sentCounterLevel2.count += sent;
                ErrorReporter.getCounterStore().record(sentCounterLevel2);
            } else if (connectionType == 3) {
                sentCounterLevel3.count += sent;
                ErrorReporter.getCounterStore().record(sentCounterLevel3);
            } else {
                sentCounter.count += sent;
                ErrorReporter.getCounterStore().record(sentCounter);
            }
            // Log events carry the slice start time and only this slice's count. They always use
            // type 3, whatever the connection type.
            SmsCounter usage = new SmsCounter(3, 0);
            usage.timestamp = lastUpdateTime;
            usage.count = sent;
            usageEvents.add(usage);
        }

        if (received > 0) {
            receivedCount += received;
            if (connectionType == 1) {
                receivedCounterLevel1.count += received;
                ErrorReporter.getCounterStore().record(receivedCounterLevel1);
            } else if (connectionType == 2) {
                receivedCounterLevel2.count += received;
                ErrorReporter.getCounterStore().record(receivedCounterLevel2);
            } else if (connectionType == 3) {
                receivedCounterLevel3.count += received;
                ErrorReporter.getCounterStore().record(receivedCounterLevel3);
            } else {
                receivedCounter.count += received;
                ErrorReporter.getCounterStore().record(receivedCounter);
            }
            SmsCounter usage = new SmsCounter(3, 1);
            usage.timestamp = lastUpdateTime;
            usage.count = received;
            usageEvents.add(usage);
        }

        if (errorCodeUsage.length > 0) {
            // The array holds pairs. For {0, 2, 5, 1}, error code 0 gets count 2 and error code 5
            // gets count 1, each recorded as a type 4 counter with the code as subtype.
            for (int i = 0; i < errorCodeUsage.length; i += 2) {
                int errorCode = errorCodeUsage[i];
                int errorCodeUsageCount = errorCodeUsage[i + 1];
                if (errorCodeUsageCount > 0) {
                    SmsCounter sms = new SmsCounter(4, errorCode);
                    sms.timestamp = lastUpdateTime;
                    sms.count = errorCodeUsageCount;
                    ErrorReporter.getCounterStore().record(sms);
                    usageEvents.add(sms);
                }
            }
        }
        logSmsEvents(usageEvents);
        lastUpdateTime = endTime;
        return sent + received;
    }

    /**
     * Returns the first element from SmsTotals.countInRange, which the constructor treats as the
     * sent total. It returns 0 without a monitoring service or data, so every limit compares
     * against sent messages.
     */
    private static int countSmsInRange(long startTime, long endTime) {
        int[] data = null;
        if (ErrorReporter.getMonitoringService() != null) {
            data = SmsTotals.countInRange(startTime, endTime);
        }
        return data != null ? data[0] : 0;
    }

    /**
     * Returns code for an early alert, or 0 otherwise. The alert fires when a positive percentage
     * is set, the alert flag is on, the limit is not marked reached, and usage reaches that share
     * of the limit. With limit 200 and 80 percent, the threshold is 160. Usage of 170 then returns
     * the code and clears the flag, so later calls return 0 until the flag is set again.
     */
    private static int applyLimitReached(long usage, long limit, long reached, int code) {
        int alertPercent = CallPreferences.getSmsLimitPercent();
        if (alertPercent > 0 && CallPreferences.isSmsLimitAlertEnabled() && usage >= limit * ((float) alertPercent * 0.01) && reached == -1) {
            CallPreferences.setSmsLimitAlertEnabled(false);
        } else {
            code = 0;
        }
        return code;
    }

    /**
     * Builds one string of entries and logs it under "sms"; an empty list logs nothing. The
     * operator, the network type and, when location is enabled, the cell location are read once
     * and shared by all entries.
     */
    private static void logSmsEvents(List<SmsCounter> usageEvents) {
        int eventCount = usageEvents.size();
        if (eventCount == 0) {
            return;
        }
        CellLocationInfo cellLocationInfo = new CellLocationInfo();
        String currentNetworkOperator = "";
        int currentNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        CellLocation curCellLocation = null;

        TelephonyManager telephonyManager = ErrorReporter.getTelephonyManager();
        if (telephonyManager != null) {
            currentNetworkOperator = telephonyManager.getNetworkOperator();
            currentNetworkType = telephonyManager.getNetworkType();

            if (BuildFlags.isLocationEnabled()) {
                curCellLocation = ErrorReporter.getCellLocation(telephonyManager);
                cellLocationInfo.setCellLocation(curCellLocation);
            }
        }

        // Each entry reads e{date#type#subtype#count#operator#networkType}. When a cell location
        // was obtained, |cell is added inside the braces. A null operator becomes an empty field.
        StringBuilder eventsBuilder = new StringBuilder();
        for (int i = 0; i < eventCount; i++) {
            SmsCounter usage = usageEvents.get(i);
            eventsBuilder.append("e{");
            eventsBuilder.append(DateFormatter.format(usage.timestamp));
            eventsBuilder.append("#");
            eventsBuilder.append(usage.type);
            eventsBuilder.append("#");
            eventsBuilder.append(usage.subtype);
            eventsBuilder.append("#");
            eventsBuilder.append(usage.count);
            eventsBuilder.append("#");
            eventsBuilder.append(currentNetworkOperator == null ? "" : currentNetworkOperator);
            eventsBuilder.append("#");
            eventsBuilder.append(currentNetworkType);
            if (curCellLocation != null) {
                eventsBuilder.append("|");
                eventsBuilder.append(cellLocationInfo.toString());
            }
            eventsBuilder.append("}");
        }
        ErrorReporter.eventLog.log("sms", eventsBuilder.toString());
    }

    /**
     * Records usage since lastUpdateTime in slices, evaluates each limit, and returns the number
     * of segments sent and received. Let S be what startOfDay gives for lastUpdateTime. With the
     * last update at S+22h and now at S+51h, the slices end at S+24h, at S+48h, and at now.
     */
    final int updateSmsCounts() {
        int totalSmsDataUsage = 0;
        final long currentTime = System.currentTimeMillis();
        long startTime = StringUtil.startOfDay(lastUpdateTime);

        // The first slice continues the current day, so the counters are not reset before it.
        totalSmsDataUsage += recordSmsUsage(Math.min(currentTime, startTime + 24 * 60 * 60 * 1000));
        startTime += 24 * 60 * 60 * 1000;
        while (startTime < currentTime) {
            // Each new day starts its eight counters at zero, stamped with the slice start, so the
            // recorded counters are per day.
            receivedCounter.timestamp = startTime;
            sentCounter.timestamp = startTime;
            receivedCounterLevel1.timestamp = startTime;
            sentCounterLevel1.timestamp = startTime;
            receivedCounterLevel2.timestamp = startTime;
            sentCounterLevel2.timestamp = startTime;
            receivedCounterLevel3.timestamp = startTime;
            sentCounterLevel3.timestamp = startTime;

            receivedCounter.count = 0;
            sentCounter.count = 0;
            receivedCounterLevel1.count = 0;
            sentCounterLevel1.count = 0;
            receivedCounterLevel2.count = 0;
            sentCounterLevel2.count = 0;
            receivedCounterLevel3.count = 0;
            sentCounterLevel3.count = 0;
            totalSmsDataUsage += recordSmsUsage(Math.min(currentTime, startTime + 24 * 60 * 60 * 1000));
            startTime += 24 * 60 * 60 * 1000;
        }

        // Any exception skips the remaining limit blocks and is reported. The segment total is
        // still returned.
        try {
            // Month Limits
            {
                // The block below refreshes battery.smsLimits from preferences. The checks use the
                // limit, enable flag and start day read in the constructor.
                Battery battery = ErrorReporter.getBattery();
                if (battery != null) {
                    SharedPreferences pref = CallPreferences.getPreferences();
                    if (battery.smsLimits != null) {
                        battery.smsLimits.monthLimit = pref.getLong("PREF_SMSLIMIT_MONTH", 0L);
                        battery.smsLimits.monthLimitEnabled = pref.getBoolean("PREF_SMSLIMIT_MONTH_ENABLED", false);
                        battery.smsLimits.monthStartDay = pref.getInt("PREF_STARTDAY_MONTH_SMS", 1);
                    }
                    int notify = 0;
                    long monthSmsUsage = 0;
                    if (monthLimitEnabled && monthLimit > 0) {
                        long startOfMonth = PeriodUtil.getMonthStart(Config.getInstance(), monthStartDay);
                        long endNow = Config.getInstance().getCurrentTime();
                        monthSmsUsage = countSmsInRange(startOfMonth, endNow);
                        // The codes are 10 for month, 9 for day, 11 for week and 12 for custom. A
                        // full-limit hit below sets the same code that the early alert uses.
                        notify = applyLimitReached(monthSmsUsage, monthLimit, monthLimitReached, 10);
                        if (monthSmsUsage >= monthLimit && monthLimitReached == -1) {
                            notify = 10;
                            Calendar cal = Calendar.getInstance();
                            Date date = new Date();
                            monthLimitReachedTime = date.getTime();
                            // Before the start day, the period began in the previous month. With
                            // start day 15 and a hit on 10 March, the marker becomes
                            // Calendar.FEBRUARY, which is 1.
                            if (cal.get(Calendar.DAY_OF_MONTH) < monthStartDay) {
                                cal.add(Calendar.MONTH, -1);
                            }
                            monthLimitReached = cal.get(Calendar.MONTH);
                            battery.notifyMonthLimit();
                            CallPreferences.setSmsLimitAlertEnabled(true);
                        }
                        // Rollover clears the marker once the period month differs from it. In the
                        // example, on 20 March the month is 2, not 1, so the marker and time reset
                        // to -1 and the battery is notified.
                        Calendar current = Calendar.getInstance();
                        if (current.get(Calendar.DATE) < monthStartDay) {
                            current.add(Calendar.MONTH, -1);
                            if (monthLimitReached != current.get(Calendar.MONTH)) {
                                monthLimitReached = -1;
                                monthLimitReachedTime = -1;
                                battery.notifyMonthLimit();
                            }
                        } else {
                            if ((monthLimitReached >= 0) && (monthLimitReached != current.get(Calendar.MONTH))) {
                                monthLimitReached = -1;
                                monthLimitReachedTime = -1;
                                CallPreferences.setSmsLimitAlertEnabled(true);
                                battery.notifyMonthLimit();
                            }
                        }
                    }
                    // A report is sent only when an alert or limit code was set and some usage was
                    // counted.
                    if (monthSmsUsage > 0 && notify > 0) {
                        ErrorReporter.getInstance().sendReport();
                    }
                }
            }

            // Day Limits
            {
                Battery battery = ErrorReporter.getBattery();
                if (battery != null) {
                    SharedPreferences pref = CallPreferences.getPreferences();
                    if (battery.smsLimits != null) {
                        battery.smsLimits.dayLimit = pref.getLong("PREF_SMSLIMIT_DAY", 0L);
                        battery.smsLimits.dayLimitEnabled = pref.getBoolean("PREF_SMSLIMIT_DAY_ENABLED", false);
                    }
                    int notify = 0;
                    long daySmsUsage = 0;
                    if (dayLimitEnabled && dayLimit > 0) {
                        // The day limit counts from the start of today and has no start-day
                        // offset.
                        long startOfDay = PeriodUtil.getTodayStart(Config.getInstance());
                        long endNow = Config.getInstance().getCurrentTime();
                        daySmsUsage = countSmsInRange(startOfDay, endNow);
                        notify = applyLimitReached(daySmsUsage, dayLimit, dayLimitReached, 9);
                        // Unlike the month and week blocks, a day hit does not notify the battery.
                        if (daySmsUsage >= dayLimit && dayLimitReached == -1) {
                            notify = 9;
                            Calendar cal = Calendar.getInstance();
                            dayLimitReached = cal.get(Calendar.DAY_OF_MONTH);
                            Date date = new Date();
                            dayLimitReachedTime = date.getTime();
                        }
                        // The marker is a day of the month. It clears on the first check made on a
                        // different day of the month, which also turns the alert flag back on.
                        if (dayLimitReached >= 0 && dayLimitReached != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                            dayLimitReached = -1;
                            dayLimitReachedTime = -1;
                            CallPreferences.setSmsLimitAlertEnabled(true);
                        }
                        // These writes store the values held in battery.smsLimits, not this
                        // tracker's own day marker.
                        if (battery.smsLimits != null) {
                            CallPreferences.setSmsDayLimitReached(battery.smsLimits.dayLimitReached);
                            CallPreferences.setSmsDayLimitReachedTime(battery.smsLimits.dayLimitReachedTime);
                        }
                    }
                    if (daySmsUsage > 0 && notify > 0) {
                        ErrorReporter.getInstance().sendReport();
                    }
                }
            }

            // Week Limits
            {
                Battery battery = ErrorReporter.getBattery();
                if (battery != null) {
                    SharedPreferences pref = CallPreferences.getPreferences();
                    if (battery.smsLimits != null) {
                        battery.smsLimits.weekLimit = pref.getLong("PREF_SMSLIMIT_WEEK", 0L);
                        battery.smsLimits.weekLimitEnabled = pref.getBoolean("PREF_SMSLIMIT_WEEK_ENABLED", false);
                        // The same +1 shift as in the constructor, so smsLimits.weekStartDay is
                        // also a Calendar.DAY_OF_WEEK value.
                        battery.smsLimits.weekStartDay = pref.getInt("PREF_STARTDAY_WEEK_SMS", 1) + 1;
                    }
                    int notify = 0;
                    long weekSmsUsage = 0;
                    if (weekLimitEnabled && weekLimit > 0) {
                        long startOfWeek = PeriodUtil.getWeekStart(Config.getInstance(), weekStartDay);
                        long endNow = Config.getInstance().getCurrentTime();
                        weekSmsUsage = countSmsInRange(startOfWeek, endNow);
                        notify = applyLimitReached(weekSmsUsage, weekLimit, weekLimitReached, 11);
                        if (weekSmsUsage >= weekLimit && weekLimitReached == -1) {
                            notify = 11;
                            Calendar cal = Calendar.getInstance();
                            Date date = new Date();
                            weekLimitReachedTime = date.getTime();
                            // Example: with the week starting Monday (2), a hit on Sunday (1)
                            // gives 1 < 2, so the marker takes the WEEK_OF_YEAR of the date one
                            // week earlier.
                            if (cal.get(Calendar.DAY_OF_WEEK) < weekStartDay) {
                                cal.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                            // weekLimitReached stores the WEEK_OF_YEAR of the week's start, and the
                            // block below clears it when the current value differs.
                            weekLimitReached = cal.get(Calendar.WEEK_OF_YEAR);
                            battery.notifyWeekLimit();
                            CallPreferences.setSmsLimitAlertEnabled(true);
                        }
                        // Same rollover as the month block, comparing WEEK_OF_YEAR values instead
                        // of months.
                        Calendar cal = Calendar.getInstance();
                        if (cal.get(Calendar.DAY_OF_WEEK) < weekStartDay) {
                            cal.add(Calendar.WEEK_OF_YEAR, -1);
                            if (weekLimitReached != cal.get(Calendar.WEEK_OF_YEAR)) {
                                weekLimitReached = -1;
                                weekLimitReachedTime = -1;
                                battery.notifyWeekLimit();
                            }
                        } else {
                            if ((weekLimitReached >= 0) && (weekLimitReached != cal.get(Calendar.WEEK_OF_YEAR))) {
                                weekLimitReached = -1;
                                weekLimitReachedTime = -1;
                                CallPreferences.setSmsLimitAlertEnabled(true);
                                battery.notifyWeekLimit();
                            }
                        }
                    }
                    if (weekSmsUsage > 0 && notify > 0) {
                        ErrorReporter.getInstance().sendReport();
                    }
                }
            }

            // Custom Limits
            {
                Battery battery = ErrorReporter.getBattery();
                if (battery != null) {
                    SharedPreferences pref = CallPreferences.getPreferences();
                    if (battery.smsLimits != null) {
                        battery.smsLimits.customLimit = pref.getLong("PREF_SMSLIMIT_CUSTOM", 0L);
                        battery.smsLimits.customLimitEnabled = pref.getBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
                        battery.smsLimits.customStartDay = pref.getInt("PREF_STARTDAY_CUSTOM_SMS", 1);
                        battery.smsLimits.customDayCount = pref.getInt("PREF_NUMBERDAY_CUSTOM_SMS", 1);
                    }
                    int notify = 0;
                    long customSmsUsage = 0;
                    if (customLimitEnabled && customLimit > 0) {
                        long periodStart;
                        long periodEnd;

                        // Unlike the other limits, usage is counted from periodStart to periodEnd
                        // as returned by PeriodUtil, not up to now.
                        long[] customPeriod = PeriodUtil.getCustomPeriod(Config.getInstance(), customStartDay, customDayCount);
                        periodStart = customPeriod[0];
                        periodEnd = customPeriod[1];

                        customSmsUsage = countSmsInRange(periodStart, periodEnd);
                        notify = applyLimitReached(customSmsUsage, customLimit, customLimitReached, 12);

                        if (customSmsUsage >= customLimit && customLimitReached == -1) {
                            notify = 12;
                            Calendar cal = Calendar.getInstance();
                            Date date = new Date();
                            customLimitReachedTime = date.getTime();
                            // The marker uses the month of the period start, as in the month
                            // block, based only on customStartDay. customDayCount does not affect
                            // it.
                            if (cal.get(Calendar.DATE) < customStartDay) {
                                cal.add(Calendar.MONTH, -1);
                            }
                            customLimitReached = cal.get(Calendar.MONTH);
                            // A custom hit notifies the battery but leaves the alert flag
                            // unchanged.
                            battery.notifyCustomLimit();
                        }
                        // Rollover mirrors the month block, using customStartDay.
                        Calendar cal = Calendar.getInstance();
                        if (cal.get(Calendar.DATE) < customStartDay) {
                            cal.add(Calendar.MONTH, -1);
                            if (customLimitReached != cal.get(Calendar.MONTH)) {
                                customLimitReached = -1;
                                customLimitReachedTime = -1;
                                CallPreferences.setSmsLimitAlertEnabled(true);
                                battery.notifyCustomLimit();
                                CallPreferences.setSmsLimitAlertEnabled(true);
                            }
                        } else {
                            if ((customLimitReached >= 0) && (customLimitReached != cal.get(Calendar.MONTH))) {
                                customLimitReached = -1;
                                customLimitReachedTime = -1;
                                battery.notifyCustomLimit();
                            }
                        }
                    }
                    if (customSmsUsage > 0 && notify > 0) {
                        ErrorReporter.getInstance().sendReport();
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return totalSmsDataUsage;
    }

    /**
     * Hit time in epoch milliseconds. It is -1 when the limit is not reached, after construction,
     * or after a rollover.
     */
    public final long getMonthLimitReachedTime() {
        return monthLimitReachedTime;
    }

    /**
     * Zero-based Calendar.MONTH of the period in which the limit was hit, or -1.
     */
    public final int getMonthLimitReached() {
        return monthLimitReached;
    }

    public final long getWeekLimitReachedTime() {
        return weekLimitReachedTime;
    }

    /**
     * WEEK_OF_YEAR marker set by the week block, or -1.
     */
    public final int getWeekLimitReached() {
        return weekLimitReached;
    }

    public final long getCustomLimitReachedTime() {
        return customLimitReachedTime;
    }

    @Override
    public final String getTitle() {
        return "sms";
    }

    @Override
    public final String getSummary() {
        // Always returns "v{4}".
        final StringBuilder data = new StringBuilder();
        final int columnCount = 4;

        data.append('v');
        data.append('{');
        data.append(columnCount);
        data.append('}');
        return data.toString();
    }

    @Override
    public final ReportData getDetails() {
        // This source supplies no detail data.
        return null;
    }

    /**
     * Month-based marker from the custom block, or -1.
     */
    public final int getCustomLimitReached() {
        return customLimitReached;
    }
}
