package com.tm.traffic;

import android.util.Pair;
import android.util.SparseArray;

import com.tm.quota.CellLocationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of {@link TrafficSample} elements that appear to be related.
 */
public final class TrafficSeries {
	/**
	 * Shared static list, one for all series.
	 */
	static final ArrayList pool = new ArrayList();

	/** Sorted per-interval rates of the dominant traffic direction, highest last. */
	private Integer[] intervals = null;

	/** <code>true</code> if download dominates the series, <code>false</code> if upload dominates. */
	boolean downDominant;
	/**
	 * Index of the last sample in the series; only extendTo moves it.
	 */
	int endIndex;

	/** Total transfer time. */
	int duration;

	int mode;
	CharSequence name;

	/** UID matched for the series, <code>-1</code> if none. */
	int matchedUid;
	int downKb;
	int upKb;
	int downRate;
	int upRate;
	int downDelta;
	int upDelta;
	int downBitrate;
	int upBitrate;

	/** Cell details of the first sample. */
	CellLocationInfo details;

	boolean roaming;

	/** Tag of the matched UID entry, <code>-1</code> if none. */
	int matchedTag = -1;
	/**
	 * Fixed at construction; while it equals endIndex the series has one sample and analyze
	 * returns false.
	 */
	final int startIndex;

	/** Timestamp of the first sample. */
	long timestamp;
	String networkId;

	boolean active;
	long totalBytes;

	/** Sample collection; released after analysis. */
	List samples;

	/**
	 * Starts a one-sample series at index over a shared sample list; extendTo grows it, analyze
	 * derives the figures.
	 */
	public TrafficSeries(List samples, int index) {
		startIndex = index;
		endIndex = index;
		this.samples = samples;
		downDominant = true;
		timestamp = 0;
		duration = 0;
		downKb = 0;
		upKb = 0;
		downRate = 0;
		upRate = 0;
		matchedUid = -1;
		downDelta = 0;
		upDelta = 0;
		downBitrate = 0;
		upBitrate = 0;
		details = null;
		roaming = false;
		mode = 0;
		networkId = "";
		name = null;
		totalBytes = 0;
		active = false;
	}

	/**
	 * Per-interval rates between consecutive samples from start to end, as 8 * bytes / ms
	 * (kbit/s), sorted ascending; null for fewer than three intervals. Example: 250,000 bytes in
	 * 1000 ms gives 2000.
	 */
	private Integer[] computeIntervals(int start, int end, boolean download) {
		Integer[] series = null;

		if (end - start < 3) {
			// At least 3 intervals required
			series = null;
		} else {
			series = new Integer[end - start];
			Arrays.fill(series, 0);

			// Fills end - start slots; slot i - start - 1 holds the step from sample i - 1 to i.
			for (int i = start + 1; i < end + 1; i++) {
				int j = i - 1;

				TrafficSample s1 = (TrafficSample) samples.get(j);
				TrafficSample s2 = (TrafficSample) samples.get(i);

				long dT = s2.timestamp - s1.timestamp;

				// Equal or backwards timestamps give a zero rate instead of a division by zero or
				// a negative rate.
				if (dT <= 0) {
					series[i - start - 1] = 0;
					continue;
				}

				if (download) {
					series[i - start - 1] = (int) (8 * (s2.downBytes - s1.downBytes) / dT);
				} else {
					series[i - start - 1] = (int) (8 * (s2.upBytes - s1.upBytes) / dT);
				}
			}

			// Ascending order lets getIntervals read the highest rates from the end.
			Arrays.sort(series);
		}

		return series;
	}

