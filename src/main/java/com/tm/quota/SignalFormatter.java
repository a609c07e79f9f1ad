package com.tm.quota;

/**
 * Text of a network operator for reports.
 */
public final class SignalFormatter {

    private SignalFormatter() {
    }

    /**
     * @return "" for null, otherwise the text unchanged
     */
    public static String format(String operator, boolean flag) {
        return operator == null ? "" : operator;
    }
}
