package com.ixvoza.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.tm.monitoring.ErrorReporter;
import com.ixvoza.view.StringIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Helpers shared by the screens: texts, number formats, activity starts and the confirm dialog.
 */
public final class AppUtils {

	private static final String[] BYTE_UNITS = {"B", "KB", "MB", "GB"};

	private AppUtils() {
	}

	/**
	 * Nothing needs setting up before the helpers are used.
	 */
	public static void init() {
	}

	/**
	 * The package's versionName, or "" when the package cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fills the "%s" placeholders of a layout text with the app name, e.g. "About %s".
	 */
	public static String formatText(String text, Context context) {
		return text.replace("%s", context.getString(StringIds.vodafone_app_name));
	}

	/**
	 * {major, minor} of the OS release, e.g. "4.4.2" gives {4, 4} and "15" gives {15, 0}.
	 */
	public static int[] getOsVersionParts(Context context) {
		int[] parts = new int[2];
		String[] release = String.valueOf(Build.VERSION.RELEASE).split("\\.");
		for (int i = 0; i < parts.length && i < release.length; i++) {
			try {
				parts[i] = Integer.parseInt(release[i].trim());
			} catch (NumberFormatException e) {
				// no number, stays 0
			}
		}
		return parts;
	}

	public static void showConfirmDialog(Activity activity, String title, String msg, View.OnClickListener ok, View.OnClickListener cancel, int type) {
		DialogUtils.showDialog(activity, title, msg, ok, cancel, type);
	}

	public static AlertDialog getCurrentDialog() {
		return DialogUtils.currentDialog;
	}

	public static boolean isResetAllowed() {
		return true;
	}

	/**
	 * kbit/s to Mbit/s.
	 */
	public static double toDisplayRate(float kbps) {
		return kbps / 1000d;
	}

	public static String getRateUnit() {
		return ErrorReporter.getContext().getString(StringIds.vodafone_speedo_unit_mbps);
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void launch(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	/**
	 * A byte count in the largest unit of 1024 that keeps it at least 1, e.g. 1536 gives "1.5 KB".
	 */
	public static String formatValue(double bytes) {
		int unit = 0;
		while (bytes >= 1024 && unit < BYTE_UNITS.length - 1) {
			bytes /= 1024;
			unit++;
		}
		String pattern = unit == 0 ? "##0" : "##0.0";
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(bytes) + " " + BYTE_UNITS[unit];
	}

	/**
	 * The calls figure, a count of seconds, as minutes and seconds, e.g. 125 gives "2:05 min".
	 */
	public static String formatValue(long seconds) {
		return String.format(Locale.US, "%d:%02d min", seconds / 60, seconds % 60);
	}
}