	/**
	 * Returns true only when one UID carries most of the dominant traffic. Once a series longer
	 * than 2000 ms gets this far, samples is null, so later analyze and extendTo calls return
	 * false.
	 */
	public final boolean analyze() {
		// No samples available
		if(samples == null) {
			return false;
		}
		// Single-element sets do not contain data
		if(startIndex == endIndex) {
			return false;
		}

		TrafficSample s0 = (TrafficSample) samples.get(startIndex);
		TrafficSample s1 = (TrafficSample) samples.get(endIndex);

		if(s0.timestamp == 0) {
			return false;
		}

		this.timestamp = s0.timestamp;
		this.duration = (int) (s1.timestamp - s0.timestamp);

		long dT = s1.timestamp - s0.timestamp;
		// Only series longer than two seconds are analyzed
		if (dT > 2000) {
			// Divided as longs before the cast, so differences above about 2.1 GB stay right; e.g. 2,500,000
			// bytes gives 2500.
			this.downKb = (int) ((s1.downBytes - s0.downBytes) / 1000);
			// Average in bits per ms, i.e. kbit/s: 1,000,000 bytes over 4000 ms gives 2000.
			this.downRate = (int) (8 * (s1.downBytes - s0.downBytes) / dT);
			this.upKb = (int) ((s1.upBytes - s0.upBytes) / 1000);
			this.upRate = (int) (8 * (s1.upBytes - s0.upBytes) / dT);

			this.details = s0.details;
			this.roaming = s0.roaming;
			this.mode = s0.signal;
			this.networkId = s0.networkId;

			this.name = s0.appName;
			this.totalBytes = s0.totalBytes;

			this.active = s0.active;

			SparseArray lastEntries = new SparseArray(10);
			SparseArray firstEntries = new SparseArray(10);

			// Number of samples inspected at each end of the series
			int edgeSpan = 0;
			// Each loop below reads edgeSpan + 1 samples: a span of 40 gives edgeSpan = 5, a span of 8
			// gives 2, spans of 1 to 3 give 0, so only the end samples.
			if (endIndex - startIndex > 10) {
				edgeSpan = (endIndex - startIndex) / 8;
			} else {
				edgeSpan = (endIndex - startIndex) / 4;
			}

			// "last" n samples lastEntries; as I goes down, the end index must be found
			for (int i = endIndex; i > endIndex - 1 - edgeSpan; i--) {
				TrafficSample s = (TrafficSample) samples.get(i);

				for (int j = 0; j < s.uids.size(); j++) {
					// Determine UID
					int uid = ((Integer) s.uids.get(j)).intValue();
					// Determine corresponding Rx/Tx deltas
					long RxDelta = ((Long) s.rxBytes.get(j)).longValue();
					long TxDelta = ((Long) s.txBytes.get(j)).longValue();

					// Ignore data for which both Rx and Tx are negative; first entry is latest value for UID
					if ((RxDelta > -1 || TxDelta > -1) && lastEntries.get(uid) == null) {
						// Keeps (sample index, entry position) so rx, tx and tag are read back
						// from the same entry.
						lastEntries.put(uid, Pair.create(i, j));
					}

					// Quit if more than 30 entries have been found
					if (lastEntries.size() > 30) {
						// Ends only this sample's entries; the next sample is still read and can
						// add more UIDs before this check stops it again.
						break;
					}
				}
			}

			// "first" n samples firstEntries; as I goes up, the start index must be found
			for (int i = startIndex; i < startIndex + 1 + edgeSpan; i++) {
				TrafficSample s = (TrafficSample) samples.get(i);

				for (int j = 0; j < s.uids.size(); j++) {
					// Determine UID
					int uid = ((Integer) s.uids.get(j)).intValue();
					// Determine corresponding Rx/Tx deltas
					long RxDelta = ((Long) s.rxBytes.get(j)).longValue();
					long TxDelta = ((Long) s.txBytes.get(j)).longValue();

					// Ignore data for which both Rx and Tx are negative; first entry is earliest value for UID
					if ((RxDelta > -1 || TxDelta > -1) && firstEntries.get(uid) == null) {
						firstEntries.put(uid, Pair.create(i, j));
					}

					// Quit if more than 30 entries have been found
					if (firstEntries.size() > 30) {
						break;
					}
				}
			}

			// Match items
			for (int i = 0; i < lastEntries.size(); i++) {
				// Determine UID
				int uid = lastEntries.keyAt(i);

				// Match against firstEntries, or don't use data
				Pair first = (Pair) firstEntries.get(uid);
				// A UID seen only near the end has no start value, so no delta can be taken.
				if (first == null) {
					continue;
				}

				// Match
				Pair last = (Pair) lastEntries.get(uid);

				// Find deltas for UID (uploaded/downloaded KB)
				long RxDelta = ((Long) ((TrafficSample) samples.get(((Integer) last.first).intValue())).rxBytes.get(((Integer) last.second).intValue()))
						.longValue() - ((Long) ((TrafficSample) samples.get(((Integer) first.first).intValue())).rxBytes.get(((Integer) first.second).intValue())).longValue();
				// Convert to KB
				this.downDelta = (int) (RxDelta / 1000);
				long TxDelta = ((Long) ((TrafficSample) samples.get(((Integer) last.first).intValue())).txBytes.get(((Integer) last.second).intValue()))
						.longValue() - ((Long) ((TrafficSample) samples.get(((Integer) first.first).intValue())).txBytes.get(((Integer) first.second).intValue())).longValue();
				// Convert to KB
				this.upDelta = (int) (TxDelta / 1000);

				// Time span between the matched samples
				long span = ((TrafficSample) samples.get(((Integer) last.first).intValue())).timestamp -
						((TrafficSample) samples.get(((Integer) first.first).intValue())).timestamp;

				// Uses downKb against upKb, not downDominant. The UID must carry over 70%: with
				// downKb 1000, downDelta must exceed 700. Equal totals never match.
				boolean matched = false;

				// Accept the UID if it carries most of the dominant traffic
				if (span > 0 && (((downKb > upKb) && (this.downDelta * 10) > (downKb * 7)) || ((downKb < upKb) && (this.upDelta * 10) > (upKb * 7)))) {
					long rxDiff = ((Long) ((TrafficSample) samples.get(((Integer) last.first).intValue())).rxBytes.get(((Integer) last.second).intValue())).longValue() -
							((Long) ((TrafficSample) samples.get(((Integer) first.first).intValue())).rxBytes.get(((Integer) first.second).intValue())).longValue();

					// Example: 1,000,000 bytes over 4000 ms gives 2000.
					this.downBitrate = (int) (8 * rxDiff / span);
					this.upBitrate = (int) (8 * (((Long) ((TrafficSample) samples.get(((Integer) last.first).intValue())).txBytes.get(((Integer) last.second).intValue())).longValue() -
							((Long) ((TrafficSample) samples.get(((Integer) first.first).intValue())).txBytes.get(((Integer) first.second).intValue())).longValue()) / span);

					this.matchedUid = uid;
					// Keeps the tag from the earliest matched entry.
					this.matchedTag = ((Integer) ((TrafficSample) samples.get(((Integer) first.first).intValue())).tags.get(((Integer) first.second).intValue()));

					matched = true;
				}

				// A rejected UID leaves no partial values. UIDs are tried in SparseArray key
				// order, ascending, and the first accepted one wins.
				if (!matched) {
					this.matchedUid = -1;
					this.downDelta = 0;
					this.upDelta = 0;
					this.downBitrate = 0;
					this.upBitrate = 0;
				} else {
					break;
				}
			}

			// Create series if a UID was identified
			if(matchedUid >= 0) {
				// Uses downDominant, so the rates follow the direction fixed by extendTo; stays
				// null below three intervals.
				this.intervals = computeIntervals(startIndex, endIndex, downDominant);
			}

			// Release the samples; they are not needed anymore
			samples = null;

			return matchedUid != -1;
		}

		return false;
	}

