/*
 * Sorts four results under each key through a PriorityQueue and reads their timestamps back as a
 * string. Key 0 puts the newest first, key 1 mobile before wlan, key 2 the highest download first,
 * key 3 the highest upload first, key 4 the lowest nonzero ping first with a zero ping last; ties
 * go newest first, and an unknown key sorts like key 0.
 */
package com.tm.sorting;

import static org.junit.Assert.assertEquals;

import com.tm.speedtest.SpeedTestResult;

import org.junit.Test;

import java.util.PriorityQueue;

/** Orders of the five history keys, as the history screen drains them from a PriorityQueue. */
public class SpeedTestComparatorTest {

	private static SpeedTestResult result(long time, String type, String detail, int down, int up, double ping) {
		SpeedTestResult r = new SpeedTestResult();
		r.setTimestamp(time);
		r.setNetworkType(type);
		r.setNetworkDetail(detail);
		r.setDownloadRaw(down);
		r.setUploadRaw(up);
		r.setPingValue(ping);
		return r;
	}

	/**
	 * A PriorityQueue's iterator is unordered, so the order comes only from removing the head
	 * repeatedly.
	 */
	private static String order(int key, SpeedTestResult... results) {
		PriorityQueue<SpeedTestResult> queue = new PriorityQueue<>(results.length, new SpeedTestComparator(key));
		for (SpeedTestResult r : results) {
			queue.add(r);
		}
		StringBuilder sb = new StringBuilder();
		while (!queue.isEmpty()) {
			sb.append(queue.remove().getTimestamp());
		}
		return sb.toString();
	}

	@Test
	public void sortsByEachKeyWithNewestFirstOnTies() {
		SpeedTestResult[] all = {
				result(1, "wlan", "", 5000, 800, 0),
				result(2, "mobile", "LTE", 9000, 300, 40),
				result(3, "mobile", null, 5000, 300, 12),
				result(4, "wlan", "", 1000, 900, 40) };
		assertEquals("4321", order(0, all));
		assertEquals("3241", order(1, all));
		assertEquals("2314", order(2, all));
		assertEquals("4132", order(3, all));
		assertEquals("3421", order(4, all));
		assertEquals("unknown key sorts by date", "4321", order(9, all));
	}
}
