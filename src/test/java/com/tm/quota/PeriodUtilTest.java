/*
 * Checks period boundaries against fixed clocks, so results never depend on the day the tests run.
 * at builds local-time instants with a zero-based month, and clock wraps one instant in a Clock.
 */
package com.tm.quota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PeriodUtilTest {

	private static long at(int y, int m, int d, int h) {
		return new GregorianCalendar(y, m, d, h, 0).getTimeInMillis();
	}

	private static Clock clock(final long t) {
		return () -> t;
	}

	@Test
	public void monthAndCustomPeriodsStartOnTheLatestStartDay() {
		// 3 March 2023 before start day 15: the period began 15 February and lasts 28 days.
		Clock early = clock(at(2023, Calendar.MARCH, 3, 10));
		// 15 February to 15 March 2023 is 28 days, and 15 January to 15 February is 31.
		assertEquals(at(2023, Calendar.FEBRUARY, 15, 0), PeriodUtil.getMonthStart(early, 15));
		assertEquals(28, PeriodUtil.getMonthLength(early, 15));
		assertEquals(at(2023, Calendar.JANUARY, 15, 0), PeriodUtil.getLastMonthStart(early, 15));
		assertEquals(31, PeriodUtil.getLastMonthLength(early, 15));
		// In January the period starts in December of the year before.
		assertEquals(at(2022, Calendar.DECEMBER, 20, 0), PeriodUtil.getMonthStart(clock(at(2023, Calendar.JANUARY, 5, 1)), 20));
		Clock late = clock(at(2023, Calendar.MARCH, 20, 23));
		// With start day 15 and a length of 10 days, 20 March lies in 15..25 March.
		assertArrayEquals(new long[] { at(2023, Calendar.MARCH, 15, 0), at(2023, Calendar.MARCH, 25, 0) },
				PeriodUtil.getCustomPeriod(late, 15, 10));
	}

	@Test
	public void weekAndDayStartsFollowLocalMidnight() {
		// Thursday 9 March 2023 with weeks starting on Monday.
		Clock thu = clock(at(2023, Calendar.MARCH, 9, 18));
		assertEquals(at(2023, Calendar.MARCH, 6, 0), PeriodUtil.getWeekStart(thu, Calendar.MONDAY));
		// A week starting on Friday puts Thursday 9 March in the week that began Friday 3 March.
		assertEquals(at(2023, Calendar.MARCH, 3, 0), PeriodUtil.getWeekStart(thu, Calendar.FRIDAY));
		assertEquals(at(2023, Calendar.FEBRUARY, 27, 0), PeriodUtil.getLastWeekStart(thu, Calendar.MONDAY));
		assertEquals(at(2023, Calendar.MARCH, 9, 0), PeriodUtil.getTodayStart(thu));
		assertEquals(at(2023, Calendar.MARCH, 8, 0), PeriodUtil.getYesterdayStart(thu));
		// 7 February + 28 days is 7 March, and 2 more days give 9 March, so the window is 30 days.
		assertEquals(at(2023, Calendar.FEBRUARY, 7, 0), PeriodUtil.getLast30DaysStart(thu));
	}
}
