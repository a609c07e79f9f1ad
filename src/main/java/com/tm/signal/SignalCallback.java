/*
 * Empty callback type; SignalHistory holds a static reference of it.
 */
package com.tm.signal;

public interface SignalCallback {

}
