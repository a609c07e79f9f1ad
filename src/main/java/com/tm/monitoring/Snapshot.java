package com.tm.monitoring;

/**
 * The server view of the library: the base URL of the app's server.
 */
public final class Snapshot {
	private final ErrorReporter reporter;

	Snapshot(ErrorReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * The "app.server.url" setting, e.g. "http://127.0.0.1:8080"; null when none is set.
	 */
	public final String getNetworkName() {
		return reporter.getConfigValue("app.server.url");
	}
}
