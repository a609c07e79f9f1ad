package com.tm.quota;

/**
 * Clock reading the system time.
 */
public final class SystemClock implements Clock {

    public SystemClock() {
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
