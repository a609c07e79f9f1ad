package com.tm.device;

/**
 * Build flags of the monitoring library: which monitors this build carries.
 */
public final class BuildFlags {

	private BuildFlags() {
	}

	public static boolean isTaskMonitorEnabled() {
		return false;
	}

	public static boolean isAppMonitorEnabled() {
		return false;
	}

	public static boolean isProcessMonitorEnabled() {
		return false;
	}

	/**
	 * The usage monitor fills the usage store behind the calls chart.
	 */
	public static boolean isUsageMonitorEnabled() {
		return true;
	}

	/**
	 * The traffic monitor feeds the traffic history behind the usage screen.
	 */
	public static boolean isTrafficMonitorEnabled() {
		return true;
	}

	/**
	 * Cell locations are added to the event log.
	 */
	public static boolean isLocationEnabled() {
		return true;
	}
}
