/*
 * Holds numeric identifiers for view names as public compile-time int constants, so Java code can
 * refer to a view by name instead of writing out its number. There are no methods and no state;
 * the class serves only as a lookup table by field name. In the first block, values rise together
 * with the names in character-code order, with uppercase letters before the underscore and the
 * underscore before lowercase letters. The second block, after the marker, lists further names in
 * no particular order, but their numbers still fit into that same name-ordered sequence.
 */
package com.caldelio.frame;

/**
 * Final, with only a private constructor and no factory, so it is purely a namespace: callers read
 * its static fields and never create an instance.
 */
public final class R$id {
    /**
     * Each field is a constant variable, so the compiler copies its number into every class that
     * reads it. If a value is changed here, already compiled callers keep the old number until
     * they are rebuilt. When a value is passed to an Android lookup such as findViewById, it finds
     * a view only if the app's compiled resources give that name the same number.
     */
    public static final int action0 = 2131296282;
    public static final int action_bar = 2131296283;
    public static final int action_bar_activity_content = 2131296284;
    public static final int action_bar_container = 2131296285;
    public static final int action_bar_root = 2131296286;
    public static final int action_bar_spinner = 2131296287;
    public static final int action_bar_subtitle = 2131296288;
    public static final int action_bar_title = 2131296289;
    /**
     * Neighbouring names need not have neighbouring numbers: action_bar_title is 2131296289 but
     * action_container is 2131296292. A value therefore cannot be worked out by counting fields
     * from another one.
     */
    public static final int action_container = 2131296292;
    public static final int action_context_bar = 2131296293;
    public static final int action_divider = 2131296295;
    public static final int action_image = 2131296299;
    public static final int action_menu_divider = 2131296300;
    public static final int action_menu_presenter = 2131296301;
    public static final int action_mode_bar = 2131296302;
    public static final int action_mode_bar_stub = 2131296303;
    public static final int action_mode_close_button = 2131296304;
    public static final int action_text = 2131296313;
    public static final int actions = 2131296315;
    public static final int activity_chooser_view_content = 2131296322;
    public static final int add = 2131296337;
    public static final int alertTitle = 2131296342;
    public static final int async = 2131296353;
    public static final int blocking = 2131296417;
    public static final int bottom = 2131296423;
    public static final int buttonPanel = 2131296545;
    public static final int cancel_action = 2131296598;
    public static final int cbLoopViewPager = 2131296629;
    public static final int checkbox = 2131296685;
    public static final int chronometer = 2131296690;
    public static final int contentPanel = 2131296726;
    public static final int custom = 2131296758;
    public static final int customPanel = 2131296759;
    public static final int decor_content_parent = 2131296768;
    public static final int default_activity_button = 2131296770;
    public static final int dialog_cancel = 2131296781;
    public static final int dialog_content = 2131296782;
    public static final int dialog_ok = 2131296784;
    public static final int edit_query = 2131296828;
    public static final int end_padder = 2131296833;
    public static final int expand_activities_button = 2131296863;
    public static final int expanded_menu = 2131296864;
    public static final int forever = 2131296916;
    public static final int gridview = 2131296959;
    public static final int home = 2131297019;
    public static final int icon = 2131297038;
    public static final int icon_group = 2131297039;
    public static final int image = 2131297048;
    public static final int info = 2131297084;
    public static final int italic = 2131297092;
    public static final int item_touch_helper_previous_elevation = 2131297096;
    public static final int line1 = 2131297332;
    public static final int line3 = 2131297334;
    public static final int listMode = 2131297353;
    public static final int list_item = 2131297357;
    public static final int loPageTurningPoint = 2131297499;
    public static final int mc = 2131297611;
    public static final int media_actions = 2131297615;
    public static final int multiply = 2131297645;
    public static final int none = 2131297688;
    public static final int normal = 2131297689;
    public static final int notification_background = 2131297690;
    public static final int notification_main_column = 2131297694;
    public static final int notification_main_column_container = 2131297695;
    public static final int parentPanel = 2131297723;
    public static final int progress_circular = 2131297866;
    public static final int progress_horizontal = 2131297867;
    public static final int pull_to_refresh_sub_text = 2131297898;
    public static final int pull_txt = 2131297900;
    public static final int radio = 2131297934;
    public static final int right_icon = 2131298266;
    public static final int right_side = 2131298267;
    public static final int screen = 2131298449;
    public static final int scrollIndicatorDown = 2131298451;
    public static final int scrollIndicatorUp = 2131298452;
    /**
     * scrollView (2131298453) and scrollview (2131298456) differ only in letter case. Java treats
     * them as two separate constants with different values, so a typo in case still compiles but
     * selects the other identifier.
     */
    public static final int scrollView = 2131298453;
    public static final int scrollview = 2131298456;
    public static final int search_badge = 2131298459;
    public static final int search_bar = 2131298460;
    public static final int search_button = 2131298463;
    public static final int search_close_btn = 2131298464;
    public static final int search_edit_frame = 2131298465;
    public static final int search_go_btn = 2131298466;
    public static final int search_mag_icon = 2131298467;
    public static final int search_plate = 2131298469;
    public static final int search_src_text = 2131298470;
    public static final int search_voice_btn = 2131298471;
    public static final int select_dialog_listview = 2131298477;
    public static final int shortcut = 2131298516;
    public static final int spacer = 2131298539;
    public static final int split_action_bar = 2131298541;
    public static final int src_atop = 2131298545;
    public static final int src_in = 2131298546;
    public static final int src_over = 2131298547;
    public static final int status_bar_latest_event_content = 2131298576;
    public static final int submenuarrow = 2131298586;
    public static final int submit_area = 2131298587;
    public static final int tabMode = 2131298622;
    public static final int text = 2131298768;
    public static final int text2 = 2131298772;
    public static final int textSpacerNoButtons = 2131298775;
    public static final int textSpacerNoTitle = 2131298776;
    public static final int time = 2131298850;
    public static final int titleDividerNoCustom = 2131298853;
    public static final int title_template = 2131298858;
    public static final int top = 2131298875;
    public static final int topPanel = 2131298876;
    public static final int triangle = 2131298895;
    public static final int underline = 2131299318;
    public static final int uniform = 2131299320;
    public static final int up = 2131299322;
    public static final int webview = 2131299387;
    public static final int wrap_content = 2131299420;
    // 自定义
    public static final int contentView = 2131296727;
    /**
     * title is 2131298852, one below titleDividerNoCustom at 2131298853. contentView is
     * 2131296727, one above contentPanel at 2131296726. Both show that this block's numbers slot
     * into the name-ordered sequence of the first block, even though the block itself is listed
     * unsorted.
     */
    public static final int title = 2131298852;
    public static final int ed_clear_btn = 2131296817;
    public static final int material_background = 2131297609;
    public static final int tv_dialog_message = 2131299004;
    public static final int message_content_view = 2131297623;
    /**
     * message, message_content_root and message_content_view are 2131297620, 2131297622 and
     * 2131297623, which rise in name order. Each also lies between the values of mc and multiply
     * in the first block, so any new value must avoid numbers that are already taken. Two names
     * sharing one number would be indistinguishable in any lookup.
     */
    public static final int message = 2131297620;
    public static final int dialog_title = 2131296785;
    public static final int et_content = 2131296842;
    public static final int buttonLayout = 2131296544;
    public static final int btn_n = 2131296493;
    public static final int btn_p = 2131296500;
    public static final int sticky_header = 2131298577;
    public static final int fl_inner = 2131296908;
    public static final int pull_to_refresh_image = 2131297895;
    public static final int pull_to_refresh_text = 2131297899;
    public static final int message_content_root = 2131297622;
    public static final int pull_to_refresh_progress = 2131297897;

    /**
     * Private, and nothing in the class calls it, so no instance of R$id ever exists.
     */
    private R$id() {
    }
}
