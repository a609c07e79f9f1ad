package com.tm.traffic;

/**
 * Represents an index range.
 */
public final class IndexRange {
	/**
	 * Start and end positions; nothing here checks their order.
	 */
	int start;
	int end;
}
