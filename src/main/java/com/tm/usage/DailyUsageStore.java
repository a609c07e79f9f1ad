package com.tm.usage;

import com.tm.quota.Clock;
import com.tm.quota.PeriodUtil;
import com.tm.quota.TrafficDatabase;
import com.tm.quota.TrafficLimits;
import com.tm.tethering.Totals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Usage totals keyed by Calendar.DAY_OF_YEAR (1 to 366) with no year. The same day in different
 * years therefore shares one entry, which pruneOldDays limits to a 90-day window.
 */
public final class DailyUsageStore
{
	/**
	 * Shared by every method and moved by setTimeInMillis and add, so no method may rely on its
	 * earlier position.
	 */
	private final Calendar calendar;
	TreeMap days;
	private TreeMap cache;

	public DailyUsageStore()
	{
		this.days = new TreeMap();
		cache = null;
		calendar = new GregorianCalendar();
	}

	public final Totals sumRecentDays(int count)
	{
		// Precondition: every key TrafficLimits returns must be present in days, or the get
		// returns null and the field access throws.
		Set keys = TrafficLimits.getKeysForMonthDay(this.days, count, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals vals = (Totals)this.days.get(key);
			dayUsage.value1 += vals.value1;
			dayUsage.value2 += vals.value2;
			dayUsage.value3 += vals.value3;
			dayUsage.value4 += vals.value4;
		}
		return dayUsage;
	}

	public final Totals sumDayRange(int startDay, int endDay)
	{
		Set keys = TrafficLimits.getKeysInRange(this.days, startDay, endDay, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals val = (Totals)this.days.get(key);
			dayUsage.value1 += val.value1;
			dayUsage.value2 += val.value2;
			dayUsage.value3 += val.value3;
			dayUsage.value4 += val.value4;
		}
		return dayUsage;
	}

	public final Totals sumDayOf(Clock clock)
	{
		long start = PeriodUtil.getDayStart(clock);
		Set keys = TrafficLimits.getKeysForThirtyDays(this.days, start, this.calendar);
		Totals dayUsage = new Totals();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Integer key = (Integer)iterator.next();
			Totals val = (Totals)this.days.get(key);
			dayUsage.value1 += val.value1;
			dayUsage.value2 += val.value2;
			dayUsage.value3 += val.value3;
			dayUsage.value4 += val.value4;
		}
		return dayUsage;
	}

	public final void clearCache()
	{
		cache = null;
	}

	public final void addDailyUsage(long startTime, Totals dayUsage)
	{
		this.calendar.setTimeInMillis(startTime);
		// Field 6 is Calendar.DAY_OF_YEAR.
		Integer currentDay = Integer.valueOf(this.calendar.get(6));
		Totals currentUsage = (Totals)this.days.get(currentDay);
		if (currentUsage == null) {
			Totals dayEntry = new Totals();
			// A new Totals receives the values, so the caller's object is never stored.
			dayEntry.add(dayUsage);
			this.days.put(currentDay, dayEntry);
		} else {
			currentUsage.add(dayUsage);
		}
	}

	public final void flushCache(TrafficDatabase trafficDatabase, int simIndex)
	{
		if (cache != null) {
			// Saves only after pruneOldDays has built a cache. The cache is cleared either way, so
			// a second flush does nothing.
			trafficDatabase.saveUsage(cache, simIndex);
		}
		cache = null;
	}

	public final Totals sumRecentWeeks(int count)
	{
		Totals weekTotals = new Totals();
		Set weekKeys = TrafficLimits.getKeysForWeekDay(days, count, calendar);
		for (Iterator weekIterator = weekKeys.iterator(); weekIterator.hasNext(); ) {
			Integer dayOfWeek = (Integer)weekIterator.next();
			Totals dayTotals = (Totals)this.days.get(dayOfWeek);
			weekTotals.value1 += dayTotals.value1;
			weekTotals.value2 += dayTotals.value2;
			weekTotals.value3 += dayTotals.value3;
			weekTotals.value4 += dayTotals.value4;
		}
		return weekTotals;
	}

	public final Totals getDayUsage(Clock clock)
	{
		// Returns a copy, or zeros when the day has no entry.
		Totals usage = new Totals();
		this.calendar.setTimeInMillis(clock.getMillis());
		Totals existingUsage = (Totals)this.days.get(Integer.valueOf(this.calendar.get(6)));
		if (existingUsage != null) {
			usage.value1 = existingUsage.value1;
			usage.value2 = existingUsage.value2;
			usage.value3 = existingUsage.value3;
			usage.value4 = existingUsage.value4;
		}
		return usage;
	}

	public final Totals sumRecentMonths(int count)
	{
		Totals monthTotals = new Totals();
		Set monthKeys = TrafficLimits.getKeysForLastMonth(days, count, calendar);
		for (Iterator monthIterator = monthKeys.iterator(); monthIterator.hasNext(); ) {
			Integer monthKey = (Integer)monthIterator.next();
			Totals monthData = (Totals)this.days.get(monthKey);
			monthTotals.value1 += monthData.value1;
			monthTotals.value2 += monthData.value2;
			monthTotals.value3 += monthData.value3;
			monthTotals.value4 += monthData.value4;
		}
		return monthTotals;
	}

	public final Totals getPreviousDayUsage(Clock clock)
	{
		Totals prevDayUsage = new Totals();
		this.calendar.setTimeInMillis(clock.getMillis());
		// Calendar rolls back across the year, so day 1 maps to 365 or 366 of the prior year.
		this.calendar.add(6, -1);
		Totals existingUsage = (Totals)this.days.get(Integer.valueOf(this.calendar.get(6)));
		if (existingUsage != null) {
			prevDayUsage.value1 = existingUsage.value1;
			prevDayUsage.value2 = existingUsage.value2;
			prevDayUsage.value3 = existingUsage.value3;
			prevDayUsage.value4 = existingUsage.value4;
		}
		return prevDayUsage;
	}

	public final Totals sumRecentYears(int count)
	{
		Totals result = new Totals();
		Set keysForLastWeek = TrafficLimits.getKeysForLastWeek(this.days, count, this.calendar);
		for (Iterator keyIter = keysForLastWeek.iterator(); keyIter.hasNext(); ) {
			Integer key = (Integer)keyIter.next();
			Totals dayStats = (Totals)this.days.get(key);
			result.value1 += dayStats.value1;
			result.value2 += dayStats.value2;
			result.value3 += dayStats.value3;
			result.value4 += dayStats.value4;
		}
		return result;
	}

	public final boolean pruneOldDays(Clock clock)
	{
		this.calendar.setTimeInMillis(clock.getMillis());
		// Keeps days from 60 days back to 29 days ahead. Example: day 100 gives stopDay 40 and
		// startDay 130, so keys below 40 and from 130 up are removed. Day 20 in a 365-day year
		// gives stopDay 325 and startDay 50, so keys 50 to 324 are removed.
		this.calendar.add(6, -60);
		int stopDay = this.calendar.get(6);
		this.calendar.add(6, 90);
		int startDay = this.calendar.get(6);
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
		// Deep copies, so later addDailyUsage calls do not change what flushCache saves.
		cache = new TreeMap();
		for (Iterator daysIter = this.days.keySet().iterator(); daysIter.hasNext(); ) {
			Integer dayKey = (Integer)daysIter.next();
			Totals existing = (Totals)this.days.get(dayKey);
			Totals copy = new Totals();
			copy.copyFrom(existing);
			cache.put(dayKey, copy);
		}
		// Always returns true.
		return true;
	}
}
