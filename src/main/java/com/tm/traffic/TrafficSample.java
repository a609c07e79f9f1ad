package com.tm.traffic;

import com.tm.quota.CellLocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One reading of cumulative down and up bytes at timestamp (ms). The four per-UID lists must keep
 * the same length and order.
 */
public final class TrafficSample {
	boolean active;

	long totalBytes;
	CharSequence appName;

	long timestamp;
	long downBytes;
	long upBytes;
	CellLocationInfo details = null;

	boolean roaming = false;
	int signal = 0;
	String networkId = "";

	/**
	 * Per-UID entries: UID, tag, received and sent bytes, each at the same position.
	 */
	List uids = new ArrayList(5); // ArrayList<Integer>
	List tags = new ArrayList(5); // ArrayList<Integer>
	List rxBytes = new ArrayList(5); // ArrayList<Long>
	List txBytes = new ArrayList(5); // ArrayList<Long>

	public TrafficSample() {
		// Never null by default; extendTo calls details.matches without a null check.
		details = new CellLocationInfo();
	}
}
