package com.tm.tethering;

import java.util.Calendar;

/**
 * Supplies the traffic totals of a day.
 */
public interface TrafficSource {

	/**
	 * @return the totals of the day that day falls on; never null
	 */
	Totals getTotals(Calendar day);
}
