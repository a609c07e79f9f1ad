/*
 * Holds 184 int constants, declared alphabetically by name, whose values do not follow that order:
 * they lie between 2131296256 and 2131296439, and fields next to each other in the listing can be
 * far apart numerically. Related fields are therefore found by name prefix, while numerically
 * adjacent values often link a view to its companions. All fields are compile-time constants,
 * usable as switch case labels, which compiles only when the labels in one switch are distinct.
 */
package com.ixvoza.view;

/**
 * View id resource ids.
 */
public final class IdResources {

    /**
     * This field is declared first but is not the lowest value. adjust_height on the next field
     * holds 2131296256, the smallest value in the class.
     */
    public static final int actionIcon = 2131296350;

    public static final int adjust_height = 2131296256;

    public static final int adjust_width = 2131296257;

    public static final int anchor = 2131296295;

    public static final int appBar = 2131296393;

    /**
     * appName (2131296395) and app_name (2131296331) differ only in case and underscore, yet they
     * are separate constants with different values. Using one in place of the other yields a
     * different number.
     */
    public static final int appName = 2131296395;

    public static final int app_name = 2131296331;

    /**
     * In numeric order, bar_0_layout, bar_0 and bar_txt_0 are 2131296367, 2131296368 and
     * 2131296369. bar_1_layout, bar_1 and bar_txt_1 are 2131296371 to 2131296373. So each layout
     * value sits one below its bar, and each text value one above.
     */
    public static final int bar_0 = 2131296368;

    public static final int bar_0_layout = 2131296367;

    public static final int bar_1 = 2131296372;

    public static final int bar_1_layout = 2131296371;

    public static final int bar_2 = 2131296408;

    /**
     * Each txt_fb_ field is one above its bar_fb_ partner: download 2131296421 and 2131296422,
     * upload 2131296423 and 2131296424, ping 2131296425 and 2131296426.
     */
    public static final int bar_fb_download = 2131296421;

    public static final int bar_fb_ping = 2131296425;

    public static final int bar_fb_upload = 2131296423;

    public static final int bar_txt_0 = 2131296369;

    public static final int bar_txt_1 = 2131296373;

    public static final int bar_wait_for_server = 2131296410;

    /**
     * Each end_ field is one above its begin_ partner: voice 2131296379 and 2131296380, mob
     * 2131296386 and 2131296387, wifi 2131296400 and 2131296401.
     */
    public static final int begin_mob = 2131296386;

    public static final int begin_voice = 2131296379;

    public static final int begin_wifi = 2131296400;

    public static final int bottomView = 2131296339;

    /**
     * For all eight bullets, bulletN_content is one above bulletN. The run breaks between
     * bullet5_content (2131296330) and bullet6 (2131296332) because app_name holds 2131296331.
     */
    public static final int bullet1 = 2131296321;

    public static final int bullet1_content = 2131296322;

    public static final int bullet2 = 2131296323;

    public static final int bullet2_content = 2131296324;

    public static final int bullet3 = 2131296325;

    public static final int bullet3_content = 2131296326;

    public static final int bullet4 = 2131296327;

    public static final int bullet4_content = 2131296328;

    public static final int bullet5 = 2131296329;

    public static final int bullet5_content = 2131296330;

    public static final int bullet6 = 2131296332;

    public static final int bullet6_content = 2131296333;

    public static final int bullet7 = 2131296334;

    public static final int bullet7_content = 2131296335;

    public static final int bullet8 = 2131296336;

    public static final int bullet8_content = 2131296337;

    /**
     * The digit in these button_ names does not follow the values: button_4 is the lowest at
     * 2131296272, then button_2 at 2131296275, then button_0 at 2131296296.
     */
    public static final int button_0 = 2131296296;

    public static final int button_2 = 2131296275;

    public static final int button_4 = 2131296272;

    /**
     * The _only variants do not pair the same way. button_cancel_only is one below button_cancel,
     * while button_ok_only (2131296352) is seven above button_ok (2131296345).
     */
    public static final int button_cancel = 2131296344;

    public static final int button_cancel_only = 2131296343;

    public static final int button_do_not_ask_again = 2131296346;

    public static final int button_ok = 2131296345;

    public static final int button_ok_only = 2131296352;

    public static final int button_reset_all_data = 2131296276;

    public static final int button_start = 2131296298;

    public static final int buttons = 2131296342;

