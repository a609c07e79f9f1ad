package com.tm.speedtest;

/**
 * Switches read by SpeedTestManager. A disabled step ends at once with its end code.
 */
public final class SpeedTestConfig {
	boolean downloadEnabled;
	boolean uploadEnabled;
	boolean pingEnabled;
	boolean serverLookupEnabled;
	boolean loggingEnabled;
	boolean backgroundMode;
	boolean roamingAllowed;
	boolean resultUploadEnabled;
	boolean debugMode;

	public void setDownloadEnabled(boolean enabled) {
		downloadEnabled = enabled;
	}

	public void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
	}

	public void setPingEnabled(boolean enabled) {
		pingEnabled = enabled;
	}

	/** Asks the base URL for the test server (and the notification config) before a test. */
	public void setServerLookupEnabled(boolean enabled) {
		serverLookupEnabled = enabled;
	}

	public void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	/** When false, stop() aborts a running step. */
	public void setBackgroundMode(boolean enabled) {
		backgroundMode = enabled;
	}

	/**
	 * Kept for the caller only: the screen asks about roaming before it starts a test, so the
	 * manager never blocks one.
	 */
	public void setRoamingAllowed(boolean allowed) {
		roamingAllowed = allowed;
	}

	/** Posts each stored result to the server, whose answer fills the feedback fields. */
	public void setResultUploadEnabled(boolean enabled) {
		resultUploadEnabled = enabled;
	}

	public void setDebugMode(boolean enabled) {
		debugMode = enabled;
	}
}
