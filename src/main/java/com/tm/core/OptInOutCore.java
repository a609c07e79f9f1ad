/*
 * Keeps the library's opt-in state in static fields and drives monitoring through the
 * ErrorReporter singleton, which the constructor initializes. start() registers a CoreListener and
 * starts the reporter. optIn() and optOut() record a timestamp, store the choice in
 * CallPreferences and turn monitoring on or off. The state field changes only when CoreListener
 * receives the matching event. The constructor must run before any static method that uses
 * ErrorReporter's context or instance.
 */
package com.tm.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tm.device.BuildFlags;
import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.Monitor;
import com.tm.monitoring.Settings;
import com.tm.monitoring.Snapshot;
import com.tm.quota.DateFormatter;
import com.tm.settings.prefs.CallPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 *	Core class for OptInOut library.
 */
public final class OptInOutCore {
	/**
	 * Times of the latest optIn() and optOut() calls in epoch milliseconds, zero until the first
	 * call; both go into buildStatus.
	 */
	private static long optInTime;
	private static long optOutTime;
	/**
	 * Starts at 0, which matches neither flag, so isOptedIn() is false and both optIn() and
	 * optOut() act until a listener event sets it.
	 */
	static int state;
	final OptInOutCallback callback;
	private final Monitor listener = new CoreListener(this);
	static int optedIn = 0x1;
	static int optedOut = 0x2;

	/**
	 * Set to 1 by optIn() and reset by CoreListener.onOptedIn, so the opt-in status is logged once
	 * per optIn() call, not on every opt-in event.
	 */
	static int notifyPending = 0;

	/**
	 *	Initializes a new object and the monitoring context.
	 *	After {@link #start()} is called, the {@link OptInOutCallback#onOptIn} or
	 *	{@link OptInOutCallback#onOptOut} method is called when the opt-in state changes.
	 *
	 *	@param context The context of this application.
	 *	@param id The identifier used to create the monitoring settings.
	 *	@param callback A callback for Opt-In/Out changes. Can be {@code null}.
	 */
	public OptInOutCore(Context context, String id, OptInOutCallback callback) {
		// May be null; CoreListener checks it before each call.
		this.callback = callback;
        ErrorReporter.init(context, Settings.create(context, id));
	}

	public static void logError(Exception ex) {
		ErrorReporter.reportException(ex);
	}
	
