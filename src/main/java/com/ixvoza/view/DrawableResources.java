/*
 * Holds 126 int constants declared in alphabetical order of name, with values that rise by exactly
 * one per field in that order. A field's value therefore follows from its position: the n-th field
 * holds 2130837504 + n - 1. Every member is static, so the class has no state and needs no
 * instance. Because the fields are compile-time constants, the compiler copies their values into
 * calling code, and renumbering any of them needs those callers recompiled.
 */
package com.ixvoza.view;

/**
 * Drawable resource ids.
 */
public final class DrawableResources {
    /**
     * This field holds the lowest value. Inserting a name in the middle while keeping the one-step
     * sequence means renumbering every field after it.
     */
    public static final int action_bar_icon_settings = 2130837504;

    public static final int angle_active = 2130837505;

    public static final int angle_passive = 2130837506;

    public static final int angle_values = 2130837507;

    public static final int arrow_down = 2130837508;

    public static final int arrow_up = 2130837509;

    /**
     * The four btn_generic_ state variants hold 2130837510 to 2130837513, in the alphabetical
     * order disabled, focused, normal, pressed.
     */
    public static final int btn_generic_disabled = 2130837510;

    public static final int btn_generic_focused = 2130837511;

    public static final int btn_generic_normal = 2130837512;

    public static final int btn_generic_pressed = 2130837513;

    /**
     * checkbox and the ten checkbox_ fields after it form one block, 2130837514 through
     * 2130837524. checkbox here and checkBox in IdResources are separate identifiers, since Java
     * names are case-sensitive.
     */
    public static final int checkbox = 2130837514;

    public static final int checkbox_checked_disabled = 2130837515;

    public static final int checkbox_checked_disabled_focused = 2130837516;

    public static final int checkbox_checked_focused = 2130837517;

    public static final int checkbox_checked_normal = 2130837518;

    public static final int checkbox_checked_pressed = 2130837519;

    public static final int checkbox_disabled = 2130837520;

    public static final int checkbox_disabled_focused = 2130837521;

    public static final int checkbox_focused = 2130837522;

    public static final int checkbox_normal = 2130837523;

    public static final int checkbox_pressed = 2130837524;

    public static final int circle_shape = 2130837525;

    public static final int common_full_open_on_phone = 2130837526;

    public static final int common_ic_googleplayservices = 2130837527;

    /**
     * The common_signin_btn_icon_ and common_signin_btn_text_ fields, 24 in all, hold 2130837528
     * through 2130837551. Within each group, dark variants sort before light ones wherever the
     * rest of the name matches.
     */
    public static final int common_signin_btn_icon_dark = 2130837528;

    public static final int common_signin_btn_icon_disabled_dark = 2130837529;

    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837530;

    public static final int common_signin_btn_icon_disabled_focus_light = 2130837531;

    public static final int common_signin_btn_icon_disabled_light = 2130837532;

    public static final int common_signin_btn_icon_focus_dark = 2130837533;

    public static final int common_signin_btn_icon_focus_light = 2130837534;

    public static final int common_signin_btn_icon_light = 2130837535;

    public static final int common_signin_btn_icon_normal_dark = 2130837536;

    public static final int common_signin_btn_icon_normal_light = 2130837537;

    public static final int common_signin_btn_icon_pressed_dark = 2130837538;

    public static final int common_signin_btn_icon_pressed_light = 2130837539;

    /**
     * ColorResources also declares common_signin_btn_text_dark and common_signin_btn_text_light,
     * with 2130968612 and 2130968613. If both classes are static-imported on demand, an
     * unqualified use of either name does not compile because it is ambiguous.
     */
    public static final int common_signin_btn_text_dark = 2130837540;

    public static final int common_signin_btn_text_disabled_dark = 2130837541;

    public static final int common_signin_btn_text_disabled_focus_dark = 2130837542;

    public static final int common_signin_btn_text_disabled_focus_light = 2130837543;

    public static final int common_signin_btn_text_disabled_light = 2130837544;

    public static final int common_signin_btn_text_focus_dark = 2130837545;

    public static final int common_signin_btn_text_focus_light = 2130837546;

    public static final int common_signin_btn_text_light = 2130837547;

    public static final int common_signin_btn_text_normal_dark = 2130837548;

    public static final int common_signin_btn_text_normal_light = 2130837549;

    public static final int common_signin_btn_text_pressed_dark = 2130837550;

    public static final int common_signin_btn_text_pressed_light = 2130837551;

    public static final int drawable_border_notification = 2130837552;

    public static final int drawable_border_only = 2130837553;

    public static final int drawable_button_primary = 2130837554;

    public static final int drawable_button_primary_selector = 2130837555;

    /**
     * The drawable_listitem_ fields interleave plain and full_border variants by name. The plain
     * disabled and focused take 2130837556 and 2130837557, the five full_border states take
     * 2130837558 to 2130837562, and the plain normal, pressed and selected take 2130837563 to
     * 2130837565.
     */
    public static final int drawable_listitem_disabled = 2130837556;

