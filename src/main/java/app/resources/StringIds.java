/*
 * Assigns each string name a fixed int id for code that looks up string resources. Ids from
 * 2131755032 to 2131755058 are each used once, in field order. The fields with no value in their
 * declaration are filled in by the static block at class initialization, so they are not
 * compile-time constants.
 */
package app.resources;

/** 
 * Holds a constant for each string resource id.
 */
public final class StringIds {
	public static final int abc_action_bar_home_description = 2131755032;
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131755034;
	public static final int abc_action_mode_done = 2131755035;
	public static final int abc_activity_chooser_view_see_all = 2131755036;
	public static final int abc_activitychooserview_choose_application = 2131755037;
	public static final int abc_capital_off = 2131755038;
	public static final int abc_capital_on = 2131755039;
	/**
	 * These ten shortcut label fields, 2131755040 through 2131755049, take their values only from
	 * the static block, so none of them can label a switch case.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131755050;
	public static final int abc_searchview_description_clear = 2131755051;
	public static final int abc_searchview_description_query = 2131755052;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131755054;
	public static final int abc_searchview_description_voice = 2131755055;
	public static final int abc_shareactionprovider_share_with = 2131755056;
	public static final int abc_shareactionprovider_share_with_application = 2131755057;
	public static final int abc_toolbar_collapse_description = 2131755058;
	/**
	 * search_menu_title at 2131755812 and the overflow string at 2131755857 sit well past the abc_
	 * run and are constant expressions.
	 */
	public static final int search_menu_title = 2131755812;
	public static final int status_bar_notification_info_overflow = 2131755857;

	static {
		// Runs once, when the class is initialized. The twelve assignments here match the twelve
		// blank finals above, and Java requires each of them to be assigned exactly once.
		abc_action_bar_up_description = 2131755033;
		abc_menu_alt_shortcut_label = 2131755040;
		abc_menu_ctrl_shortcut_label = 2131755041;
		abc_menu_delete_shortcut_label = 2131755042;
		abc_menu_enter_shortcut_label = 2131755043;
		abc_menu_function_shortcut_label = 2131755044;
		abc_menu_meta_shortcut_label = 2131755045;
		abc_menu_shift_shortcut_label = 2131755046;
		abc_menu_space_shortcut_label = 2131755047;
		abc_menu_sym_shortcut_label = 2131755048;
		abc_prepend_shortcut_label = 2131755049;
		abc_searchview_description_search = 2131755053;
	}
}
