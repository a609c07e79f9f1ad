/*
 * Fills, when the class loads, a table that maps a region code minus one to a case number from 1
 * to 9 for RegionConfig's switch; slots for codes not listed keep the value 0.
 */
package com.tm.quota;

final class RegionIndex {

    static final int[] indexMap;

    static {
        // One slot per RegionCode value; each assignment below is wrapped alone, so a
        // NoSuchFieldError from a missing constant skips only that entry and the rest still load.
        indexMap = new int[RegionCode.values().length];

        try {
            RegionIndex.indexMap[RegionCode.HAMBURG - 1] = 1; // HAMBURG
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.WARSAW - 1] = 2; // WARSAW
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.LONDON - 1] = 3; // LONDON
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.MADRID - 1] = 4; // MADRID
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.PRAGUE - 1] = 5; // PRAGUE
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.TIRANA - 1] = 6; // TIRANA
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.ATHENS - 1] = 7; // ATHENS
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.MILAN - 1] = 8; // MILAN
        } catch (final NoSuchFieldError e) {
        }
        try {
            RegionIndex.indexMap[RegionCode.BUCHAREST - 1] = 9; // BUCHAREST
        } catch (final NoSuchFieldError e) {
        }
    }
}