    /**
     * Compares a fixed permission list, plus GET_TASKS when any task, app, process, traffic or
     * usage monitor flag is on, with the permissions the package requests; returns false on an
     * empty request list or any exception.
     */
    private static boolean checkPermissions(boolean printErrors) {
        boolean ok = true;

        Log.i("RO-CoreLib", "Check Android permissions.");
        try {
            Context ctx = ErrorReporter.getContext();
            String pk = ctx.getPackageName();

            PackageManager pmgr = ctx.getPackageManager();

            List<String> reqPerms = new ArrayList<String>();

            reqPerms.add("android.permission.ACCESS_NETWORK_STATE");
            reqPerms.add("android.permission.ACCESS_WIFI_STATE");
            reqPerms.add("android.permission.ACCESS_FINE_LOCATION");
            reqPerms.add("android.permission.ACCESS_COARSE_LOCATION");
            reqPerms.add("android.permission.INTERNET");
            reqPerms.add("android.permission.READ_PHONE_STATE");
            reqPerms.add("android.permission.RECEIVE_BOOT_COMPLETED");
            reqPerms.add("android.permission.READ_LOGS");
            reqPerms.add("android.permission.READ_CALL_LOG");

            if(BuildFlags.isTaskMonitorEnabled() || BuildFlags.isAppMonitorEnabled() || BuildFlags.isProcessMonitorEnabled()
                    || BuildFlags.isTrafficMonitorEnabled() || BuildFlags.isUsageMonitorEnabled()) {
                reqPerms.add("android.permission.GET_TASKS");
            }

            String[] perms = pmgr.getPackageInfo(pk, PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> aPerms = new ArrayList<String>();

            if (perms != null) {
                for (int i = 0; i < perms.length; i++) {
                    aPerms.add(perms[i]);
                }

                Iterator<String> it = reqPerms.iterator();
                while (it.hasNext()) {
                    String p = it.next();

                    // A missing permission only fails the check when errors are printed
                    if (!aPerms.contains(p)) {
                        if (printErrors) {
                            Log.e("RO-CoreLib", "Permission check failed, missing " + p + ".");

                            ok = false;
                        }
                    }
                }
            } else {
                Iterator<String> it = reqPerms.iterator();
                while (it.hasNext() && printErrors) {
                    Log.e("RO-CoreLib", "Permission check failed, missing " + it.next() + ".");
                }

                // A package with no requested permissions fails the check whether or not errors
                // are printed.
                ok = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            ok = false;
        }

        if (ok) {
            Log.i("RO-CoreLib", "Permission check completed successfully.");
        } else {
            Log.i("RO-CoreLib", "Permission check failed.");
        }

        return ok;
    }
    
	public static Context getContext() {
		return ErrorReporter.getContext();
	}

	/**
	 * Yields a string of the form OptInOut{event|opt-in time|opt-out time}; CoreListener passes 1
	 * after an opt-in and optOut() passes 0.
	 */
	static String buildStatus(int event) {
		StringBuilder sb = new StringBuilder();
		sb.append("OptInOut{");
		sb.append(event);
		sb.append("|");
		sb.append(DateFormatter.format(optInTime));
		sb.append("|");
		sb.append(DateFormatter.format(optOutTime));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Opts the user in. Has no effect if user was already opted in.
	 */
	public static void optIn() {
		// Compares against the stored state only; state is not set here, so repeated calls before
		// the opt-in event arrives each redo these steps.
		if(optedIn != state) {
            optInTime = System.currentTimeMillis();

            notifyPending = 1;

            ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.enableMonitoring();

            // Update Opt-in status
            CallPreferences.setOptInState(1);
		} else {
			// Do nothing
		}
	}

	/**
	 * Opts the user out. Has no effect if user was already opted out.
	 */
	public static void optOut() {
		if(optedOut != state) {
            optOutTime = System.currentTimeMillis();

            ErrorReporter errorReporter = ErrorReporter.getInstance();
            // Built after optOutTime is updated, so the logged status carries this opt-out's time;
            // it is logged before monitoring is disabled and stopped.
            errorReporter.logOptOut(buildStatus(0));
            errorReporter.disableMonitoring();

            // Update Opt-in status
            CallPreferences.setOptInState(0);

            errorReporter.stopMonitoring();
		} else {
			// Do nothing
		}
	}

	/**
	 * Checks whether user is opted in or out.
	 *
	 * @return <code>true</code> if user has opted in.
	 */
	public static boolean isOptedIn() {
		return optedIn == state;
	}
	
    public static String getCurrentNetworkName() {
        String name = null;

        Snapshot snapshot = ErrorReporter.getSnapshot();
        if (snapshot != null) {
            name = snapshot.getNetworkName();
        }

        return name;
    }
    
    public static boolean hasPermissions() {
        // Errors are printed only for debuggable apps, so in other builds a missing permission
        // does not make this false; only an empty request list or an exception does.
        return checkPermissions(isDebuggable());
    }
    
    public static boolean isDebuggable() {
        boolean debug = false;

        try {
            if (ErrorReporter.getContext() != null) {
                ApplicationInfo appInfo = ErrorReporter.getContext().getApplicationInfo();

                if (appInfo != null) {
                    // FLAG_DEBUGGABLE is a bit in flags; a null context or ApplicationInfo leaves
                    // the result false.
                    if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        debug = true;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }

        return debug;
    }
    
	/**
	 * Registers the opt-in listener and starts monitoring.
	 */
	@SneakyThrows
	public final void start() {
		ErrorReporter reporter = ErrorReporter.getInstance();
		if (reporter != null) {
			// The listener is set before reporter.start() is called, and the default opt-in runs
			// after it.
			reporter.setOptInListener(listener);

			reporter.start();

			if(reporter.isOptedInByDefault()) {
				optIn();
			}
		} else {
			// Lombok's @SneakyThrows lets this checked Exception leave start() without a throws
			// clause.
			throw new Exception("Invalid ROContext, RO-CoreLib could not be initialized.");
		}
	}
}
