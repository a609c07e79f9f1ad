package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (compile
 * and host stand-in). Reports the services as available, so the map screen builds its map.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No error code of this stand-in can be resolved by the user.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}

	/**
	 * The stand-in carries no third-party licence texts.
	 */
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services stand-in: no open source licence texts are bundled.";
	}
}
