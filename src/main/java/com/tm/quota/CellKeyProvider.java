package com.tm.quota;

import android.telephony.TelephonyManager;

import com.tm.monitoring.ErrorReporter;

/**
 * Key of the serving cell for per-cell statistics.
 */
public final class CellKeyProvider {

    private CellKeyProvider() {
    }

    /**
     * @return the serving cell as text, the unknown cell's text when it cannot be read; never null
     */
    public static String getCellKey() {
        CellLocationInfo info = new CellLocationInfo();
        TelephonyManager tm = ErrorReporter.getTelephonyManager();
        if (tm != null) {
            try {
                info.setCellLocation(tm.getCellLocation());
            } catch (SecurityException e) {
                // no location permission: the cell stays unknown
            }
        }
        return info.toString();
    }
}