    public static final int centerHelper = 2131296297;

    public static final int chart = 2131296378;

    public static final int chartviewR = 2131296363;

    public static final int checkBox = 2131296434;

    public static final int date = 2131296430;

    public static final int defaultView = 2131296364;

    public static final int dummy = 2131296340;

    public static final int elem_mapview_api_v2 = 2131296360;

    public static final int elem_usage_stats_chart = 2131296362;

    public static final int end_mob = 2131296387;

    public static final int end_voice = 2131296380;

    public static final int end_wifi = 2131296401;

    public static final int entry = 2131296293;

    public static final int footer = 2131296264;

    public static final int footer_bar = 2131296353;

    public static final int goBack = 2131296351;

    public static final int googleNotices = 2131296269;

    public static final int head = 2131296320;

    public static final int headLine = 2131296309;

    public static final int header = 2131296263;

    public static final int header_label_first_level = 2131296349;

    public static final int header_label_second_level = 2131296277;

    public static final int howto = 2131296270;

    public static final int howto_txt = 2131296439;

    /**
     * The seven lowest values, 2131296256 to 2131296262, go in numeric order to adjust_height,
     * adjust_width, none, hybrid, normal, satellite and terrain, although these fields are spread
     * through the alphabetical listing.
     */
    public static final int hybrid = 2131296259;

    /**
     * The six ic_ view ids hold 2131296280 to 2131296285, in the order network, date, download,
     * upload, ping, delete. They are unrelated to the ic_*_active and ic_*_inactive numbers in
     * DrawableResources, so passing one where the other is expected gives a different value.
     */
    public static final int ic_date = 2131296281;

    public static final int ic_delete = 2131296285;

    public static final int ic_download = 2131296282;

    public static final int ic_network = 2131296280;

    public static final int ic_ping = 2131296284;

    public static final int ic_upload = 2131296283;

    public static final int icon = 2131296348;

    public static final int imageView1 = 2131296308;

    public static final int info = 2131296358;

    public static final int infoButton = 2131296302;

    /**
     * The info_ digits are names only. info_0 to info_4 hold 2131296366, 2131296370, 2131296374,
     * 2131296382 and 2131296389, and info_7 and info_8 continue upward at 2131296396 and
     * 2131296402, with uneven gaps.
     */
    public static final int info_0 = 2131296366;

    public static final int info_1 = 2131296370;

    public static final int info_2 = 2131296374;

    public static final int info_3 = 2131296382;

    public static final int info_4 = 2131296389;

    public static final int info_7 = 2131296396;

    public static final int info_8 = 2131296402;

    public static final int layout_root = 2131296338;

    public static final int legal_notices_txt = 2131296359;

    public static final int map = 2131296361;

    public static final int mapViewLayout = 2131296294;

    /**
     * mobile, mobile_image and mobile_text hold 2131296311 to 2131296313. wifi, wifi_image and
     * wifi_text repeat the pattern at 2131296314 to 2131296316.
     */
    public static final int mobile = 2131296311;

    public static final int mobileChart = 2131296385;

    public static final int mobileView = 2131296317;

    public static final int mobile_image = 2131296312;

    public static final int mobile_text = 2131296313;

    public static final int needle = 2131296437;

    public static final int network = 2131296428;

    public static final int network_selector = 2131296310;

    public static final int networkdetail = 2131296429;

    public static final int normal = 2131296260;

    public static final int none = 2131296258;

    public static final int numberContainer_rlt = 2131296299;

    public static final int numbercontainerText = 2131296300;

    public static final int numbercontainerTextSub = 2131296301;

    public static final int pingavg = 2131296433;

    public static final int progressBarWaitForFeedback = 2131296341;

    public static final int resultBar = 2131296305;

    public static final int resultBar_values = 2131296306;

    public static final int resultBar_wait_for_server = 2131296307;

    public static final int resultImage_for_feedback = 2131296414;

    public static final int rlt_0 = 2131296265;

    public static final int satellite = 2131296261;

    public static final int speed = 2131296356;

    public static final int speed_download = 2131296431;

    public static final int speed_upload = 2131296432;

    public static final int speedo = 2131296436;

    public static final int speedoScale = 2131296304;

    public static final int speedo_bar_wait_for_txt = 2131296411;

    public static final int speedo_history_main = 2131296292;

    public static final int speedo_rlt = 2131296303;

    public static final int speedometerR = 2131296435;

