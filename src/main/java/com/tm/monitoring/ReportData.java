package com.tm.monitoring;

/**
 * Detail data of an incident report.
 */
public final class ReportData {
}
