package com.tm.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.tm.monitoring.Battery;
import com.tm.monitoring.ErrorReporter;
import com.tm.wifi.WifiMonitor;

/**
 * This class is responsible to get the signal strength of the connected WiFi
 * network.
 */
public class WifiSignalStrengthMeter extends BroadcastReceiver {


    /** Current application context */
    Context appContext = ErrorReporter.getContext();
    /** Current signal strength meter */
    final WifiMonitor wifiMonitor = Battery.getWifiMonitor();
    /** Current handler of WiFi strength meter */
    private static WifiCallback callback = null;

    /**
     * Sets the handler that must be registered before broadcasts update the WiFi signal strength;
     * null stops the updates.
     */
    public static void setCallback(WifiCallback newCallback) {
        callback = newCallback;
    }

    /**
     * This method is called once a signal message from the operating system is
     * available. It will check for each signal whether the signal strength
     * meter is running and whether a handler is set. If so it will request
     * an update of the WiFi signal strength.
     * 
     * @param context
     *            The context in which the receiver is running
     * @param intent
     *            The intent being received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Updates only for RSSI or network-state broadcasts, and only while a connection
            // exists and a callback is registered. All other intents are ignored.
            if ((intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION) || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
                    && wifiMonitor.getConnectionInfo() != null && (callback != null)) {
                wifiMonitor.update();
            }
        }
        catch (Exception e) {
            // Reported rather than rethrown, so an error never escapes onReceive.
            ErrorReporter.handleException(e);
        }
    }
}
