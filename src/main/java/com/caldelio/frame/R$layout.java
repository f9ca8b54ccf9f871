/*
 * Maps layout names to integer identifiers through public static final constants, which the
 * compiler copies into every class that reads them. The final class has a private constructor and
 * holds no state. The first block is ordered by name with rising values and covers action bar,
 * menu, search, dialog and notification layouts. The second block adds dialog, edit-text, pager
 * and pull-to-refresh header layouts, listed out of numeric order.
 */
package com.caldelio.frame;

public final class R$layout {
    //以下为重写
    public static final int abc_action_bar_title_item = 2131492886;
    public static final int abc_action_bar_up_container = 2131492887;
    public static final int abc_action_menu_item_layout = 2131492888;
    public static final int abc_action_menu_layout = 2131492889;
    public static final int abc_action_mode_bar = 2131492890;
    public static final int abc_action_mode_close_item_material = 2131492891;
    public static final int abc_activity_chooser_view = 2131492892;
    public static final int abc_activity_chooser_view_list_item = 2131492893;
    public static final int abc_alert_dialog_button_bar_material = 2131492894;
    public static final int abc_alert_dialog_material = 2131492895;
    public static final int abc_alert_dialog_title_material = 2131492896;
    public static final int abc_dialog_title_material = 2131492898;
    public static final int abc_expanded_menu_layout = 2131492899;
    public static final int abc_list_menu_item_checkbox = 2131492900;
    public static final int abc_list_menu_item_icon = 2131492901;
    public static final int abc_list_menu_item_layout = 2131492902;
    public static final int abc_list_menu_item_radio = 2131492903;
    public static final int abc_popup_menu_header_item_layout = 2131492904;
    public static final int abc_popup_menu_item_layout = 2131492905;
    public static final int abc_screen_content_include = 2131492906;
    public static final int abc_screen_simple = 2131492907;
    public static final int abc_screen_simple_overlay_action_mode = 2131492908;
    public static final int abc_screen_toolbar = 2131492909;
    public static final int abc_search_dropdown_item_icons_2line = 2131492910;
    public static final int abc_search_view = 2131492911;
    public static final int abc_select_dialog_material = 2131492912;
    /**
     * The values jump from 2131492912 for abc_select_dialog_material to 2131493359 here. The
     * identifiers in the second block, such as include_viewpager at 2131493232, fall inside that
     * gap.
     */
    public static final int notification_action = 2131493359;
    public static final int notification_action_tombstone = 2131493360;
    public static final int notification_media_action = 2131493361;
    public static final int notification_media_cancel_action = 2131493362;
    public static final int notification_template_big_media = 2131493363;
    public static final int notification_template_big_media_custom = 2131493364;
    public static final int notification_template_big_media_narrow = 2131493365;
    public static final int notification_template_big_media_narrow_custom = 2131493366;
    public static final int notification_template_custom_big = 2131493367;
    public static final int notification_template_icon_group = 2131493368;
    public static final int notification_template_lines_media = 2131493369;
    public static final int notification_template_media = 2131493370;
    public static final int notification_template_media_custom = 2131493371;
    public static final int notification_template_part_chronometer = 2131493372;
    public static final int notification_template_part_time = 2131493373;
    public static final int select_dialog_item_material = 2131493538;
    public static final int select_dialog_multichoice_material = 2131493539;
    public static final int select_dialog_singlechoice_material = 2131493540;
    public static final int support_simple_spinner_dropdown_item = 2131493554;
    //    以下自定义
    public static final int include_viewpager = 2131493232;
    public static final int layout_dialog = 2131493325;
    public static final int layout_material_dialog = 2131493327;
    /**
     * custom_alert_dialog, custom_alert_dialog_sp and custom_edit_textview are 2131493108,
     * 2131493109 and 2131493110. These are consecutive and in name order, although they are
     * declared after fields with higher values.
     */
    public static final int custom_alert_dialog = 2131493108;
    public static final int custom_alert_dialog_sp = 2131493109;
    public static final int custom_edit_textview = 2131493110;

    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_horizontal = 2131493403;
    /**
     * 刷新
     */
    public static final int pull_to_refresh_header_vertical = 2131493404;

    /**
     * Private, and never called, so R$layout works only through its static fields.
     */
    private R$layout() {
    }
}
