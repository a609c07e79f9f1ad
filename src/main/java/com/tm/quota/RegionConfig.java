/*
 * Keeps one lazily built, shared object of region settings: coordinates, cell and area numbers,
 * and a set of int, long, double and weight-pair fields with default values. Building it looks up
 * the region in RegionIndex.indexMap, and a switch overwrites the default coordinates and, for
 * some regions, the area and cell numbers. The many static as-methods hand back their argument
 * unchanged.
 */
package com.tm.quota;

import java.util.ArrayList;

/**
 * Region-specific configuration
 */
public final class RegionConfig {

    /**
     * Set by the first getInstance call; every later call returns this same object.
     */
    private static RegionConfig instance;

    /**
     * Static, so these two values are shared rather than held per object.
     */
    private static int countryCode = 214;
    private static int networkCode = 1;
    private double latitude = 51.049271;
    private double longitude = 13.73796;
    private int cellId = 10346;
    /**
     * Field initializers run before the constructor body, so the switch below always reads this
     * default value.
     */
    int region = RegionCode.DEFAULT;

    private int sampleLimit = 30000;
    private int accuracyLimit = 7000;
    private int minSignal = 35;
    private int maxSignal = 39;
    /**
     * 6442450944 is 6 × 1024 × 1024 × 1024; the minimum below, 20971520, is 20 × 1024 × 1024.
     */
    private long maxBytes = 6442450944L;
    private long minBytes = 20971520L;
    private int areaCode = 85325;
    private int ringSize = 1000;
    private int ringLimit = 500;
    private int cacheTtl = 3600;
    private int shortTtl = 2400;
    private int threshold1 = 25;
    private int threshold2 = 40;
    private int threshold3 = 51;
    private int threshold4 = 23;

    private boolean enabled = true;
    private Double limitValue = 50.0;
    private double[] weights = new double[] { 0.5, 0.2 };

    private double[] weightsB = new double[] { 0.5, 0.2 };
    private Double limitAlt = 50.0;

    private double[] weightsC = new double[] { 0.5, 0.8 };

    private RegionConfig() {
        // indexMap is indexed by region minus one, so a region of 1 reads slot 0; a slot left at 0
        // by RegionIndex matches no case, and every default stays.
        switch (RegionIndex.indexMap[this.region - 1]) {
        	// Cases 1 and 2 change only the coordinates; the other cases also set area and cell
        	// numbers.
        	case 1:
				this.latitude = 53.552439;
				this.longitude = 9.985247;

				break;
			case 2:
				this.latitude = 52.18341;
				this.longitude = 20.990137;

				break;
			case 3:
				// Area and cell here equal the field defaults, so in effect this case changes only
				// the coordinates.
				this.latitude = 51.519168;
				this.longitude = -0.181237;
				this.areaCode = 85325;
				this.cellId = 10346;

				break;
			case 4:
				this.latitude = 40.4509053;
				this.longitude = -3.6024214;
				this.areaCode = 89349;
				this.cellId = 11845;

				break;
			case 5:
				this.latitude = 50.0775;
				this.longitude = 14.487722;
				this.areaCode = 84834;
				this.cellId = 10448;

				break;
			case 6:
				this.latitude = 41.346279;
				this.longitude = 19.764319;
				this.areaCode = 20542;
				this.cellId = 5240;

				break;
			case 7:
				this.latitude = 38.00949;
				this.longitude = 23.784537;
				this.areaCode = 88934;
				this.cellId = 13548;

				break;
			// Cases 7, 8 and 9 share one area and cell pair and differ only in coordinates.
			case 8:
				this.latitude = 45.4472036;
				this.longitude = 9.1242136;
				this.areaCode = 88934;
				this.cellId = 13548;

				break;
			case 9:
				this.latitude = 44.465441;
				this.longitude = 26.087248;
				this.areaCode = 88934;
				this.cellId = 13548;

				break;
        }

    }

    /**
     * Returns its argument unchanged, like every other static as-method in this class; none of
     * them reads or changes any field.
     */
    public static double asDouble(final double value) {
        return value;
    }

    public static int asInt(final int value) {
        return value;
    }

    public static long asLong(final long value) {
        return value;
    }

    /**
     * Creates and stores the object on the first call; later calls find instance set and return
     * it, so the constructor's switch runs once.
     */
    public static RegionConfig getInstance() {
        RegionConfig rc;
        if (RegionConfig.instance != null) {
            rc = RegionConfig.instance;
        } else {
            rc = new RegionConfig();
            RegionConfig.instance = rc;
        }
        return rc;
    }

    public static Double asDoubleObject(final Double value) {
        return value;
    }

    /**
     * The raw ArrayList and the long[][] grids are passed back as the same reference, not copied.
     */
    public static ArrayList asArrayList(final ArrayList list) {
        return list;
    }

    public static boolean asBoolean(final boolean value) {
        return value;
    }

    public static long[][] asLongGrid(final long[][] grid) {
        return grid;
    }

    public static double asDoubleB(final double value) {
        return value;
    }

    public static int asIntB(final int value) {
        return value;
    }

    public static long asLongB(final long value) {
        return value;
    }

    public static long[][] asLongGridB(final long[][] grid) {
        return grid;
    }

    public static int asIntC(final int value) {
        return value;
    }

    public static long asLongC(final long value) {
        return value;
    }

    public static long[][] asLongGridC(final long[][] grid) {
        return grid;
    }

    public static int asIntD(final int value) {
        return value;
    }

    public static long asLongD(final long value) {
        return value;
    }

    public static int asIntE(final int value) {
        return value;
    }

    public static long asLongE(final long value) {
        return value;
    }

    public static int asIntF(final int value) {
        return value;
    }

    public static long asLongF(final long value) {
        return value;
    }

    public static int asIntG(final int value) {
        return value;
    }

    public static long asLongG(final long value) {
        return value;
    }

    public static int asIntH(final int value) {
        return value;
    }

    public static long asLongH(final long value) {
        return value;
    }

    public static int asIntI(final int value) {
        return value;
    }

    public static int asIntJ(final int value) {
        return value;
    }

    public static int asIntK(final int value) {
        return value;
    }

    public static int asIntL(final int value) {
        return value;
    }

    public static int asIntM(final int value) {
        return value;
    }

    public static int asIntN(final int value) {
        return value;
    }

    public static int asIntO(final int value) {
        return value;
    }

    public static int asIntP(final int value) {
        return value;
    }
}
