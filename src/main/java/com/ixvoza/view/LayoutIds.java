/*
 * Declares fifty-five named int constants, one per layout name, with consecutive values from
 * 2130903040 to 2130903094 and no gaps. There are no methods or state; other code reads the fields
 * directly. Every field is a compile-time constant, so javac copies each value into the classes
 * that use it rather than reading this class at run time, and a changed value reaches a caller
 * only once that caller is recompiled.
 */
package com.ixvoza.view;

/**
 * Holds nothing but static constants; since no constructor is written, Java still supplies a
 * public no-argument one, so instances can be created though they carry no state.
 */
public final class LayoutIds {
	/**
	 * Lowest value, and each later field is exactly one above the field before it, in name order,
	 * so activity_usage, the tenth field, is 2130903040 + 9 = 2130903049. Inserting a name in the
	 * middle of the sort order would shift the value of every field after it.
	 */
	public static final int activity_about = 2130903040;
	public static final int activity_howto = 2130903041;
	public static final int activity_info = 2130903042;
	public static final int activity_settings = 2130903043;
	public static final int activity_speedtest_history = 2130903044;
	public static final int activity_speedtest_history_mapview = 2130903045;
	public static final int activity_speedtest_result = 2130903046;
	public static final int activity_speedtest_v2 = 2130903047;
	public static final int activity_splashscreen = 2130903048;
	public static final int activity_usage = 2130903049;
	/**
	 * Each collapsed field is directly followed by its expanded partner, so the pair differs by
	 * one, here 2130903050 and 2130903051; that holds only while no other name sorts between them.
	 */
	public static final int anon_collapsed = 2130903050;
	public static final int anon_expanded = 2130903051;
	public static final int app_entry = 2130903052;
	public static final int applications_collapsed = 2130903053;
	public static final int applications_expanded = 2130903054;
	public static final int call_quality_collapsed = 2130903055;
	public static final int call_quality_expanded = 2130903056;
	public static final int device_collapsed = 2130903057;
	public static final int device_expanded = 2130903058;
	public static final int dialog_general = 2130903059;
	public static final int dialog_general_stretched = 2130903060;
	public static final int dialog_speed_wait_for_feedback = 2130903061;
	public static final int dialog_speed_warning = 2130903062;
	public static final int elem_action_bar_first_level = 2130903063;
	public static final int elem_action_bar_second_level = 2130903064;
	public static final int elem_dialog_buttons = 2130903065;
	public static final int elem_dialog_content = 2130903066;
	public static final int elem_dialog_title = 2130903067;
	public static final int elem_footer_tab_bar = 2130903068;
	public static final int elem_google_play_services_notices = 2130903069;
	public static final int elem_howto = 2130903070;
	public static final int elem_mapview_api_v2 = 2130903071;
	public static final int elem_monitor_chart = 2130903072;
	public static final int elem_monitor_mobile = 2130903073;
	public static final int elem_monitor_topten_entry = 2130903074;
	public static final int elem_monitor_wifi = 2130903075;
	public static final int elem_speedo_results_v2 = 2130903076;
	public static final int elem_speedo_wait_for_server_v2 = 2130903077;
	public static final int elem_speedtest_feedback = 2130903078;
	public static final int elem_speedtest_feedback_expanded = 2130903079;
	public static final int elem_speedtest_history_entry = 2130903080;
	public static final int elem_speedtest_history_entry_map = 2130903081;
	public static final int elem_speedtest_speedo_v2 = 2130903082;
	public static final int elem_table_placeholder = 2130903083;
	public static final int howto_summary = 2130903084;
	public static final int internet_coverage_collapsed = 2130903085;
	public static final int internet_coverage_expanded = 2130903086;
	/**
	 * This third variant sorts right after its expanded name and so takes the next value,
	 * 2130903087; the same three-field pattern repeats for internet_quality below.
	 */
	public static final int internet_coverage_expanded_light = 2130903087;
	public static final int internet_quality_collapsed = 2130903088;
	public static final int internet_quality_expanded = 2130903089;
	public static final int internet_quality_expanded_light = 2130903090;
	public static final int location_collapsed = 2130903091;
	public static final int location_expanded = 2130903092;
	public static final int mobile_coverage_collapsed = 2130903093;
	/**
	 * Highest value, 2130903040 + 54; it stays below the lowest value in StringIds, 2131165184, so
	 * no int here equals one there.
	 */
	public static final int mobile_coverage_expanded = 2130903094;
}