    public static final int square = 2131296347;

    public static final int startService = 2131296271;

    public static final int stroke_left = 2131296355;

    public static final int stroke_right = 2131296357;

    /**
     * sum_0 (2131296381) and sum_1 (2131296388) are not adjacent. Each sits among the fields
     * numbered around it rather than beside the other.
     */
    public static final int sum_0 = 2131296381;

    public static final int sum_1 = 2131296388;

    public static final int summary = 2131296278;

    public static final int terrain = 2131296262;

    public static final int text1 = 2131296319;

    public static final int textview_speedo = 2131296438;

    public static final int toptenapps_mobile = 2131296392;

    public static final int toptenapps_wifi = 2131296405;

    /**
     * The txt_ fields pair off, with each pair one apart: 0 and 1 at 2131296266 and 2131296267, 2
     * and 3 at 2131296273 and 2131296274, 4 and 5 at 2131296375 and 2131296376, 6 and 7 at
     * 2131296383 and 2131296384, 8 and 9 at 2131296390 and 2131296391.
     */
    public static final int txt_0 = 2131296266;

    public static final int txt_1 = 2131296267;

    public static final int txt_2 = 2131296273;

    public static final int txt_3 = 2131296274;

    public static final int txt_4 = 2131296375;

    public static final int txt_5 = 2131296376;

    public static final int txt_6 = 2131296383;

    public static final int txt_7 = 2131296384;

    public static final int txt_8 = 2131296390;

    public static final int txt_9 = 2131296391;

    public static final int txt_disclaimer = 2131296365;

    public static final int txt_fb_download = 2131296422;

    public static final int txt_fb_ping = 2131296426;

    public static final int txt_fb_upload = 2131296424;

    /**
     * The txt_wifi_ fields pair the same way: 0 and 1 at 2131296397 and 2131296398, 2 and 3 at
     * 2131296403 and 2131296404.
     */
    public static final int txt_wifi_0 = 2131296397;

    public static final int txt_wifi_1 = 2131296398;

    public static final int txt_wifi_2 = 2131296403;

    public static final int txt_wifi_3 = 2131296404;

    public static final int usage = 2131296354;

    public static final int value = 2131296394;

    /**
     * The vf_history_ fields from 2131296286 to 2131296291 run network, date, download, upload,
     * ping, delete. vf_history_listheader stands apart at 2131296279, and vf_history_standard at
     * 2131296427.
     */
    public static final int vf_history_date = 2131296287;

    public static final int vf_history_delete = 2131296291;

    public static final int vf_history_download = 2131296288;

    public static final int vf_history_listheader = 2131296279;

    public static final int vf_history_network = 2131296286;

    public static final int vf_history_ping = 2131296290;

    public static final int vf_history_standard = 2131296427;

    public static final int vf_history_upload = 2131296289;

    /**
     * The plain speedtest results are 2131296406 for download, 2131296407 for upload and
     * 2131296409 for ping. Among the feedback fields, each _value_for_feedback is one above its
     * _for_feedback partner, from download at 2131296415 through ping at 2131296420.
     */
    public static final int vf_speedtest_downloadresult = 2131296406;

    public static final int vf_speedtest_downloadresult_for_feedback = 2131296415;

    public static final int vf_speedtest_downloadresult_value_for_feedback = 2131296416;

    public static final int vf_speedtest_header_for_feedback = 2131296413;

    public static final int vf_speedtest_pingresult = 2131296409;

    public static final int vf_speedtest_pingresult_for_feedback = 2131296419;

    public static final int vf_speedtest_pingresult_value_for_feedback = 2131296420;

    /**
     * The feedback result bar (2131296412) and header (2131296413) sit just below the feedback
     * result values that start at 2131296415.
     */
    public static final int vf_speedtest_resultbar_for_feedbackR = 2131296412;

    public static final int vf_speedtest_uploadresult = 2131296407;

    public static final int vf_speedtest_uploadresult_for_feedback = 2131296417;

    public static final int vf_speedtest_uploadresult_value_for_feedback = 2131296418;

    public static final int voiceChart = 2131296377;

    public static final int web_0 = 2131296268;

    public static final int wifi = 2131296314;

    public static final int wifiChart = 2131296399;

    public static final int wifiView = 2131296318;

    public static final int wifi_image = 2131296315;

    public static final int wifi_text = 2131296316;
}
