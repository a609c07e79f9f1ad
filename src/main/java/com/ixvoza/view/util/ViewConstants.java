package com.ixvoza.view.util;

/**
 * Dialog kinds that callers hand to DialogUtils along with the texts and listeners.
 */
public final class ViewConstants {

	/** Two-button question, e.g. the reset confirmation. */
	public static final int DIALOG_CONFIRM = 1;
	/** Caller-made content with a close button, e.g. the legal notices. */
	public static final int DIALOG_CUSTOM = 2;
	/** One-button hint. */
	public static final int INFO_DIALOG = 3;
	/** Two-button warning, e.g. roaming before a speed test. */
	public static final int WARNING = 4;
	/** One-button alert, e.g. no data connection. */
	public static final int ALERT_STYLE = 5;

	private ViewConstants() {
	}
}
