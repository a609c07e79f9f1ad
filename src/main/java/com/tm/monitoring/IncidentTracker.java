/*
 * Keeps incident tickets in memory, mirrors them to TrafficDatabase, and marks them resolved when
 * the device is back at the same cell and place. The constructor loads the stored tickets into a
 * static list, so the list and storage of the most recently built tracker are shared by every
 * instance. resolveIncidents first drops tickets older than a day. It then checks each open ticket
 * against the current cell id and last known location. A ticket that matches is set resolved and
 * saved, and a report is queued.
 */
package com.tm.monitoring;

import android.location.Location;

import com.tm.quota.PeriodUtil;
import com.tm.quota.ReportQueue;
import com.tm.quota.TrafficDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IncidentTracker {
    /**
     * Static and replaced in resolveIncidents when expired tickets are pruned; every instance sees
     * the replacement list.
     */
    private static List tickets;
    private static final Object lock = new Object();
    static final ArrayList pendingTickets = new ArrayList();

    private TrafficDatabase storage;

    public IncidentTracker(TrafficDatabase storage) {
        this.storage = storage;
        tickets = new ArrayList();
        this.storage.loadIncidentTickets(tickets);
    }

    private static void synchronizeQueue() {
        synchronized (lock) {
            // Walks the pending queue under the lock; the entries are left untouched.
            Iterator pendingIterator = pendingTickets.iterator();
            while (pendingIterator.hasNext()) {
                pendingIterator.next();
            }
        }
    }

    /**
     * Clears memory and storage together, so a later load does not bring the tickets back.
     */
    public final void reset() {
        tickets.clear();
        storage.deleteIncidentTickets();
    }

    public final void resolveIncidents(int currentCellId) {
        try {
            // Tickets stamped before this cutoff, one day back from now, are discarded; a ticket
            // stamped exactly at the cutoff is kept.
            long dayAgo = System.currentTimeMillis() - PeriodUtil.DAY_IN_MILLIS;

            ArrayList activeTickets = new ArrayList();
            for (Iterator iterator = tickets.iterator(); iterator.hasNext(); ) {
                Object ticket = iterator.next();
                long ticketTimestamp = ((IncidentTicket) ticket).getTimestamp();
                if (ticketTimestamp >= dayAgo) {
                    activeTickets.add(ticket);
                }
            }
            // Storage is rewritten only when at least one ticket was dropped, so a pass with no
            // expired tickets skips this write.
            if (tickets.size() > activeTickets.size()) {
                tickets = activeTickets;
                storage.saveIncidentTickets(tickets);
            }

            for (Iterator iterator = tickets.iterator(); iterator.hasNext(); ) {
                Object ticket = iterator.next();
                int cellId = ((IncidentTicket) ticket).getCellId();

                boolean sameLocation = false;
                // Without a last location sameLocation stays false, so no ticket resolves on this
                // pass.
                Location currentLocation = ErrorReporter.getLastLocation();
                if (currentLocation != null) {
                    double currentLat = currentLocation.getLatitude();
                    double currentLng = currentLocation.getLongitude();
                    double ticketLat = ((IncidentTicket) ticket).getLatitude();
                    double ticketLng = ((IncidentTicket) ticket).getLongitude();
                    float dist[] = new float[3];
                    // Coordinates are truncated to six decimal places before measuring the distance.
                    Location.distanceBetween((int) (currentLat * 1000000.0D) / 1000000.0D, (int) (currentLng * 1000000.0D) / 1000000.0D, (int) (ticketLat * 1000000.0D) / 1000000.0D, (int) (ticketLng * 1000000.0D) / 1000000.0D, dist);
                    // dist[0] is the distance in metres; truncating it to int before comparing
                    // with 1000 means 999.9 m counts as the same place and 1000.2 m does not.
                    sameLocation = (int) dist[0] < 1000;
                }

                // Only open tickets (status 0) whose cellId equals currentCellId and that lie within
                // 1 km move to status 1. Each one is saved immediately, so the change persists
                // even if a later step throws.
                if (cellId == currentCellId && ((IncidentTicket) ticket).getStatus() == 0 && sameLocation) {
                    ((IncidentTicket) ticket).setStatus(1);
                    storage.saveIncidentTickets(tickets);

                    StringBuilder ticketInfo = new StringBuilder();
                    ticketInfo.append("IncidentTicket{ticket_id{").append(((IncidentTicket) ticket).getId()).append("}resolved{").append(System.currentTimeMillis()).append("}}");

                    // The report holds the Battery report, if there is one, followed by the ticket
                    // id and resolve time, and goes to ReportQueue with constant numeric
                    // arguments.
                    StringBuilder reportBuilder = new StringBuilder(50000);
                    Battery battery = ErrorReporter.getBattery();
                    if (battery != null) {
                        battery.appendReport(reportBuilder);
                    }
                    ReportQueue.enqueue(reportBuilder.append(ticketInfo).toString(), 102, 1, 4);
                    ticketInfo.setLength(0);
                    synchronizeQueue();
                }
            }

        }
        catch (Exception error) {
            ErrorReporter.handleException(error);
        }
    }
}
