package com.tm.core;

/**
 * Callback interface for {@link OptInOutCore}.
 */
public interface OptInOutCallback {

	/**
	 *	The user is opted in.
	 */
	public void onOptIn();

	/**
	 *	The user is opted out.
	 */
	public void onOptOut();
}
