package com.tm.calllog;

/**
 * Share of a data limit used: the mobile traffic of the limit's period against the limit.
 */
public final class Quota {
	private final long used;
	private final long limit;

	public Quota(long used, long limit) {
		this.used = used;
		this.limit = limit;
	}

	/**
	 * 0 to 100; null without a positive limit. Example: 300 of 1200 bytes gives 25.0.
	 */
	public final Double getPercent() {
		if (limit <= 0) {
			return null;
		}
		return Math.min(100.0, used * 100.0 / limit);
	}
}
