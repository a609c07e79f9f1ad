/*
 * Declares 188 named int constants for text entries, with consecutive values from 2131165184 to
 * 2131165371, sorted by name with no gaps. Like the layout constants, they are compile-time
 * constants that javac inlines into each caller, so a caller sees an edited value only after it is
 * recompiled. The whole range lies above the layout range, which ends at 2130903094, so the two
 * classes share no value.
 */
package com.ixvoza.view;

/**
 * Only static constants live here; the implicit public constructor can still create an instance,
 * but that instance would hold no state.
 */
public final class StringIds {
	/**
	 * Lowest value; each following field is one more than the field above, so any field equals
	 * 2131165184 plus its zero-based position. For example, the field named empty sits at position
	 * 34 and holds 2131165184 + 34 = 2131165218. Because all values are distinct compile-time
	 * constants, any set of them can serve as case labels in one switch without duplicate-label
	 * errors.
	 */
	public static final int auth_google_play_services_client_facebook_display_name = 2131165184;
	public static final int auth_google_play_services_client_google_display_name = 2131165185;
	public static final int common_android_wear_notification_needs_update_text = 2131165186;
	public static final int common_android_wear_update_text = 2131165187;
	public static final int common_android_wear_update_title = 2131165188;
	public static final int common_google_play_services_api_unavailable_text = 2131165189;
	public static final int common_google_play_services_enable_button = 2131165190;
	public static final int common_google_play_services_enable_text = 2131165191;
	public static final int common_google_play_services_enable_title = 2131165192;
	public static final int common_google_play_services_error_notification_requested_by_msg = 2131165193;
	public static final int common_google_play_services_install_button = 2131165194;
	public static final int common_google_play_services_install_text_phone = 2131165195;
	public static final int common_google_play_services_install_text_tablet = 2131165196;
	public static final int common_google_play_services_install_title = 2131165197;
	public static final int common_google_play_services_invalid_account_text = 2131165198;
	public static final int common_google_play_services_invalid_account_title = 2131165199;
	public static final int common_google_play_services_needs_enabling_title = 2131165200;
	public static final int common_google_play_services_network_error_text = 2131165201;
	public static final int common_google_play_services_network_error_title = 2131165202;
	public static final int common_google_play_services_notification_needs_update_title = 2131165203;
	public static final int common_google_play_services_notification_ticker = 2131165204;
	public static final int common_google_play_services_sign_in_failed_text = 2131165205;
	public static final int common_google_play_services_sign_in_failed_title = 2131165206;
	public static final int common_google_play_services_unknown_issue = 2131165207;
	public static final int common_google_play_services_unsupported_text = 2131165208;
	public static final int common_google_play_services_unsupported_title = 2131165209;
	public static final int common_google_play_services_update_button = 2131165210;
	public static final int common_google_play_services_update_text = 2131165211;
	public static final int common_google_play_services_update_title = 2131165212;
	public static final int common_google_play_services_updating_text = 2131165213;
	public static final int common_google_play_services_updating_title = 2131165214;
	public static final int common_open_on_phone = 2131165215;
	public static final int common_signin_button_text = 2131165216;
	public static final int common_signin_button_text_long = 2131165217;
	/**
	 * Lands between the two prefixed blocks purely because of name sorting; its value says nothing
	 * about the entry's content.
	 */
	public static final int empty = 2131165218;
	public static final int vodafone_about_google_play_services_legal_notices = 2131165219;
	public static final int vodafone_about_legal_notices = 2131165220;
	public static final int vodafone_anon = 2131165221;
	public static final int vodafone_anon_content = 2131165222;
	/**
	 * Numbered bullet fields follow their content field in numeric order, bullet1 at 2131165223
	 * through bullet5 at 2131165227. The order is by name, so a bullet10 would sort between
	 * bullet1 and bullet2 rather than after bullet9.
	 */
	public static final int vodafone_anon_content_bullet1 = 2131165223;
	public static final int vodafone_anon_content_bullet2 = 2131165224;
	public static final int vodafone_anon_content_bullet3 = 2131165225;
	public static final int vodafone_anon_content_bullet4 = 2131165226;
	public static final int vodafone_anon_content_bullet5 = 2131165227;
	public static final int vodafone_app_descrip = 2131165228;
	public static final int vodafone_app_name = 2131165229;
	public static final int vodafone_applications = 2131165230;
	public static final int vodafone_applications_content = 2131165231;
	public static final int vodafone_applications_content_bullet1 = 2131165232;
	public static final int vodafone_applications_content_bullet2 = 2131165233;
	public static final int vodafone_applications_content_bullet3 = 2131165234;
	public static final int vodafone_applications_content_bullet4 = 2131165235;
	public static final int vodafone_call_quality = 2131165236;
	public static final int vodafone_call_quality_content = 2131165237;
	public static final int vodafone_call_quality_content_bullet1 = 2131165238;
	public static final int vodafone_call_quality_content_bullet2 = 2131165239;
	public static final int vodafone_call_quality_content_bullet3 = 2131165240;
	public static final int vodafone_call_quality_content_bullet4 = 2131165241;
	public static final int vodafone_call_quality_content_bullet5 = 2131165242;
	public static final int vodafone_device = 2131165243;
	public static final int vodafone_device_content = 2131165244;
	/**
	 * This run holds eight bullets, 2131165245 through 2131165252, the same length as the
	 * internet_coverage run further down.
	 */
	public static final int vodafone_device_content_bullet1 = 2131165245;
	public static final int vodafone_device_content_bullet2 = 2131165246;
	public static final int vodafone_device_content_bullet3 = 2131165247;
	public static final int vodafone_device_content_bullet4 = 2131165248;
	public static final int vodafone_device_content_bullet5 = 2131165249;
	public static final int vodafone_device_content_bullet6 = 2131165250;
	public static final int vodafone_device_content_bullet7 = 2131165251;
	public static final int vodafone_device_content_bullet8 = 2131165252;
	public static final int vodafone_dialog_wait_for_benchmark = 2131165253;
	public static final int vodafone_dialog_wait_for_benchmark_loading = 2131165254;
	public static final int vodafone_footer_item_info = 2131165255;
	public static final int vodafone_footer_item_network = 2131165256;
	public static final int vodafone_footer_item_speedtest = 2131165257;
	/**
	 * The general entries form a run of twelve fields, 2131165258 through 2131165269; adding one
	 * here would shift every field from the history entries onward.
	 */
	public static final int vodafone_general_bullet = 2131165258;
	public static final int vodafone_general_cancel = 2131165259;
	public static final int vodafone_general_close = 2131165260;
	public static final int vodafone_general_confirm_save = 2131165261;
	public static final int vodafone_general_deny = 2131165262;
	public static final int vodafone_general_empty2 = 2131165263;
	public static final int vodafone_general_hint = 2131165264;
	public static final int vodafone_general_no = 2131165265;
	public static final int vodafone_general_off = 2131165266;
	public static final int vodafone_general_ok = 2131165267;
	public static final int vodafone_general_on = 2131165268;
	public static final int vodafone_general_yes = 2131165269;
	/**
	 * The seven history fields run from 2131165270 to 2131165276 in name order, so date comes
	 * first and upload last regardless of where they appear on screen.
	 */
	public static final int vodafone_history_date = 2131165270;
	public static final int vodafone_history_delete_confirm = 2131165271;
	public static final int vodafone_history_delete_menu = 2131165272;
	public static final int vodafone_history_download = 2131165273;
	public static final int vodafone_history_network = 2131165274;
	public static final int vodafone_history_ping = 2131165275;
	public static final int vodafone_history_upload = 2131165276;
	public static final int vodafone_howto_title = 2131165277;
	public static final int vodafone_howto_txt = 2131165278;
	public static final int vodafone_internet_coverage = 2131165279;
	public static final int vodafone_internet_coverage_content = 2131165280;
	public static final int vodafone_internet_coverage_content_bullet1 = 2131165281;
	public static final int vodafone_internet_coverage_content_bullet2 = 2131165282;
	public static final int vodafone_internet_coverage_content_bullet3 = 2131165283;
	public static final int vodafone_internet_coverage_content_bullet4 = 2131165284;
	public static final int vodafone_internet_coverage_content_bullet5 = 2131165285;
	public static final int vodafone_internet_coverage_content_bullet6 = 2131165286;
	public static final int vodafone_internet_coverage_content_bullet7 = 2131165287;
	public static final int vodafone_internet_coverage_content_bullet8 = 2131165288;
	public static final int vodafone_internet_quality = 2131165289;
	public static final int vodafone_internet_quality_content = 2131165290;
	public static final int vodafone_internet_quality_content_bullet1 = 2131165291;
	public static final int vodafone_internet_quality_content_bullet2 = 2131165292;
	public static final int vodafone_internet_quality_content_bullet3 = 2131165293;
	/**
	 * Names with an extra segment after the shared prefix sort by that segment, which places these
	 * six fields between internet_quality and location rather than beside the entries they
	 * resemble. For example, this bullet8 is 2131165294, while the internet_coverage bullet8 above
	 * is 2131165288.
	 */
	public static final int vodafone_ios_internet_coverage_content_bullet8 = 2131165294;
	public static final int vodafone_ios_main_dialog_start_service_summary = 2131165295;
	public static final int vodafone_ios_main_service_state_active = 2131165296;
	public static final int vodafone_ios_main_service_state_inactive = 2131165297;
	public static final int vodafone_ios_mobile_coverage_connectivity = 2131165298;
	public static final int vodafone_ios_mobile_coverage_content = 2131165299;
	public static final int vodafone_location = 2131165300;
	public static final int vodafone_location_content = 2131165301;
	public static final int vodafone_main_dialog_start_service_summary = 2131165302;
	public static final int vodafone_main_dialog_start_service_title = 2131165303;
	public static final int vodafone_main_dialog_stop_service_summary = 2131165304;
	public static final int vodafone_main_dialog_stop_service_title = 2131165305;
	public static final int vodafone_main_service = 2131165306;
	public static final int vodafone_main_service_deactivate = 2131165307;
	public static final int vodafone_main_service_state_active = 2131165308;
	public static final int vodafone_main_service_state_inactive = 2131165309;
	public static final int vodafone_main_title = 2131165310;
	public static final int vodafone_main_txt = 2131165311;
	public static final int vodafone_menu_how_to = 2131165312;
	public static final int vodafone_menu_monitor = 2131165313;
	public static final int vodafone_menu_speedo = 2131165314;
	public static final int vodafone_menu_uninstall = 2131165315;
	public static final int vodafone_mobile_coverage = 2131165316;
	public static final int vodafone_mobile_coverage_content = 2131165317;
	public static final int vodafone_mobile_coverage_content_bullet1 = 2131165318;
	public static final int vodafone_mobile_coverage_content_bullet2 = 2131165319;
	public static final int vodafone_mobile_coverage_content_bullet3 = 2131165320;
	public static final int vodafone_mobile_coverage_content_bullet4 = 2131165321;
	public static final int vodafone_mobile_coverage_content_bullet5 = 2131165322;
	/**
	 * The monitor entries form the longest single run, twenty-one fields from 2131165323 to
	 * 2131165343, with chart, summary and title variants grouped under each topic by name.
	 */
	public static final int vodafone_monitor_app_mobile_summary = 2131165323;
	public static final int vodafone_monitor_app_mobile_title = 2131165324;
	public static final int vodafone_monitor_app_wifi_summary = 2131165325;
	public static final int vodafone_monitor_app_wifi_title = 2131165326;
	public static final int vodafone_monitor_calls_chart = 2131165327;
	public static final int vodafone_monitor_calls_summary = 2131165328;
	public static final int vodafone_monitor_calls_title = 2131165329;
	public static final int vodafone_monitor_data_coverage_summary = 2131165330;
	public static final int vodafone_monitor_data_coverage_title = 2131165331;
	public static final int vodafone_monitor_data_mobile_chart = 2131165332;
	public static final int vodafone_monitor_data_mobile_summary = 2131165333;
	public static final int vodafone_monitor_data_mobile_title = 2131165334;
	public static final int vodafone_monitor_data_wifi_chart = 2131165335;
	public static final int vodafone_monitor_data_wifi_summary = 2131165336;
	public static final int vodafone_monitor_data_wifi_title = 2131165337;
	public static final int vodafone_monitor_mobile = 2131165338;
	public static final int vodafone_monitor_network_disclaimer = 2131165339;
	public static final int vodafone_monitor_network_summary = 2131165340;
	public static final int vodafone_monitor_network_title = 2131165341;
	public static final int vodafone_monitor_title = 2131165342;
	public static final int vodafone_monitor_wifi = 2131165343;
	public static final int vodafone_no_data_available = 2131165344;
	public static final int vodafone_no_location_available = 2131165345;
	public static final int vodafone_result_history = 2131165346;
	public static final int vodafone_result_history_single = 2131165347;
	public static final int vodafone_result_last_speedtest = 2131165348;
	public static final int vodafone_result_last_speedtest_competition = 2131165349;
	/**
	 * The three outcome fields follow in alphabetical order, 2131165350 to 2131165352; their
	 * relative order comes from name sorting alone.
	 */
	public static final int vodafone_result_last_speedtest_competition_better = 2131165350;
	public static final int vodafone_result_last_speedtest_competition_comparable = 2131165351;
	public static final int vodafone_result_last_speedtest_competition_worse = 2131165352;
	public static final int vodafone_result_start_speedtest = 2131165353;
	public static final int vodafone_settings_about_title = 2131165354;
	public static final int vodafone_settings_dialog_reset_summary = 2131165355;
	public static final int vodafone_settings_reset_summary = 2131165356;
	public static final int vodafone_settings_reset_title = 2131165357;
	public static final int vodafone_settings_reset_toast = 2131165358;
	public static final int vodafone_settings_title = 2131165359;
	/**
	 * Sorts ahead of the speedo entries because the underscore comes before the letter o in
	 * character order, so it takes 2131165360 and the speedo run starts at 2131165361.
	 */
	public static final int vodafone_speed_roaming_notice = 2131165360;
	public static final int vodafone_speedo_alert_no_dataconnection_text = 2131165361;
	public static final int vodafone_speedo_alert_no_dataconnection_title = 2131165362;
	public static final int vodafone_speedo_hint = 2131165363;
	public static final int vodafone_speedo_history_empty = 2131165364;
	public static final int vodafone_speedo_request_server_url = 2131165365;
	public static final int vodafone_speedo_result_disclaimer = 2131165366;
	public static final int vodafone_speedo_result_header = 2131165367;
	public static final int vodafone_speedo_start = 2131165368;
	public static final int vodafone_speedo_unit_mbps = 2131165369;
	public static final int vodafone_speedo_warning_hint = 2131165370;
	/**
	 * Highest value, 2131165184 + 187 = 2131165371, well within the int maximum of 2147483647; a
	 * new name sorting after it would take 2131165372.
	 */
	public static final int vodafone_splashscreen_loading = 2131165371;
}
