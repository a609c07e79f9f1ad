/*
 * Holds one recorded usage entry: name, label, type, start time, byte total, count, duration,
 * further integer attributes and a cell location record. The fields are package-private and filled
 * by code in the same package, and the getters expose only some of them.
 */
package com.tm.monitoring;

import com.tm.quota.CellLocationInfo;

public final class UsageSnapshot {
	String								name;
	/**
	 * Created with the object, so getStats never returns null unless the field is reassigned.
	 */
	CellLocationInfo					stats	= new CellLocationInfo();
	String								description;
	String								label;
	int									type;
	long								startTime;
	long								totalBytes;
	int									count;
	int									duration;

	int									state;
	int									priority;
	int									reason;
	int									flags;
	int									bytes;
	int									subtype;
	int									source;

	public final long getStartTime() {
		return startTime;
	}

	public final CellLocationInfo getStats() {
		return stats;
	}

	public final int getCount() {
		return count;
	}

	public final int getDuration() {
		return duration;
	}

	public final String getLabel() {
		return label;
	}

	public final int getType() {
		return type;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}
}
