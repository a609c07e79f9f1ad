package com.tm.sorting;

import com.tm.speedtest.SpeedTestResult;

import java.util.Comparator;

/**
 * Orders speed test results for the history list, smallest first: 0 date (newest first),
 * 1 network (type, then detail), 2 download and 3 upload (fastest first), 4 ping (lowest first,
 * 0 for no measurement last). Ties and unknown keys fall back to newest first.
 */
public final class SpeedTestComparator implements Comparator<SpeedTestResult> {
	private final int sortKey;

	public SpeedTestComparator(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public int compare(SpeedTestResult a, SpeedTestResult b) {
		int result = 0;
		switch (sortKey) {
		case 1:
			result = compareText(a.getNetworkType(), b.getNetworkType());
			if (result == 0) {
				result = compareText(a.getNetworkDetail(), b.getNetworkDetail());
			}
			break;
		case 2:
			result = Integer.compare(b.getDownloadSpeed(), a.getDownloadSpeed());
			break;
		case 3:
			result = Integer.compare(b.getUploadSpeed(), a.getUploadSpeed());
			break;
		case 4:
			result = Boolean.compare(a.getPing() == 0, b.getPing() == 0);
			if (result == 0) {
				result = Double.compare(a.getPing(), b.getPing());
			}
			break;
		default:
			break;
		}
		return result != 0 ? result : Long.compare(b.getTimestamp(), a.getTimestamp());
	}

	private static int compareText(String a, String b) {
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}
}