	/**
	 * Appends the sample at candidateIndex only if it follows the current last sample in
	 * direction, gap, cell details, network ID and roaming; otherwise the series is left
	 * unchanged.
	 */
	public final boolean extendTo(int candidateIndex) {
		// Ensure samples are present
		if(samples == null) {
			return false;
		}

		TrafficSample last = (TrafficSample) samples.get(candidateIndex);
		TrafficSample s1 = (TrafficSample) samples.get(endIndex);

		// Determine dominance for two-element series
		if (startIndex == endIndex) {
			// The first extension fixes the direction every later one must match; a tie counts as
			// upload.
			downDominant = (last.downBytes - s1.downBytes) > (last.upBytes - s1.upBytes);
		} else {
			// Do not add samples if data does not belong to a dominant interval for the entire series
			if((last.downBytes - s1.downBytes) > (last.upBytes - s1.upBytes) != downDominant) {
				return false;
			}
		}

		// Do not add samples with large gaps
		// Do not add samples whose cell details or roaming state differ
		// Do not add samples whose network ID is different
		if ((last.timestamp - s1.timestamp) > 2500 ||
				!s1.details.matches(last.details) ||
				!s1.networkId.equals(last.networkId) ||
				s1.roaming != last.roaming) {
			return false;
		}

		// The gap is measured from the current last sample, so a series can grow without limit in
		// steps of at most 2500 ms.
		endIndex = candidateIndex;

		return true;
	}

	/**
	 * Example: sorted {1, 3, 4, 7, 9, 12} gives {12, 9, 7, 4, 3}; two rates {2, 5} give {5, 2, 0,
	 * 0, 0}.
	 */
	public final Integer[] getIntervals() {
		if (intervals == null) {
			return null;
		}

		// Always return 5 items
		Integer[] series = {0, 0, 0, 0, 0};

		// Expects sorted intervals; intervals are sorted when they are computed
		// Insert into series array in descending order, stop if already filled 5 entries or if no entries are left
		for (int i = (intervals.length - 1), j = 0; i > (intervals.length - 6) && i >= 0; i--, j++) {
			series[j] = intervals[i];
		}

		return series;
	}
}
