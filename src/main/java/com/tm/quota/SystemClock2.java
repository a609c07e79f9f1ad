package com.tm.quota;

/**
 * Clock reading the system time.
 */
public final class SystemClock2 implements Clock {

    public SystemClock2() {
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
