package com.tm.quota;

/**
 * Region codes, numbered from 1. DEFAULT has no entry in RegionIndex, so RegionConfig keeps its
 * field defaults for it.
 */
final class RegionCode {

    static final int HAMBURG = 1;
    static final int WARSAW = 2;
    static final int LONDON = 3;
    static final int MADRID = 4;
    static final int PRAGUE = 5;
    static final int TIRANA = 6;
    static final int ATHENS = 7;
    static final int MILAN = 8;
    static final int BUCHAREST = 9;
    static final int DEFAULT = 10;

    private RegionCode() {
    }

    static int[] values() {
        return new int[] { HAMBURG, WARSAW, LONDON, MADRID, PRAGUE, TIRANA, ATHENS, MILAN, BUCHAREST, DEFAULT };
    }
}
