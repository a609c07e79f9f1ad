package com.tm.quota;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.monitoring.ErrorReporter;

import java.util.List;

/**
 * Signal levels, network type names and the state of the active connection.
 */
public final class CellInfoEncoder {

    /**
     * Level for an unknown signal.
     */
    private static final int UNKNOWN_LEVEL = 99;

    private CellInfoEncoder() {
    }

    /**
     * @return for LTE the RSRP as a positive number (100 for -100 dBm), for other types the GSM
     *         signal in dBm (2 * asu - 113), 99 when unknown
     */
    public static int getSignalLevel(SignalStrength ss, int netType) {
        if (isLte(netType)) {
            int rsrp = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<CellSignalStrengthLte> lte = ss.getCellSignalStrengths(CellSignalStrengthLte.class);
                if (!lte.isEmpty()) {
                    rsrp = lte.get(0).getRsrp();
                }
            } else {
                rsrp = ss.getLteRsrp();
            }
            return (rsrp < 0 && rsrp > -140) ? -rsrp : UNKNOWN_LEVEL;
        }
        int asu = ss.getGsmSignalStrength();
        return (asu == UNKNOWN_LEVEL) ? UNKNOWN_LEVEL : 2 * asu - 113;
    }

    public static boolean isLte(int netType) {
        return netType == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * @return the name of a TelephonyManager.NETWORK_TYPE_* value, "UNKNOWN" for 0 and for other
     *         values
     */
    public static String getNetworkTypeName(int netType) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN";
        }
    }

    private static ConnectivityManager getConnectivityManager() {
        Context context = ErrorReporter.getContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = getConnectivityManager();
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return true when there is an active network and it is connected
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isDataConnected() {
        return isConnected();
    }

    /**
     * @return true when the active network is cellular
     */
    public static boolean isMobileConnection() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetwork() {
        return isMobileConnection();
    }

    /**
     * @return true when there is an active network and it is not cellular (Wi-Fi, Ethernet)
     */
    public static boolean isTrustedNetwork() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isUnmeteredConnection() {
        ConnectivityManager cm = getConnectivityManager();
        return cm != null && !cm.isActiveNetworkMetered();
    }

    public static boolean isRoaming() {
        TelephonyManager tm = ErrorReporter.getTelephonyManager();
        return tm != null && tm.isNetworkRoaming();
    }

    /**
     * Turns on the comparison step of the speed test.
     */
    public static boolean isFeedbackEnabled() {
        return "true".equals(ErrorReporter.getInstance().getConfigValue("app.speedtest.feedback.enabled"));
    }

    /**
     * @return {mcc, mnc} of the registered network, {0, 0} when unknown
     */
    public static int[] getMccMnc() {
        TelephonyManager tm = ErrorReporter.getTelephonyManager();
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (operator != null && operator.length() >= 5) {
            try {
                return new int[] { Integer.parseInt(operator.substring(0, 3)), Integer.parseInt(operator.substring(3)) };
            } catch (NumberFormatException e) {
                // not numeric: unknown
            }
        }
        return new int[] { 0, 0 };
    }
}
