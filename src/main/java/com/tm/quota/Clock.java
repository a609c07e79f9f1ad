package com.tm.quota;

/**
 * Source of the current time, so period calculations can be run against another time.
 */
public interface Clock {

    /**
     * @return the current time in milliseconds
     */
    long now();
}
