package com.tm.tethering;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.tm.quota.Clock;
import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;
import com.tm.quota.SystemClock;
import com.tm.quota.TrafficDatabase;
import com.tm.quota.TrafficLimits;
import com.tm.quota.TrafficStore;
import com.tm.settings.prefs.CallPreferences;
import com.tm.monitoring.ErrorReporter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;

/**
 * Entity wrapper for tethering traffic history.
 * <p/>
 * History is a mapping relation between each
 * unique date (formatted by day of the year)
 * and traffic totals.
 */
public final class TrafficHistory implements SharedPreferences.OnSharedPreferenceChangeListener
    , TrafficStore
{
    /**
     * The clock to use for time retrieval.
     */
    private static Clock clock = new SystemClock();
    /**
     * The shared preference handle.
     */
    private static SharedPreferences prefs;

    /*
     * Traffic limit calculation parameters
     */

    /** Index representing a period by month */
    public static int PERIOD_MONTH = 0;
    /** Index representing a period by week */
    public static int PERIOD_WEEK = 1;
    /** Index representing a custom period */
    public static int PERIOD_CUSTOM = 3;
    /** Index representing the last 30 days period */
    public static int PERIOD_LAST_30_DAYS = 9;

    /**
     * The history in-memory storage.
     * Maps "Day Of The Year" to the totals [mobile_rx, mobile_tx, wifi_rx, wifi_tx]
     * @see Calendar#DAY_OF_YEAR
     */
    TreeMap<Integer, Totals> dailyTraffic = new TreeMap<Integer, Totals>();

    /**
     * The tethering traffic change snapshot
     */
    private TreeMap<Integer, Totals> snapshot = null;

    /**
     * The reusable calendar instance.
     */
    private final Calendar calendar = new GregorianCalendar();

    /**
     * Starting day of the month period (>= 1)
     */
    private int startDayOfMonth = 1;
    /**
     * Starting day of the week period (>= Calendar.SUNDAY aka 1)
     */
    private int startDayOfWeek = Calendar.SUNDAY;
    /**
     * Starting day of the period for custom period  (>= 1 aka 1st)
     */
    private int startDayCustom = 1;
    /**
     * Number of days for custom period (>= 1 aka 1 day)
     */
    private int numberDayCustom = 1;

    /**
     * The source for tethering traffic updates
     */
    private final TrafficSource trafficSource;

    /**
	 * Constructs new tethering traffic history.
     * @param source
     * the traffic source
     */
    public TrafficHistory(final TrafficSource source) {
		trafficSource = source;
        // prefs is static, so all instances share the handle set by the latest constructor;
        // register and unregister use it.
        prefs = CallPreferences.getPreferences();

        startDayOfMonth = prefs.getInt("PREF_STARTDAY_MONTH", 1);
		// The stored week value is zero-based; adding 1 maps it onto Calendar day constants.
		// Example: 0 gives SUNDAY (1), the default 1 gives MONDAY (2).
		startDayOfWeek = prefs.getInt("PREF_STARTDAY_WEEK", 1) + 1;
		startDayCustom = prefs.getInt("PREF_STARTDAY_CUSTOM", 1);
		numberDayCustom = prefs.getInt("PREF_NUMBERDAY_CUSTOM", 1);
	}

    /**
     * Updates internal data structures by storing the given totals under the
     * given key.
     * @param day the key for the given values
     * @param mobileRx the total mobile received traffic
     * @param mobileTx the total mobile transmitted traffic
     * @param wifiRx the total wifi received traffic
     * @param wifiTx the total wifi transmitted traffic
     */
    private void storeDay(final Integer day, long mobileRx, long mobileTx, long wifiRx, long wifiTx)
    {
		// first add the given values to the history
		Totals total = new Totals();
        // Keys are DAY_OF_YEAR with no year, so the same date in different years shares one key.
        // Pruning below keeps a window from 60 days back to 30 days ahead of now.
        total.mobileRx = mobileRx;
        total.mobileTx = mobileTx;
        total.wifiRx = wifiRx;
        total.wifiTx = wifiTx;
        dailyTraffic.put(day, total);


        // This moves the shared calendar; callers must set it again before reading it.
        calendar.setTimeInMillis(clock.now());

        /* Find the day of the year 60 days ago */
        calendar.add(Calendar.DAY_OF_YEAR, -60);
        int removeStartDay = calendar.get(Calendar.DAY_OF_YEAR);

        /*
        * Then add exactly 90 days forward and find the number that represents that
         */
        calendar.add(Calendar.DAY_OF_YEAR, 90);
        int preserveStopDay = calendar.get(Calendar.DAY_OF_YEAR);


        /*
        * Collect the days that lie outside the kept range
         */
        Set<Integer> removalSet = new HashSet<Integer>();
        // Without wrap, today 100 gives 40 and 130, so keys below 40 and from 130 on are removed.
        // Across a year boundary (365-day year), today 20 gives 325 and 50, so keys 50 to 324 are
        // removed, keeping 325 onward and 1 to 49.
        if(removeStartDay > 0 && preserveStopDay > removeStartDay) {
            removalSet.addAll(dailyTraffic.headMap(removeStartDay).keySet());
            removalSet.addAll(dailyTraffic.tailMap(preserveStopDay).keySet());
        }else{
            removalSet.addAll(dailyTraffic.subMap(preserveStopDay, removeStartDay).keySet());
        }

        /* Remove each of these elements */
        for (Integer removedDay : removalSet)
        {
            dailyTraffic.remove(removedDay);
        }

    }

    /**
     * Retrieves the traffic chart data.
     *
     * @return the traffic data accumulated.
     */
    public Hashtable getChartData(int type)
    {
        // An unknown type leaves days at 0, giving empty series.
        long startPoint = 0;
        int days = 0;

        if (type == PERIOD_MONTH) {
            startPoint = PeriodUtil.getMonthStart(clock, startDayOfMonth);
            days = PeriodUtil.getMonthLength(clock, startDayOfMonth);
        }

        if (type == PERIOD_WEEK) {
            startPoint = PeriodUtil.getWeekStart(clock, startDayOfWeek);
            days = PeriodUtil.getWeekLength(clock, startDayOfWeek);
        }

        if (type == PERIOD_CUSTOM) {
            long firstLast[] = PeriodUtil.getCustomPeriod(clock, startDayCustom, numberDayCustom);
            startPoint = firstLast[0];
            days = numberDayCustom;
        }

        if(type == PERIOD_LAST_30_DAYS)
        {
            startPoint = System.currentTimeMillis() - 30L*PeriodUtil.DAY_IN_MILLIS;
            // 31 entries cover today and the 30 days before it.
            days = 31;
        }

        /* Now if date has ANY time, it must be its first millisecond - 00:00:00:000 */
        startPoint = StringUtil.startOfDay(startPoint);

        long[][] mobile = new long[days][2];
        long[][] wifi   = new long[days][2];
        Totals totals;


        calendar.setTimeInMillis(startPoint);

        for (int i=0; i<days; i++) {
            // Looked up by day of year only, so a range crossing New Year still finds entries the
            // pruning window kept.
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            totals = dailyTraffic.get(day);

            // Each row is [start-of-day millis, rx + tx]; days without an entry get 0. Series_0
            // holds mobile, Series_1 holds Wi-Fi.
            mobile[i][0] = calendar.getTimeInMillis();
            wifi[i][0] = calendar.getTimeInMillis();
            if (totals !=null) {
                mobile[i][1] = totals.mobileRx + totals.mobileTx;
                wifi[i][1] = totals.wifiRx + totals.wifiTx;
            } else {
                mobile[i][1] = 0L;
                wifi[i][1] = 0L;
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        Hashtable data = new Hashtable();

        Hashtable series0 = new Hashtable();
        Hashtable series1 = new Hashtable();

        series0.put("values", mobile);
        series1.put("values", wifi);

        data.put("Series_0", series0);
        data.put("Series_1", series1);

        return data;
    }


    /**
	 * Gather the historical data for mobile and wifi of today and yesterday
	 */
	public void refreshDays(){
        calendar.setTimeInMillis(clock.now());
		Totals today = trafficSource.getTotals(calendar);

		// Replaces the stored entries for today and yesterday with the source's current totals.
		storeDay(calendar.get(Calendar.DAY_OF_YEAR),
				today.mobileRx, today.mobileTx, today.wifiRx, today.wifiTx);

        // storeDay moved the calendar, so it is reset to now before stepping back one day.
        calendar.setTimeInMillis(clock.now());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Totals yesterday = trafficSource.getTotals(calendar);

        storeDay(calendar.get(Calendar.DAY_OF_YEAR),
                yesterday.mobileRx, yesterday.mobileTx, yesterday.wifiRx, yesterday.wifiTx);
    }

    /* ****************************************************************************************
     * STORE FUNCTIONS
     */

	@Override
    public void onStore(TrafficDatabase trafficDatabase)
    {
        try
        {
            // After a successful save the snapshot is discarded; if saving throws, it stays set
            // and the exception is dropped.
            if (snapshot != null)
            {
                trafficDatabase.saveDailyTraffic(snapshot);
            }
            snapshot = null;
        }
        catch (Exception e)
        {
            /* not handled */
        }
    }


    /* ****************************************************************************************
     * LOAD FUNCTIONS
     */
    /**
     * Retrieves the traffic of the current month period and sums up the values.
     * @return the totals.
     */
    public Totals getTotalTraffic(){
        Set<Integer> elementSet = TrafficLimits.getKeysForMonthDay(dailyTraffic, startDayOfMonth, calendar);
        Totals totals = new Totals();
        for(Integer day : elementSet){
            totals.add(dailyTraffic.get(day));
        }
        return totals;
    }

    public void loadHistory(TrafficDatabase trafficDatabase)
    {
        try
        {
            TreeMap<Integer, Totals> history = dailyTraffic;

		    int day = 0;
		    Totals total;

		    Cursor cursor = null;

            try
            {
                // Only rows with iType 1 are loaded; column 0 is the day-of-year key, and loaded
                // rows replace in-memory entries with the same key.
                cursor = trafficDatabase.query("TotalTraffic", null, "iType = 1", null, null);

                // If the query fails or returns null, the exception is reported and nothing is
                // loaded; the finally block closes only a cursor that was actually obtained.
                if(cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    do
                    {
                        day = cursor.getInt(0);

                        total = new Totals();

                        // columns 1 to 4 hold mobile rx, mobile tx, wifi rx and wifi tx
                        total.mobileRx = cursor.getLong(1);
                        total.mobileTx = cursor.getLong(2);
                        total.wifiRx = cursor.getLong(3);
                        total.wifiTx = cursor.getLong(4);
                        // then store
                        history.put(day, total);

                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e)
            {
                ErrorReporter.report(e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        catch (Exception e)
        {
            /* not handled */
        }
    }

    /**
     * Retrieves the traffic of the last month period and sums up the values.
     * @return the totals
     */
    public Totals getMonthTraffic(){
        Set <Integer>set = TrafficLimits.getKeysForLastMonth(dailyTraffic, startDayOfMonth, calendar);
        Totals month = new Totals();
        for(Integer i : set){
            month.add(dailyTraffic.get(i));
        }
        return month;
    }

    /**
     * Retrieves the custom traffic.
     * @return the totals
     */
    public Totals getCustomTraffic(){

        Set <Integer>set = TrafficLimits.getKeysInRange(dailyTraffic, startDayCustom, numberDayCustom, calendar);
        Totals totals = new Totals();
        if(set != null){
            for(Integer i : set){
                totals.add(dailyTraffic.get(i));
            }
        }
        return totals;
    }

    /**
     * Retrieves the actual week traffic and sums up the values.
     * @return the totals
     */
    public Totals getCurrentWeekTraffic(){
        Set <Integer>set = TrafficLimits.getKeysForWeekDay(dailyTraffic, startDayOfWeek, calendar);
        Totals week = new Totals();
        for(Integer i : set){
            Totals dayTotals = dailyTraffic.get(i);
            week.mobileRx+=dayTotals.mobileRx;
            week.mobileTx+=dayTotals.mobileTx;
            week.wifiRx+=dayTotals.wifiRx;
            week.wifiTx+=dayTotals.wifiTx;
        }
        return week;
    }

    /**
     * Retrieves the last week traffic and sums up the values.
     * @return the totals
     */
    public Totals getLastWeekTraffic(){
        Set <Integer>set = TrafficLimits.getKeysForLastWeek(dailyTraffic, startDayOfWeek, calendar);
        Totals week = new Totals();
        for(Integer i : set){
            Totals dayTotals = dailyTraffic.get(i);
            week.mobileRx+=dayTotals.mobileRx;
            week.mobileTx+=dayTotals.mobileTx;
            week.wifiRx+=dayTotals.wifiRx;
            week.wifiTx+=dayTotals.wifiTx;
        }
        return week;
    }


    /**
     * Retrieves the today traffic.
     * @return the totals
     */
    public Totals getTodayTraffic(){
        Totals totals = new Totals();
        calendar.setTimeInMillis(clock.now());
        // Only today's day-of-year key is read; a missing entry yields zero totals.
        Integer day = calendar.get(Calendar.DAY_OF_YEAR);
        Totals stored = dailyTraffic.get(day);
        if(stored != null){
            totals.add(stored);
        }
        return totals;
    }

    /**
     * Retrieves the yesterday traffic.
     * @return the totals
     */
    public Totals getYesterdayTraffic(){
        Totals totals = new Totals();
        calendar.setTimeInMillis(clock.now());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Integer day = calendar.get(Calendar.DAY_OF_YEAR);
        Totals stored = dailyTraffic.get(day);
        if(stored != null){
            totals.add(stored);
        }
        return totals;
    }

    /**
     * Retrieves the last 30 days traffic.
     * @return the totals
     */
    public Totals getLast30DaysTraffic(){
        Set <Integer>set = TrafficLimits.getKeysForThirtyDays(dailyTraffic, PeriodUtil.getLast30DaysStart(clock), calendar);
        Totals totals = new Totals();
        for(Integer i : set){
            totals.add(dailyTraffic.get(i));
        }
        return totals;
    }

	@Override
    public boolean beforeStore()
    {
        // Refreshes today and yesterday first so the snapshot carries the latest totals.
        refreshDays();

		// Each day gets its own new Totals, so the snapshot does not share objects with
		// dailyTraffic while it waits for onStore.
		this.snapshot = new TreeMap<Integer, Totals>();
        for (Integer day : dailyTraffic.keySet())
        {
            Totals total = new Totals();
            total.copyFrom(dailyTraffic.get(day));
            this.snapshot.put(day, total);
        }
        return true;
    }

	@Override
    public void afterStore()
    {
		snapshot = null;
	}

    /* ****************************************************************************************
     * MISC FUNCTIONS
     */
    public void clear(){
        // Leaves any pending snapshot untouched.
        dailyTraffic.clear();
    }

    /**
     * Registers this instance as preference change listener.
     */
    public void registerListener()
    {
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters previously registered preference change listener.
     */
    public void unregisterListener()
    {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key)
    {
        if (key.equals("PREF_STARTDAY_MONTH"))
        {
            // Reads from the shared prefs field; the week value gets the same +1 as in the
            // constructor.
            startDayOfMonth = prefs.getInt("PREF_STARTDAY_MONTH", 1);
        }
        if (key.equals("PREF_STARTDAY_WEEK"))
        {
            startDayOfWeek = prefs.getInt("PREF_STARTDAY_WEEK", 1) + 1;
        }
        if (key.equals("PREF_STARTDAY_CUSTOM"))
        {
            startDayCustom = prefs.getInt("PREF_STARTDAY_CUSTOM", 1);
        }
        if (key.equals("PREF_NUMBERDAY_CUSTOM"))
        {
            numberDayCustom = prefs.getInt("PREF_NUMBERDAY_CUSTOM", 1);
        }
    }
}
