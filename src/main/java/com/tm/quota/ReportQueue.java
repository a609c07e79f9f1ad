package com.tm.quota;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports waiting for upload. The uploader takes them with drain.
 */
public final class ReportQueue {

    private static final List<String> reports = new ArrayList<String>();

    private ReportQueue() {
    }

    /**
     * Queues the report text; type and the two further values are not kept.
     */
    public static void enqueue(String report, int type, int a, int b) {
        synchronized (reports) {
            reports.add(report);
        }
    }

    /**
     * @return the queued reports in order, leaving the queue empty
     */
    public static List<String> drain() {
        synchronized (reports) {
            List<String> result = new ArrayList<String>(reports);
            reports.clear();
            return result;
        }
    }
}
