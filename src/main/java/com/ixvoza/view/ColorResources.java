/*
 * Holds named int constants with no methods and no instance state, so callers only read the static
 * fields. Every field is a compile-time constant, which the compiler inlines into calling classes:
 * a changed value reaches those classes only once they are recompiled. From buttonPrimary onward,
 * each field is one above the field before it, except the last two declared fields, which hold the
 * two highest values.
 */
package com.ixvoza.view;

/**
 * Color resource ids.
 */
public final class ColorResources {

    /**
     * This is the lowest value in the class, 2130968576. Up to the field just before
     * common_signin_btn_text_dark, each following field adds one.
     */
    public static final int buttonPrimary = 2130968576;

    public static final int colorBackground = 2130968577;

    public static final int colorHeadline = 2130968578;

    public static final int colorPrimary = 2130968579;

    public static final int colorPrimaryLight = 2130968580;

    public static final int colorPrimary_50p = 2130968581;

    public static final int colorSecondary = 2130968582;

    public static final int color_dark_grey = 2130968583;

    public static final int color_dark_grey_a1 = 2130968584;

    public static final int color_dark_grey_a2 = 2130968585;

    public static final int color_grey1 = 2130968586;

    public static final int color_grey2 = 2130968587;

    public static final int color_grey4 = 2130968588;

    public static final int color_light_grey_a2 = 2130968589;

    public static final int color_notification_orange = 2130968590;

    public static final int common_action_bar_splitter = 2130968591;

    /**
     * The nine common_signin_btn_ fields from here through the light pressed entry hold the
     * consecutive values 2130968592 to 2130968600.
     */
    public static final int common_signin_btn_dark_text_default = 2130968592;

    public static final int common_signin_btn_dark_text_disabled = 2130968593;

    public static final int common_signin_btn_dark_text_focused = 2130968594;

    public static final int common_signin_btn_dark_text_pressed = 2130968595;

    public static final int common_signin_btn_default_background = 2130968596;

    public static final int common_signin_btn_light_text_default = 2130968597;

    public static final int common_signin_btn_light_text_disabled = 2130968598;

    public static final int common_signin_btn_light_text_focused = 2130968599;

    public static final int common_signin_btn_light_text_pressed = 2130968600;

    /**
     * These two fields are declared between the pressed variants and feedback_green, yet hold
     * 2130968612 and 2130968613, one and two above the last declared field. DrawableResources has
     * fields with the same names and other values, so the class qualifier decides which number a
     * caller gets.
     */
    public static final int common_signin_btn_text_dark = 2130968612;

    public static final int common_signin_btn_text_light = 2130968613;

    /**
     * The three feedback_ fields take 2130968601 to 2130968603, and the five footer_ fields
     * continue from 2130968604 to 2130968608.
     */
    public static final int feedback_green = 2130968601;

    public static final int feedback_red = 2130968602;

    public static final int feedback_yellow = 2130968603;

    public static final int footer_background_active = 2130968604;

    public static final int footer_background_inactive = 2130968605;

    public static final int footer_separator = 2130968606;

    public static final int footer_text_color_active = 2130968607;

    public static final int footer_text_color_inactive = 2130968608;

    public static final int primaryBar = 2130968609;

    public static final int usageBar = 2130968610;

    public static final int vodafoneRed = 2130968611;
}
