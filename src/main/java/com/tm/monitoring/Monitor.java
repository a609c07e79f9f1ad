package com.tm.monitoring;

/**
 * Receives the opt-in state changes of the monitoring core.
 */
public interface Monitor {

	void onOptedIn();

	void onOptedOut();
}
