package com.tm.quota;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * The serving cell: lac and cid for GSM/UMTS/LTE, system, network and base station id for CDMA.
 * All fields are -1 while unknown.
 */
public final class CellLocationInfo {

    private int area = -1;
    private int cell = -1;
    private int network = -1;

    public CellLocationInfo() {
    }

    /**
     * A null or unsupported location makes the cell unknown.
     */
    public void setCellLocation(CellLocation location) {
        area = -1;
        cell = -1;
        network = -1;
        if (location instanceof GsmCellLocation) {
            area = ((GsmCellLocation) location).getLac();
            cell = ((GsmCellLocation) location).getCid();
        } else if (location instanceof CdmaCellLocation) {
            area = ((CdmaCellLocation) location).getSystemId();
            network = ((CdmaCellLocation) location).getNetworkId();
            cell = ((CdmaCellLocation) location).getBaseStationId();
        }
    }

    public boolean matches(CellLocationInfo o) {
        return o != null && area == o.area && cell == o.cell && network == o.network;
    }

    /**
     * Example: "5|1234|-1" for lac 5 and cid 1234.
     */
    @Override
    public String toString() {
        return area + "|" + cell + "|" + network;
    }
}
