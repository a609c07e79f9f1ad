/*
 * Checks TrafficSeries on synthetic samples. extendTo grows a series one sample at a time and
 * refuses a sample after a time gap, on another cell or with a change of direction. analyze looks
 * for the uid holding most of the download, fills its figures and sorted interval rates, then
 * releases the samples.
 */
package com.tm.traffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficSeriesTest {

	/** Sample i at 1 s steps; the app's uid 10001 gets appShare of each 250,000 downloaded bytes. */
	private static List<TrafficSample> samples(int n, long appShare) {
		List<TrafficSample> list = new ArrayList<TrafficSample>();
		for (int i = 0; i < n; i++) {
			TrafficSample s = new TrafficSample();
			s.timestamp = 1000000L + i * 1000L;
			// Sample 2 lacks the extra i * 1000 bytes, so the steps carry 251,000, 249,000,
			// 253,000 and 251,000 bytes, or 2008, 1992, 2024 and 2008 at 8 * bytes / ms.
			s.downBytes = i * 250000L + (i == 2 ? 0 : i * 1000L);
			s.upBytes = i * 1000L;
			s.uids.add(Integer.valueOf(10001));
			s.tags.add(Integer.valueOf(7));
			s.rxBytes.add(Long.valueOf(i * appShare));
			s.txBytes.add(Long.valueOf(0L));
			list.add(s);
		}
		return list;
	}

	private static TrafficSeries extend(List<TrafficSample> list) {
		TrafficSeries series = new TrafficSeries(list, 0);
		for (int i = 1; i < list.size(); i++) {
			assertTrue(series.extendTo(i));
		}
		return series;
	}

	@Test
	public void analyzeGivesTheTopIntervalRatesOfTheDominantApp() {
		TrafficSeries series = extend(samples(5, 240000L));
		assertTrue(series.analyze());
		assertEquals(10001, series.matchedUid);
		assertEquals(7, series.matchedTag);
		// 1,004,000 bytes at sample 4 give 1004 KB and 8 * 1,004,000 / 4000 ms = 2008. The app's 4
		// * 240,000 bytes give 960.
		assertEquals(1004, series.downKb);
		assertEquals(2008, series.downRate);
		assertEquals(960, series.downDelta);
		// Rates of the four 1 s steps, highest first: 8 * bytes / ms.
		assertArrayEquals(new Integer[] { 2024, 2008, 2008, 1992, 0 }, series.getIntervals());
		// Samples are released after the analysis.
		assertFalse(series.analyze());
	}

	@Test
	public void noAppWithMostOfTheTrafficGivesNoIntervals() {
		// 100,000 of each 250,000 bytes is 40%, too little for a match.
		TrafficSeries series = extend(samples(5, 100000L));
		assertFalse(series.analyze());
		assertEquals(-1, series.matchedUid);
		assertNull(series.getIntervals());
	}

	@Test
	public void extendStopsAtGapsOtherCellsAndDirectionChanges() {
		List<TrafficSample> list = samples(5, 240000L);
		// Sample 2 moves to a 3 s gap, sample 3 to another cell and sample 4 to a large upload, so
		// every later extendTo fails.
		list.get(2).timestamp += 2000L;
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, 2);
		list.get(3).details.setCellLocation(cell);
		list.get(4).upBytes = 10000000L;
		TrafficSeries series = new TrafficSeries(list, 0);
		assertTrue(series.extendTo(1));
		assertFalse(series.extendTo(2));
		assertFalse(series.extendTo(3));
		assertFalse(series.extendTo(4));
		// Two samples span only 1 s: nothing to analyze.
		assertFalse(series.analyze());
	}
}
