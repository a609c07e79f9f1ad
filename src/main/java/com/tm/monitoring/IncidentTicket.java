/*
 * Holds one incident record with its position, cell id, status, description, timestamp and id. The
 * constructor captures device context when the ticket is created. It builds the id from the device
 * id and the current clock and formats the network operator name. It also reads the service state
 * and a status text from the shared Battery object, each only when its source is non-null. Callers
 * fill the remaining fields through setters. IncidentTracker reads the cell id, position, status
 * and timestamp to decide when a ticket is resolved.
 */
package com.tm.monitoring;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.tm.settings.prefs.CallPreferences;
import com.tm.quota.SignalFormatter;

public final class IncidentTicket {

    private double              longitude;
    private double              latitude;
    private String              description;
    private int                 status;
    private CharSequence        detail;
    private int                 cellId;
    private String              id;
    private long                timestamp;
    /**
     * Stays null when no Battery or ServiceState is available, which a primitive int could not
     * express.
     */
    private Integer             serviceState;
    private String              networkName;

    public IncidentTicket() {
        // Device id "abc" created at 1000 ms gives the id "abc#1000"; setId can replace it
        // afterwards.
        id = CallPreferences.getDeviceId() + "#" + System.currentTimeMillis();
        // A failure while reading the operator goes to ErrorReporter, so construction still
        // completes with networkName left null.
        try {
            TelephonyManager telephonyManager = ErrorReporter.getTelephonyManager();
            if (telephonyManager != null) {
                networkName = SignalFormatter.format(ErrorReporter.getNetworkOperator(telephonyManager), true);
            }
        }
        catch (Exception ex) {
            ErrorReporter.handleException(ex);
        }

        Battery battery = ErrorReporter.getBattery();
        if (battery != null) {
            ServiceState serviceState = battery.getServiceState();
            if (serviceState != null) {
                this.serviceState = serviceState.getState();
            }
        }

        battery = ErrorReporter.getBattery();
        detail = (battery != null) ? battery.getStatusText() : null;
    }

    public final String getId() {
        return id;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns boxed values from primitive fields, so an unset position reads as 0.0 and never as
     * null.
     */
    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final int getCellId() {
        return cellId;
    }

    public final String getDescription() {
        return description;
    }

    public final int getStatus() {
        return status;
    }
}
