/*
 * Holds twelve int constants, from dim_carousel_image_height at 2131034112 to txt_header at
 * 2131034123, rising by one per field in declaration order. As compile-time constants they can
 * serve as switch case labels, which compiles only while the labels stay distinct.
 */
package com.ixvoza.view;

/**
 * Dimension resource ids.
 */
public final class DimenResources {

    public static final int dim_carousel_image_height = 2131034112;

    public static final int dim_double = 2131034113;

    public static final int dim_eighth = 2131034114;

    public static final int dim_fading_edge_side = 2131034115;

    public static final int dim_four_time_main = 2131034116;

    public static final int dim_half = 2131034117;

    public static final int dim_main = 2131034118;

    public static final int dim_notification_padding = 2131034119;

    public static final int dim_quarter = 2131034120;

    public static final int dim_ten = 2131034121;

    public static final int dim_three_fourth_main = 2131034122;

    public static final int txt_header = 2131034123;
}
