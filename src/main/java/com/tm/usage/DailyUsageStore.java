/*
 * Keeps per-day traffic Totals (mobile and Wi-Fi, received and sent) in a TreeMap keyed by day of
 * year. Sums over a month, a week, a day range or the last 30 days ask TrafficLimits which keys
 * fall in the period, then add the four counters of each selected day. addDailyUsage accumulates
 * into the day of a timestamp. pruneOldDays drops days outside a window around the clock's day and
 * snapshots the rest into a cache, which flushCache hands to a TrafficDatabase once. One Calendar
 * is shared and overwritten by most methods, with no synchronization, so calls from several
 * threads need outside ordering.
 */
package com.tm.usage;

import com.tm.quota.Clock;
import com.tm.quota.PeriodUtil;
import com.tm.quota.TrafficDatabase;
import com.tm.quota.TrafficLimits;
import com.tm.tethering.Totals;
import com.tm.tethering.TrafficSource;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class DailyUsageStore implements TrafficSource
{
	/**
	 * Scratch calendar shared by all methods and passed to the TrafficLimits helpers; methods that
	 * set its time overwrite whatever the previous call left.
	 */
	private final Calendar calendar;
	/**
	 * Maps a day-of-year Integer to that day's Totals; the sum methods look up every key the
	 * TrafficLimits helpers return and assume each has an entry.
	 */
	TreeMap days;
	/**
	 * Copies made by pruneOldDays that are waiting for flushCache; null means nothing is pending.
	 */
	private TreeMap cache;

	public DailyUsageStore()
	{
		this.days = new TreeMap();
		cache = null;
		calendar = new GregorianCalendar();
	}

	/**
	 * The four counters are added field by field into a fresh Totals, so an empty key set gives
	 * all zeros.
	 */
	public final Totals sumCurrentMonth(int startDay)
	{
		Set keys = TrafficLimits.getKeysForMonthDay(this.days, startDay, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals vals = (Totals)this.days.get(key);
			dayUsage.mobileRx += vals.mobileRx;
			dayUsage.mobileTx += vals.mobileTx;
			dayUsage.wifiRx += vals.wifiRx;
			dayUsage.wifiTx += vals.wifiTx;
		}
		return dayUsage;
	}

	public final Totals sumDayRange(int startDay, int days)
	{
		Set keys = TrafficLimits.getKeysInRange(this.days, startDay, days, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals val = (Totals)this.days.get(key);
			dayUsage.mobileRx += val.mobileRx;
			dayUsage.mobileTx += val.mobileTx;
			dayUsage.wifiRx += val.wifiRx;
			dayUsage.wifiTx += val.wifiTx;
		}
		return dayUsage;
	}

	public final Totals sumLast30Days(Clock clock)
	{
		// The period start comes from PeriodUtil using the clock, not from the calendar's current
		// time.
		long start = PeriodUtil.getLast30DaysStart(clock);
		Set keys = TrafficLimits.getKeysForThirtyDays(this.days, start, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals val = (Totals)this.days.get(key);
			dayUsage.mobileRx += val.mobileRx;
			dayUsage.mobileTx += val.mobileTx;
			dayUsage.wifiRx += val.wifiRx;
			dayUsage.wifiTx += val.wifiTx;
		}
		return dayUsage;
	}

	public final void clearCache()
	{
		cache = null;
	}

	/**
	 * Days are keyed by day of year only, so the same date in two different years shares one entry
	 * (1 February is key 32 in every year); a new day gets a fresh Totals, so the caller's object
	 * is never stored.
	 */
	public final void addDailyUsage(long startTime, Totals dayUsage)
	{
		this.calendar.setTimeInMillis(startTime);
		Integer currentDay = Integer.valueOf(this.calendar.get(Calendar.DAY_OF_YEAR));
		Totals currentUsage = (Totals)this.days.get(currentDay);
		if (currentUsage == null) {
			Totals dayEntry = new Totals();
			dayEntry.add(dayUsage);
			this.days.put(currentDay, dayEntry);
		} else {
			currentUsage.add(dayUsage);
		}
	}

	/**
	 * Writes the pending snapshot for simIndex if there is one and clears it either way, so a
	 * second flush without a new prune writes nothing.
	 */
	public final void flushCache(TrafficDatabase trafficDatabase, int simIndex)
	{
		if (cache != null) {
			trafficDatabase.saveUsage(cache, simIndex);
		}
		cache = null;
	}

	public final Totals sumCurrentWeek(int startDay)
	{
		Totals weekTotals = new Totals();
		Set weekKeys = TrafficLimits.getKeysForWeekDay(days, startDay, calendar);
		for (Iterator weekIterator = weekKeys.iterator(); weekIterator.hasNext(); ) {
			Integer key = (Integer)weekIterator.next();
			Totals dayTotals = (Totals)this.days.get(key);
			weekTotals.mobileRx += dayTotals.mobileRx;
			weekTotals.mobileTx += dayTotals.mobileTx;
			weekTotals.wifiRx += dayTotals.wifiRx;
			weekTotals.wifiTx += dayTotals.wifiTx;
		}
		return weekTotals;
	}

	/**
	 * Returns a copy, so callers can change it without touching the stored day; a day with no
	 * entry yields zeros.
	 */
	public final Totals getDayUsage(Clock clock)
	{
		Totals usage = new Totals();
		this.calendar.setTimeInMillis(clock.now());
		Totals existingUsage = (Totals)this.days.get(Integer.valueOf(this.calendar.get(Calendar.DAY_OF_YEAR)));
		if (existingUsage != null) {
			usage.mobileRx = existingUsage.mobileRx;
			usage.mobileTx = existingUsage.mobileTx;
			usage.wifiRx = existingUsage.wifiRx;
			usage.wifiTx = existingUsage.wifiTx;
		}
		return usage;
	}

	/**
	 * The usage of the day that day falls on, as a TrafficSource for TrafficHistory.
	 */
	@Override
	public final Totals getTotals(final Calendar day)
	{
		// The method reference acts as the Clock, so the lookup uses this calendar's time.
		return getDayUsage(day::getTimeInMillis);
	}

	public final Totals sumLastMonth(int startDay)
	{
		Totals monthTotals = new Totals();
		Set monthKeys = TrafficLimits.getKeysForLastMonth(days, startDay, calendar);
		for (Iterator monthIterator = monthKeys.iterator(); monthIterator.hasNext(); ) {
			Integer key = (Integer)monthIterator.next();
			Totals dayTotals = (Totals)this.days.get(key);
			monthTotals.mobileRx += dayTotals.mobileRx;
			monthTotals.mobileTx += dayTotals.mobileTx;
			monthTotals.wifiRx += dayTotals.wifiRx;
			monthTotals.wifiTx += dayTotals.wifiTx;
		}
		return monthTotals;
	}

	public final Totals getPreviousDayUsage(Clock clock)
	{
		Totals prevDayUsage = new Totals();
		this.calendar.setTimeInMillis(clock.now());
		// Stepping back through Calendar crosses year boundaries: on 1 January the key becomes the
		// last day of the previous year, 365 or 366.
		this.calendar.add(Calendar.DAY_OF_YEAR, -1);
		Totals existingUsage = (Totals)this.days.get(Integer.valueOf(this.calendar.get(Calendar.DAY_OF_YEAR)));
		if (existingUsage != null) {
			prevDayUsage.mobileRx = existingUsage.mobileRx;
			prevDayUsage.mobileTx = existingUsage.mobileTx;
			prevDayUsage.wifiRx = existingUsage.wifiRx;
			prevDayUsage.wifiTx = existingUsage.wifiTx;
		}
		return prevDayUsage;
	}

	public final Totals sumLastWeek(int startDay)
	{
		Totals result = new Totals();
		Set keysForLastWeek = TrafficLimits.getKeysForLastWeek(this.days, startDay, this.calendar);
		for (Iterator keyIter = keysForLastWeek.iterator(); keyIter.hasNext(); ) {
			Integer key = (Integer)keyIter.next();
			Totals dayStats = (Totals)this.days.get(key);
			result.mobileRx += dayStats.mobileRx;
			result.mobileTx += dayStats.mobileTx;
			result.wifiRx += dayStats.wifiRx;
			result.wifiTx += dayStats.wifiTx;
		}
		return result;
	}

	/**
	 * Keeps the days from 60 before the clock's day up to 29 after it, removes every other key,
	 * and always returns true.
	 */
	public final boolean pruneOldDays(Clock clock)
	{
		this.calendar.setTimeInMillis(clock.now());
		this.calendar.add(Calendar.DAY_OF_YEAR, -60);
		int stopDay = this.calendar.get(Calendar.DAY_OF_YEAR);
		this.calendar.add(Calendar.DAY_OF_YEAR, 90);
		int startDay = this.calendar.get(Calendar.DAY_OF_YEAR);
		Set keysToRemove = new HashSet();
		// Day-of-year keys: drop days outside the window, handling year wrap-around
		if ((stopDay > 0) && (startDay > stopDay)) {
			SortedMap firstSubMap = this.days.headMap(Integer.valueOf(stopDay));
			keysToRemove.addAll(firstSubMap.keySet());
			SortedMap secondSubMap = this.days.tailMap(Integer.valueOf(startDay));
			keysToRemove.addAll(secondSubMap.keySet());
		} else {
			SortedMap wrappedSubMap = this.days.subMap(Integer.valueOf(startDay), Integer.valueOf(stopDay));
			keysToRemove.addAll(wrappedSubMap.keySet());
		}
		for (Iterator removeIter = keysToRemove.iterator(); removeIter.hasNext(); ) {
			Integer keyToRemove = (Integer)removeIter.next();
			this.days.remove(keyToRemove);
		}
		// The cache holds copies, so addDailyUsage calls made after pruning do not change what
		// flushCache saves.
		cache = new TreeMap();
		for (Iterator daysIter = this.days.keySet().iterator(); daysIter.hasNext(); ) {
			Integer dayKey = (Integer)daysIter.next();
			Totals existing = (Totals)this.days.get(dayKey);
			Totals copy = new Totals();
			copy.copyFrom(existing);
			cache.put(dayKey, copy);
		}
		return true;
	}
}
