package com.tm.monitoring;

/**
 * Sent and received SMS segments over a time range.
 */
public final class SmsTotals {

	private SmsTotals() {
	}

	/**
	 * {sent, received} segments in [from, to).
	 */
	public static int[] countInRange(long from, long to) {
		return new int[] { SmsSegmentCounter.countSentSegments(from, to),
				SmsSegmentCounter.countReceivedSegments(from, to) };
	}
}
