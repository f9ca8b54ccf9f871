/*
 * Supplies integer identifiers for string resource names as compile-time constants, in a final
 * class with a private constructor, no methods and no state. In the first block, values rise with
 * the names in character order. The second block adds app, dialog, timeout and pull-to-refresh
 * names. The pull-to-refresh fields are declared out of numeric order: hint_normal2 (2131821540)
 * comes before hint_normal (2131821539), and refreshing_label (2131821546) comes after
 * release_label (2131821547). This has no effect on lookups, because they use only the value.
 */
package com.caldelio.frame;

public final class R$string {
    //    以下为重写
    public static final int abc_action_bar_home_description = 2131820628;
    public static final int abc_action_bar_up_description = 2131820629;
    public static final int abc_action_menu_overflow_description = 2131820630;
    public static final int abc_action_mode_done = 2131820631;
    public static final int abc_activity_chooser_view_see_all = 2131820632;
    public static final int abc_activitychooserview_choose_application = 2131820633;
    public static final int abc_capital_off = 2131820634;
    public static final int abc_capital_on = 2131820635;
    public static final int abc_font_family_body_1_material = 2131820636;
    public static final int abc_font_family_body_2_material = 2131820637;
    public static final int abc_font_family_button_material = 2131820638;
    public static final int abc_font_family_caption_material = 2131820639;
    public static final int abc_font_family_display_1_material = 2131820640;
    public static final int abc_font_family_display_2_material = 2131820641;
    public static final int abc_font_family_display_3_material = 2131820642;
    public static final int abc_font_family_display_4_material = 2131820643;
    public static final int abc_font_family_headline_material = 2131820644;
    public static final int abc_font_family_menu_material = 2131820645;
    public static final int abc_font_family_subhead_material = 2131820646;
    public static final int abc_font_family_title_material = 2131820647;
    public static final int abc_search_hint = 2131820658;
    public static final int abc_searchview_description_clear = 2131820659;
    public static final int abc_searchview_description_query = 2131820660;
    public static final int abc_searchview_description_search = 2131820661;
    public static final int abc_searchview_description_submit = 2131820662;
    public static final int abc_searchview_description_voice = 2131820663;
    public static final int abc_shareactionprovider_share_with = 2131820664;
    public static final int abc_shareactionprovider_share_with_application = 2131820665;
    public static final int abc_toolbar_collapse_description = 2131820666;
    public static final int search_menu_title = 2131822106;
    public static final int status_bar_notification_info_overflow = 2131822346;
    //    以下为自定义
    public static final int alias_hint = 2131820728;
    public static final int app_name = 2131820747;
    public static final int tag_hint = 2131822370;
    public static final int style_hint = 2131822350;
    public static final int app_alert_button_cancel_text = 2131820731;
    public static final int app_button_back_text = 2131820733;
    /**
     * app_dialog_alert_title (2131820740) and app_dialog_alert_titles (2131820741) differ by one
     * letter and one unit. Picking the wrong one still compiles but refers to a different string
     * identifier.
     */
    public static final int app_dialog_alert_title = 2131820740;
    public static final int app_dialog_alert_titles = 2131820741;
    public static final int ex_timeout_conn = 2131820998;
    public static final int ex_timeout_so = 2131820999;
    /**
     * This field is separate from app_alert_button_cancel_text, whose value is 2131820731, three
     * below this one. The two similar names are not interchangeable.
     */
    public static final int app_button_cancel_text = 2131820734;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_hint_ready = 2131821541;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_last_time = 2131821542;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_hint_normal2 = 2131821540;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_hint_normal = 2131821539;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_hint_loading = 2131821538;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_network_error = 2131821543;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_no_more_data = 2131821544;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_footer_hint_ready = 2131821534;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131821535;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_from_bottom_refreshing_label1 = 2131821536;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_from_bottom_refreshing_label2 = 2131821537;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_pull_label = 2131821545;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_release_label = 2131821547;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_refreshing_label = 2131821546;


    /**
     * Private and unused. Because the fields are constant variables, callers hold their own copies
     * of the numbers, so a change here reaches a caller only after that caller is recompiled.
     */
    private R$string() {
    }
}