    public static final int drawable_listitem_focused = 2130837557;

    public static final int drawable_listitem_full_border_disabled = 2130837558;

    public static final int drawable_listitem_full_border_focused = 2130837559;

    public static final int drawable_listitem_full_border_normal = 2130837560;

    public static final int drawable_listitem_full_border_pressed = 2130837561;

    public static final int drawable_listitem_full_border_selected = 2130837562;

    public static final int drawable_listitem_normal = 2130837563;

    public static final int drawable_listitem_pressed = 2130837564;

    public static final int drawable_listitem_selected = 2130837565;

    public static final int drawable_progressbar_green = 2130837566;

    public static final int drawable_progressbar_red = 2130837567;

    public static final int drawable_progressbar_yellow = 2130837568;

    /**
     * Worked check of the position rule: gradient is the 66th field, and 2130837504 + 65 =
     * 2130837569, the value it holds.
     */
    public static final int gradient = 2130837569;

    /**
     * In each ic_*_active and ic_*_inactive pair, the active field is one below its partner
     * because "active" sorts before "inactive". For example, ic_date_active is 2130837570 and
     * ic_date_inactive is 2130837571.
     */
    public static final int ic_date_active = 2130837570;

    public static final int ic_date_inactive = 2130837571;

    public static final int ic_delete_active = 2130837572;

    public static final int ic_delete_inactive = 2130837573;

    public static final int ic_download_active = 2130837574;

    public static final int ic_download_inactive = 2130837575;

    public static final int ic_gsm = 2130837576;

    public static final int ic_header = 2130837577;

    public static final int ic_header_netperform = 2130837578;

    public static final int ic_hspa_plus = 2130837579;

    public static final int ic_launcher = 2130837580;

    public static final int ic_log_active = 2130837581;

    public static final int ic_log_inactive = 2130837582;

    public static final int ic_lte = 2130837583;

    public static final int ic_mobile = 2130837584;

    public static final int ic_network_active = 2130837585;

    public static final int ic_network_inactive = 2130837586;

    public static final int ic_network_mobile = 2130837587;

    public static final int ic_network_wlan = 2130837588;

    public static final int ic_notification_info_active = 2130837589;

    public static final int ic_notification_info_inactive = 2130837590;

    public static final int ic_ping_active = 2130837591;

    public static final int ic_ping_inactive = 2130837592;

    /**
     * The four ic_plusone_ fields differ only by the size word, so their values, 2130837593 to
     * 2130837596, follow the alphabetical order medium, small, standard, tall.
     */
    public static final int ic_plusone_medium_off_client = 2130837593;

    public static final int ic_plusone_small_off_client = 2130837594;

    public static final int ic_plusone_standard_off_client = 2130837595;

    public static final int ic_plusone_tall_off_client = 2130837596;

    public static final int ic_safaricom_logo_splash = 2130837597;

    public static final int ic_subheadline_icon_question = 2130837598;

    public static final int ic_umts = 2130837599;

    public static final int ic_upload_active = 2130837600;

    public static final int ic_upload_inactive = 2130837601;

    public static final int item_selector_history_delete = 2130837602;

    public static final int loader = 2130837603;

    public static final int logo_vf_partner = 2130837604;

    /**
     * The six lv_ selector fields hold 2130837605 to 2130837610. lv_txt_header_selector sorts
     * between ping and upload and sits in that position numerically.
     */
    public static final int lv_date_selector = 2130837605;

    public static final int lv_download_selector = 2130837606;

    public static final int lv_network_selector = 2130837607;

    public static final int lv_ping_selector = 2130837608;

    public static final int lv_txt_header_selector = 2130837609;

    public static final int lv_upload_selector = 2130837610;

    public static final int menu_back_big = 2130837611;

    public static final int notification_icon_info = 2130837612;

    public static final int progressbar_vf = 2130837613;

    /**
     * The eight selector_ fields run from 2130837614 to 2130837621, ending with selector_tab_bar.
     */
    public static final int selector_button_generic = 2130837614;

    public static final int selector_button_toggle = 2130837615;

    public static final int selector_footer_background = 2130837616;

    public static final int selector_footer_txt = 2130837617;

    public static final int selector_history_icon = 2130837618;

    public static final int selector_list_item = 2130837619;

    public static final int selector_list_item_full_border = 2130837620;

    public static final int selector_tab_bar = 2130837621;

    public static final int shadow = 2130837622;

    public static final int splash = 2130837623;

    public static final int sub_headline_icon_question = 2130837624;

    /**
     * switch_off is one below switch_on because "off" sorts before "on".
     */
    public static final int switch_off = 2130837625;

    public static final int switch_on = 2130837626;

    public static final int tab_focused_pressed = 2130837627;

    public static final int tab_normal = 2130837628;

    /**
     * This last field holds the highest value, 2130837504 + 125 = 2130837629. An entry appended
     * after it keeps the sequence only if it takes 2130837630.
     */
    public static final int tab_selected_focused = 2130837629;
}
