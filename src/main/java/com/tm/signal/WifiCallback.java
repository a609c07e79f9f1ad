/*
 * Empty callback type; WifiSignalStrengthMeter updates only while one is set.
 */
package com.tm.signal;

public interface WifiCallback {
}
