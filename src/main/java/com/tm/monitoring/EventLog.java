package com.tm.monitoring;

/**
 * Entries collected for the next report, each as tag{text}.
 */
public final class EventLog {
	private final StringBuilder entries = new StringBuilder();

	public final synchronized void log(String tag, String text) {
		entries.append(tag).append('{').append(text).append('}');
	}

	/**
	 * Returns the collected entries and starts an empty log.
	 */
	final synchronized String drain() {
		String text = entries.toString();
		entries.setLength(0);
		return text;
	}
}
