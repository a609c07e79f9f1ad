/*
 * Supplies a title, a summary text and detailed report data.
 */
package com.tm.monitoring;

public interface IncidentSource {

    String getTitle();

    String getSummary();

    ReportData getDetails();
}
