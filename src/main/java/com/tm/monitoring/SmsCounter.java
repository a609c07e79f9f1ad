package com.tm.monitoring;

/**
 * One counter row of the counter store: count events of type/subtype, keyed by timestamp.
 */
public final class SmsCounter {
	long	timestamp;
	int		count;
	int		type;
	int		subtype;

	public SmsCounter(int type, int subtype) {
		this.type = type;
		this.subtype = subtype;
	}
}
