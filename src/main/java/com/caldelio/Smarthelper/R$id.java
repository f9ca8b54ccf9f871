/*
 * Declares a flat table of named int constants that other code reads by name. The class holds no
 * state and has no methods, so nothing here runs or changes at run time. All 468 values share the
 * upper 16 bits 0x7f09. Their lower 16 bits count up by one, from 0x0000 at ALT to 0x01d3 at
 * container, in the ASCII order of the names: uppercase letters, then digits, then underscore,
 * then lowercase letters. Each field is static final with a constant initializer, so Java treats
 * it as a compile-time constant. Java copies the number into every class that uses it, so a
 * changed value takes effect only in referring classes that are recompiled. Each name can also
 * serve directly as a case label in a switch.
 */
package com.caldelio.Smarthelper;

/**
 * Final, so it cannot be subclassed. With no constructor declared, Java supplies a public
 * no-argument one, but an instance would carry no fields of its own, so callers read the constants
 * through the class name, as in R$id.container.
 */
public final class R$id {
    /**
     * First entry, with low half 0x0000; in decimal it is 2131296256, which is 127 * 16777216 + 9
     * * 65536. Every later value in the table is this number plus the field's position counted
     * from zero, so SHIFT at position 10 is 2131296266.
     */
    public final static int ALT = 0x7f090000;
    public final static int C = 0x7f090001;
    public final static int CE = 0x7f090002;
    public final static int CTRL = 0x7f090003;
    public final static int EC = 0x7f090004;
    public final static int FUNCTION = 0x7f090005;
    public final static int META = 0x7f090006;
    public final static int NO_DEBUG = 0x7f090007;
    public final static int SC = 0x7f090008;
    public final static int SCE = 0x7f090009;
    public final static int SHIFT = 0x7f09000a;
    public final static int SHOW_ALL = 0x7f09000b;
    public final static int SHOW_PATH = 0x7f09000c;
    public final static int SHOW_PROGRESS = 0x7f09000d;
    /**
     * SYM closes the uppercase block at 0x000e, position 14, so 15 uppercase names come before any
     * lowercase one. Uppercase letters (0x41 to 0x5A) sort below both '_' (0x5F) and lowercase
     * letters.
     */
    public final static int SYM = 0x7f09000e;
    /**
     * Starts the lowercase names at 0x000f, which is 15. From here on, names that share a prefix
     * are ordered by the first differing character, with '_' ranking below every lowercase letter.
     */
    public final static int a_book_order_list = 0x7f09000f;
    public final static int a_invite_friends = 0x7f090010;
    public final static int a_order_bill = 0x7f090011;
    public final static int a_order_inf = 0x7f090012;
    public final static int a_pay_order = 0x7f090013;
    public final static int ac_check_iv = 0x7f090014;
    public final static int ac_check_tv = 0x7f090015;
    public final static int ac_iv_search_loading = 0x7f090016;
    public final static int ac_ll_filter_view = 0x7f090017;
    public final static int accelerate = 0x7f090018;
    public final static int account = 0x7f090019;
    /**
     * action0 (0x001a, 26) precedes action_bar (0x001b) because the digit '0' (0x30) sorts below
     * '_' (0x5F). For the same reason, names ending in a digit come ahead of longer underscore
     * names with the same stem throughout the table.
     */
    public final static int action0 = 0x7f09001a;
    public final static int action_bar = 0x7f09001b;
    public final static int action_bar_activity_content = 0x7f09001c;
    public final static int action_bar_container = 0x7f09001d;
    public final static int action_bar_root = 0x7f09001e;
    public final static int action_bar_spinner = 0x7f09001f;
    public final static int action_bar_subtitle = 0x7f090020;
    public final static int action_bar_title = 0x7f090021;
    public final static int action_btn = 0x7f090022;
    public final static int action_code = 0x7f090023;
    public final static int action_container = 0x7f090024;
    public final static int action_context_bar = 0x7f090025;
    public final static int action_delete = 0x7f090026;
    public final static int action_divider = 0x7f090027;
    public final static int action_feedback = 0x7f090028;
    public final static int action_finish = 0x7f090029;
    public final static int action_green = 0x7f09002a;
    public final static int action_image = 0x7f09002b;
    public final static int action_menu_divider = 0x7f09002c;
    public final static int action_menu_presenter = 0x7f09002d;
    public final static int action_mode_bar = 0x7f09002e;
    public final static int action_mode_bar_stub = 0x7f09002f;
    public final static int action_mode_close_button = 0x7f090030;
    public final static int action_operation_guide = 0x7f090031;
    public final static int action_see = 0x7f090032;
    public final static int action_select = 0x7f090033;
    public final static int action_set_recording_players = 0x7f090034;
    public final static int action_settings = 0x7f090035;
    public final static int action_share = 0x7f090036;
    public final static int action_share_scorecard = 0x7f090037;
    public final static int action_switch_to_classic = 0x7f090038;
    public final static int action_text = 0x7f090039;
    public final static int action_tv = 0x7f09003a;
    public final static int actions = 0x7f09003b;
    /**
     * The activity_ names run from 0x003c (60) to activity_voo_news at 0x004a (74), fifteen
     * adjacent values in the alphabetical order of their suffixes.
     */
    public final static int activity_add_player = 0x7f09003c;
    public final static int activity_add_suc = 0x7f09003d;
    public final static int activity_book = 0x7f09003e;
    public final static int activity_book_detail = 0x7f09003f;
    public final static int activity_career_card = 0x7f090040;
    public final static int activity_career_mstat_main = 0x7f090041;
    public final static int activity_chooser_view_content = 0x7f090042;
    public final static int activity_match_info = 0x7f090043;
    public final static int activity_msg_center = 0x7f090044;
    public final static int activity_rank_detail = 0x7f090045;
    public final static int activity_record_card = 0x7f090046;
    public final static int activity_scoring_type = 0x7f090047;
    public final static int activity_strategy = 0x7f090048;
    public final static int activity_team = 0x7f090049;
    public final static int activity_voo_news = 0x7f09004a;
    /**
     * ad__sub_default, with a doubled underscore, and ad_sub_default at 0x004f are two distinct
     * constants four apart. A reference that drops or adds one underscore still compiles but
     * selects the other value. The doubled form sorts first because '_' is below 'd' in
     * ad_default.
     */
    public final static int ad__sub_default = 0x7f09004b;
    public final static int ad_default = 0x7f09004c;
    public final static int ad_image = 0x7f09004d;
    public final static int ad_layout = 0x7f09004e;
    public final static int ad_sub_default = 0x7f09004f;
    public final static int ad_timer = 0x7f090050;
    public final static int add = 0x7f090051;
    public final static int add_count = 0x7f090052;
    public final static int advert_image = 0x7f090053;
    public final static int advert_timer = 0x7f090054;
    public final static int album_gridview = 0x7f090055;
    public final static int alertTitle = 0x7f090056;
    public final static int alert_content = 0x7f090057;
    public final static int aligned = 0x7f090058;
    public final static int all = 0x7f090059;
    public final static int always = 0x7f09005a;
    public final static int animateToEnd = 0x7f09005b;
    public final static int animateToStart = 0x7f09005c;
    public final static int appay_btn = 0x7f09005d;
    public final static int appbar = 0x7f09005e;
    /**
     * aroow_image must be referenced with exactly this spelling. A name differing by one letter
     * fails to compile rather than silently picking another value.
     */
    public final static int aroow_image = 0x7f09005f;
    public final static int asConfigured = 0x7f090060;
    public final static int async = 0x7f090061;
    public final static int auto = 0x7f090062;
    public final static int autoComplete = 0x7f090063;
    public final static int autoCompleteToEnd = 0x7f090064;
    public final static int autoCompleteToStart = 0x7f090065;
    public final static int auto_focus = 0x7f090066;
    /**
     * avg_dirving_distance (0x0067) and avg_driving_distance_clickView (0x006c) use two different
     * spellings of the stem and are separate constants. avg_dirving_distance sorts before
     * avg_dis_chart because 'r' is below 's' at the first differing character.
     */
    public final static int avg_dirving_distance = 0x7f090067;
    public final static int avg_dirving_distance_arrow = 0x7f090068;
    public final static int avg_dirving_distance_arrow_tag = 0x7f090069;
    public final static int avg_dirving_distance_header = 0x7f09006a;
    public final static int avg_dis_chart = 0x7f09006b;
    public final static int avg_driving_distance_clickView = 0x7f09006c;
    public final static int avg_fairway_hit_arrow = 0x7f09006d;
    public final static int avg_fairway_hit_match_arrow = 0x7f09006e;
    public final static int avg_fairway_hit_match_header = 0x7f09006f;
    public final static int avg_full_match = 0x7f090070;
    public final static int avg_full_match_arrow = 0x7f090071;
    public final static int avg_full_match_clickView = 0x7f090072;
    public final static int avg_full_match_header = 0x7f090073;
    public final static int avg_gir_clickView = 0x7f090074;
    public final static int avg_gir_match = 0x7f090075;
    public final static int avg_gir_match_arrow = 0x7f090076;
    public final static int avg_gir_match_header = 0x7f090077;
    public final static int avg_par_clickView = 0x7f090078;
    public final static int avg_protect_par = 0x7f090079;
    public final static int avg_protect_par_arrow = 0x7f09007a;
    public final static int avg_protect_par_arrow_tag = 0x7f09007b;
    /**
     * back is 0x007c, which is 124. back_btn, back_send and back_tiny follow at 125, 126 and 127,
     * since the bare name is a prefix of the longer ones.
     */
    public final static int back = 0x7f09007c;
    public final static int back_btn = 0x7f09007d;
    public final static int back_send = 0x7f09007e;
    public final static int back_tiny = 0x7f09007f;
    public final static int banner = 0x7f090080;
    public final static int bannerLayout = 0x7f090081;
    public final static int barrier = 0x7f090082;
    public final static int baseline = 0x7f090083;
    public final static int batteryView = 0x7f090084;
    public final static int battery_level = 0x7f090085;
    public final static int battery_time_layout = 0x7f090086;
    public final static int bbs_frame = 0x7f090087;
    public final static int bbs_like = 0x7f090088;
    public final static int bbs_like_btn = 0x7f090089;
    public final static int bbs_more = 0x7f09008a;
    public final static int bbs_more_btn = 0x7f09008b;
    public final static int bbs_release_image_grid = 0x7f09008c;
    public final static int bbs_release_speech_big_image = 0x7f09008d;
    public final static int bbs_release_speech_big_img_cancle = 0x7f09008e;
    public final static int bbs_release_speech_big_img_remove = 0x7f09008f;
    public final static int bbs_release_speech_edit = 0x7f090090;
    public final static int bbs_reply = 0x7f090091;
    public final static int bbs_send = 0x7f090092;
    public final static int bbs_text = 0x7f090093;
    public final static int bbs_time = 0x7f090094;
    public final static int bbs_user_name = 0x7f090095;
    public final static int bbs_user_photo = 0x7f090096;
    /**
     * The six bdoc_image fields are adjacent, from 0x0097 through 0x009c. For example, bdoc_image6
     * minus bdoc_image1 is 5, and each step in the trailing digit adds exactly one.
     */
    public final static int bdoc_image1 = 0x7f090097;
    public final static int bdoc_image2 = 0x7f090098;
    public final static int bdoc_image3 = 0x7f090099;
    public final static int bdoc_image4 = 0x7f09009a;
    public final static int bdoc_image5 = 0x7f09009b;
    public final static int bdoc_image6 = 0x7f09009c;
    public final static int bdoc_more_view = 0x7f09009d;
    public final static int beginOnFirstDraw = 0x7f09009e;
    public final static int beginning = 0x7f09009f;
    public final static int blank_layout = 0x7f0900a0;
    public final static int blocking = 0x7f0900a1;
    public final static int blogContent = 0x7f0900a2;
    public final static int blogCover = 0x7f0900a3;
    public final static int blog_moments_list = 0x7f0900a4;
    public final static int bold = 0x7f0900a5;
    public final static int both = 0x7f0900a6;
    public final static int bottom = 0x7f0900a7;
    public final static int bottom_progress = 0x7f0900a8;
    public final static int bottom_seek_progress = 0x7f0900a9;
    public final static int bounce = 0x7f0900aa;
    public final static int branch_checked = 0x7f0900ab;
    public final static int branch_checked_text = 0x7f0900ac;
    public final static int branch_item_check = 0x7f0900ad;
    public final static int branch_item_name = 0x7f0900ae;
    public final static int branch_load_null = 0x7f0900af;
    public final static int branch_name = 0x7f0900b0;
    public final static int branch_reload_icon = 0x7f0900b1;
    /**
     * branchhole sorts after every branch_ name, at 0x00b2, because 'h' (0x68) ranks above '_'
     * (0x5F).
     */
    public final static int branchhole = 0x7f0900b2;
    public final static int brightness_progressbar = 0x7f0900b3;
    /**
     * bt_add (0x00b4) and the other bt_ names come before btn_accept (0x00b9) because '_' sorts
     * below 'n'. As a result, bt_save (0x00b7) and btn_save (0x0107) are unrelated constants 80
     * apart.
     */
    public final static int bt_add = 0x7f0900b4;
    public final static int bt_alias = 0x7f0900b5;
    public final static int bt_qrcode = 0x7f0900b6;
    public final static int bt_save = 0x7f0900b7;
    public final static int bt_tag = 0x7f0900b8;
    public final static int btn_accept = 0x7f0900b9;
    public final static int btn_action = 0x7f0900ba;
    public final static int btn_add = 0x7f0900bb;
    public final static int btn_add_chat = 0x7f0900bc;
    public final static int btn_add_friend = 0x7f0900bd;
    public final static int btn_add_match = 0x7f0900be;
    public final static int btn_add_temp = 0x7f0900bf;
    public final static int btn_apply = 0x7f0900c0;
    public final static int btn_apply_logout = 0x7f0900c1;
    public final static int btn_back = 0x7f0900c2;
    public final static int btn_back_home = 0x7f0900c3;
    public final static int btn_begin_earn = 0x7f0900c4;
    public final static int btn_bill_com = 0x7f0900c5;
    public final static int btn_bill_my = 0x7f0900c6;
    public final static int btn_bill_no = 0x7f0900c7;
    public final static int btn_bill_yes = 0x7f0900c8;
    public final static int btn_bind_submit = 0x7f0900c9;
    public final static int btn_buy = 0x7f0900ca;
    public final static int btn_cancel = 0x7f0900cb;
    public final static int btn_candidate_cancel = 0x7f0900cc;
    public final static int btn_candidate_confirm = 0x7f0900cd;
    public final static int btn_card = 0x7f0900ce;
    public final static int btn_change_wx = 0x7f0900cf;
    public final static int btn_chat = 0x7f0900d0;
    public final static int btn_clear_cache = 0x7f0900d1;
    public final static int btn_close = 0x7f0900d2;
    public final static int btn_commit_code = 0x7f0900d3;
    public final static int btn_commit_feedback = 0x7f0900d4;
    public final static int btn_confirm = 0x7f0900d5;
    public final static int btn_copy_code = 0x7f0900d6;
    public final static int btn_delete = 0x7f0900d7;
    public final static int btn_dialog_primary = 0x7f0900d8;
    public final static int btn_dialog_secondary = 0x7f0900d9;
    public final static int btn_edit = 0x7f0900da;
    public final static int btn_exchange = 0x7f0900db;
    public final static int btn_exit_login = 0x7f0900dc;
    public final static int btn_exit_not_started = 0x7f0900dd;
    public final static int btn_experience = 0x7f0900de;
    public final static int btn_fairway_hit = 0x7f0900df;
    public final static int btn_fairway_left = 0x7f0900e0;
    public final static int btn_fairway_right = 0x7f0900e1;
    public final static int btn_find = 0x7f0900e2;
    public final static int btn_guide = 0x7f0900e3;
    public final static int btn_heartbeat_fail = 0x7f0900e4;
    public final static int btn_heartbeat_recover = 0x7f0900e5;
    public final static int btn_hit = 0x7f0900e6;
    public final static int btn_hole_name = 0x7f0900e7;
    public final static int btn_home = 0x7f0900e8;
    public final static int btn_invite_friend = 0x7f0900e9;
    public final static int btn_jump_wx = 0x7f0900ea;
    public final static int btn_last = 0x7f0900eb;
    public final static int btn_migrate_refresh = 0x7f0900ec;
    /**
     * btn_n and btn_next hold adjacent values, 0x00ed and 0x00ee. Confusing one for the other
     * yields a different constant only one apart. btn_p, by contrast, lands at 0x00f4.
     */
    public final static int btn_n = 0x7f0900ed;
    public final static int btn_next = 0x7f0900ee;
    public final static int btn_not_save = 0x7f0900ef;
    public final static int btn_ob = 0x7f0900f0;
    public final static int btn_ob_point = 0x7f0900f1;
    public final static int btn_ok = 0x7f0900f2;
    public final static int btn_order = 0x7f0900f3;
    public final static int btn_p = 0x7f0900f4;
    public final static int btn_penalty = 0x7f0900f5;
    public final static int btn_play_close = 0x7f0900f6;
    public final static int btn_playball_record = 0x7f0900f7;
    public final static int btn_playball_record_cancel = 0x7f0900f8;
    public final static int btn_playball_record_ok = 0x7f0900f9;
    public final static int btn_playball_record_open = 0x7f0900fa;
    public final static int btn_playball_record_punish = 0x7f0900fb;
    public final static int btn_playball_record_push = 0x7f0900fc;
    public final static int btn_playball_record_total = 0x7f0900fd;
    public final static int btn_primary = 0x7f0900fe;
    public final static int btn_putt = 0x7f0900ff;
    public final static int btn_query = 0x7f090100;
    public final static int btn_record_ok = 0x7f090101;
    public final static int btn_record_see = 0x7f090102;
    public final static int btn_refuse = 0x7f090103;
    public final static int btn_replay = 0x7f090104;
    public final static int btn_reward_close = 0x7f090105;
    public final static int btn_sate = 0x7f090106;
    public final static int btn_save = 0x7f090107;
    public final static int btn_scorer_delete = 0x7f090108;
    public final static int btn_scorer_save = 0x7f090109;
    public final static int btn_secondary = 0x7f09010a;
    public final static int btn_send_code = 0x7f09010b;
    public final static int btn_share_match = 0x7f09010c;
    public final static int btn_share_replay = 0x7f09010d;
    public final static int btn_share_rete = 0x7f09010e;
    public final static int btn_skip_login = 0x7f09010f;
    public final static int btn_start = 0x7f090110;
    public final static int btn_start_match = 0x7f090111;
    public final static int btn_sub = 0x7f090112;
    public final static int btn_submit = 0x7f090113;
    public final static int btn_sure = 0x7f090114;
    public final static int btn_team_join_agree = 0x7f090115;
    public final static int btn_team_join_ignore = 0x7f090116;
    public final static int btn_team_select_ranking = 0x7f090117;
    public final static int btn_tee_penalty = 0x7f090118;
    public final static int btn_tee_putt = 0x7f090119;
    public final static int btn_track = 0x7f09011a;
    public final static int btn_track_point = 0x7f09011b;
    public final static int bu_setTime = 0x7f09011c;
    /**
     * button is 0x011d, which is 285. Next come button2_click_start and button7_click_start, then
     * buttonLayout, then the button_ names, because '2' < '7' < 'L' < '_' in ASCII.
     */
    public final static int button = 0x7f09011d;
    public final static int button2_click_start = 0x7f09011e;
    public final static int button7_click_start = 0x7f09011f;
    public final static int buttonLayout = 0x7f090120;
    public final static int buttonPanel = 0x7f090121;
    public final static int button_change_cup_one_flag = 0x7f090122;
    public final static int button_change_cup_two_flag = 0x7f090123;
    public final static int button_compelete_dmeasure = 0x7f090124;
    public final static int button_distance_preview_green = 0x7f090125;
    public final static int button_forget_password = 0x7f090126;
    public final static int button_frame_dmeasure = 0x7f090127;
    public final static int button_frame_me = 0x7f090128;
    public final static int button_frame_news = 0x7f090129;
    public final static int button_frame_sandybox = 0x7f09012a;
    public final static int button_frame_team = 0x7f09012b;
    public final static int button_green_last = 0x7f09012c;
    public final static int button_green_next = 0x7f09012d;
    public final static int button_login = 0x7f09012e;
    public final static int button_one = 0x7f09012f;
    public final static int button_personal_setting = 0x7f090130;
    public final static int button_preview_fairway = 0x7f090131;
    /**
     * button_refresh_current_pos (0x0132) and button_refresh_current_posM (0x0133) differ only by
     * the trailing capital M. They are separate adjacent constants; the shorter name sorts first
     * as a prefix of the longer one.
     */
    public final static int button_refresh_current_pos = 0x7f090132;
    public final static int button_refresh_current_posM = 0x7f090133;
    public final static int button_regetpsw = 0x7f090134;
    public final static int button_register = 0x7f090135;
    public final static int button_select_album = 0x7f090136;
    public final static int button_select_camera = 0x7f090137;
    public final static int button_select_cancel = 0x7f090138;
    public final static int button_show_fairway = 0x7f090139;
    public final static int button_show_green = 0x7f09013a;
    public final static int button_start_chose_course = 0x7f09013b;
    public final static int button_submit_edit = 0x7f09013c;
    public final static int button_two = 0x7f09013d;
    public final static int button_user_club_setting = 0x7f09013e;
    public final static int button_user_share = 0x7f09013f;
    public final static int button_user_version_check = 0x7f090140;
    /**
     * The c2_ to c5_ names precede c_divider_lay (0x014a) because the digits '2' to '5' sort below
     * '_'. Their numbers therefore follow the digit order: c2 at 0x0141, c3 at 0x0143, c4 at
     * 0x0146 and c5 at 0x0149.
     */
    public final static int c2_sub_textview1 = 0x7f090141;
    public final static int c2_sub_textview2 = 0x7f090142;
    public final static int c3_sub_textview1 = 0x7f090143;
    public final static int c3_sub_textview2 = 0x7f090144;
    public final static int c3_sub_textview3 = 0x7f090145;
    public final static int c4_sub_textview1 = 0x7f090146;
    public final static int c4_sub_textview2 = 0x7f090147;
    public final static int c4_sub_textview3 = 0x7f090148;
    public final static int c5_sub_textview = 0x7f090149;
    public final static int c_divider_lay = 0x7f09014a;
    /**
     * c_sub_textview1 through c_sub_textview5 are five adjacent values, 0x014b to 0x014f.
     * c_sub_textview5 minus c_sub_textview1 is 4.
     */
    public final static int c_sub_textview1 = 0x7f09014b;
    public final static int c_sub_textview2 = 0x7f09014c;
    public final static int c_sub_textview3 = 0x7f09014d;
    public final static int c_sub_textview4 = 0x7f09014e;
    public final static int c_sub_textview5 = 0x7f09014f;
    public final static int cache_measures = 0x7f090150;
    public final static int cache_value = 0x7f090151;
    public final static int caeer_tr_back_btn = 0x7f090152;
    public final static int calendar = 0x7f090153;
    public final static int calendarView = 0x7f090154;
    public final static int camera_mask = 0x7f090155;
    public final static int cancel_action = 0x7f090156;
    public final static int cancle_alert = 0x7f090157;
    public final static int canzhao_one = 0x7f090158;
    public final static int canzhao_two = 0x7f090159;
    public final static int card = 0x7f09015a;
    public final static int card_bot = 0x7f09015b;
    public final static int card_gc = 0x7f09015c;
    public final static int card_gc_right = 0x7f09015d;
    public final static int card_label = 0x7f09015e;
    public final static int card_layout = 0x7f09015f;
    public final static int card_left_ll = 0x7f090160;
    public final static int card_main = 0x7f090161;
    public final static int card_pager = 0x7f090162;
    public final static int card_par = 0x7f090163;
    public final static int card_progressbar = 0x7f090164;
    public final static int card_record_player_btn = 0x7f090165;
    public final static int card_record_player_lv = 0x7f090166;
    public final static int card_right = 0x7f090167;
    public final static int card_right_gc = 0x7f090168;
    public final static int card_right_ll = 0x7f090169;
    public final static int card_scroll_layout = 0x7f09016a;
    public final static int card_space = 0x7f09016b;
    public final static int card_top = 0x7f09016c;
    public final static int card_view = 0x7f09016d;
    public final static int card_viewstub = 0x7f09016e;
    public final static int career_home_pager = 0x7f09016f;
    public final static int career_indicator = 0x7f090170;
    public final static int career_operation = 0x7f090171;
    public final static int career_track_share = 0x7f090172;
    public final static int catalog_listview = 0x7f090173;
    public final static int catalog_window = 0x7f090174;
    public final static int cbLoopViewPager = 0x7f090175;
    public final static int cb_branch = 0x7f090176;
    /**
     * The cb_ weekday names are ordered alphabetically, not by day of the week. cb_friday is
     * 0x0177, cb_monday 0x0179 and cb_wednesday 0x0181, so comparing or subtracting these values
     * does not follow calendar order.
     */
    public final static int cb_friday = 0x7f090177;
    public final static int cb_image = 0x7f090178;
    public final static int cb_monday = 0x7f090179;
    public final static int cb_password = 0x7f09017a;
    public final static int cb_record_two = 0x7f09017b;
    public final static int cb_saturday = 0x7f09017c;
    public final static int cb_sunday = 0x7f09017d;
    public final static int cb_thursday = 0x7f09017e;
    public final static int cb_tuesday = 0x7f09017f;
    public final static int cb_txt = 0x7f090180;
    public final static int cb_wednesday = 0x7f090181;
    public final static int center = 0x7f090182;
    public final static int center_horizontal = 0x7f090183;
    public final static int center_vertical = 0x7f090184;
    public final static int chain = 0x7f090185;
    public final static int chains = 0x7f090186;
    /**
     * chart1 (0x0187, 391) precedes chartBar_linearLayout because '1' sorts below 'B'. Then come
     * chartPie, chartPie3 and the chartTab names, all ahead of every chart_ name since uppercase
     * letters sort below '_'.
     */
    public final static int chart1 = 0x7f090187;
    public final static int chartBar_linearLayout = 0x7f090188;
    public final static int chartPie = 0x7f090189;
    public final static int chartPie3 = 0x7f09018a;
    public final static int chartTab = 0x7f09018b;
    public final static int chartTab2 = 0x7f09018c;
    public final static int chartTab3 = 0x7f09018d;
    public final static int chartTab4 = 0x7f09018e;
    public final static int chartTab5 = 0x7f09018f;
    /**
     * The numbered chart_ buttons follow text order, not numeric order. chart_5_btn (0x0194) comes
     * after chart_30_btn (0x0193), since '5' is above '3' as a character, so these values cannot
     * be used to rank the numbers in the names.
     */
    public final static int chart_10_btn = 0x7f090190;
    public final static int chart_15_btn = 0x7f090191;
    public final static int chart_20_btn = 0x7f090192;
    public final static int chart_30_btn = 0x7f090193;
    public final static int chart_5_btn = 0x7f090194;
    public final static int chart_all_btn = 0x7f090195;
    public final static int chart_avg_line = 0x7f090196;
    public final static int chart_avg_line1 = 0x7f090197;
    public final static int chart_avg_line3 = 0x7f090198;
    public final static int chart_group = 0x7f090199;
    public final static int chart_group2 = 0x7f09019a;
    public final static int chart_group3 = 0x7f09019b;
    public final static int chart_item_title = 0x7f09019c;
    public final static int chart_line = 0x7f09019d;
    public final static int chart_line2 = 0x7f09019e;
    public final static int chart_line3 = 0x7f09019f;
    public final static int chart_pager = 0x7f0901a0;
    public final static int chart_pie_parent = 0x7f0901a1;
    public final static int chart_pie_parent2 = 0x7f0901a2;
    public final static int chart_total_head = 0x7f0901a3;
    public final static int chart_total_head2 = 0x7f0901a4;
    public final static int chart_total_head3 = 0x7f0901a5;
    public final static int chart_total_head4 = 0x7f0901a6;
    public final static int chart_total_head5 = 0x7f0901a7;
    /**
     * checkBox (0x01a8, 424) and checkbox (0x01ad, 429) differ only in letter case. Java names are
     * case sensitive, so they are two constants five apart. checkBox1 directly follows checkBox,
     * while check_layout, check_pay_btn and check_top_par fall between checkBox1 and checkbox.
     */
    public final static int checkBox = 0x7f0901a8;
    public final static int checkBox1 = 0x7f0901a9;
    public final static int check_layout = 0x7f0901aa;
    public final static int check_pay_btn = 0x7f0901ab;
    public final static int check_top_par = 0x7f0901ac;
    public final static int checkbox = 0x7f0901ad;
    public final static int checkedTextView = 0x7f0901ae;
    public final static int child_user_name = 0x7f0901af;
    public final static int china_select_club = 0x7f0901b0;
    public final static int china_text = 0x7f0901b1;
    public final static int chronometer = 0x7f0901b2;
    public final static int circle = 0x7f0901b3;
    public final static int circle_green = 0x7f0901b4;
    public final static int circle_hit = 0x7f0901b5;
    /**
     * The cl_ names fill 0x01b6 through 0x01c2. clarity follows at 0x01c3 because '_' sorts below
     * 'a', not because of anything in the names' meaning.
     */
    public final static int cl_avg_gan = 0x7f0901b6;
    public final static int cl_avg_green = 0x7f0901b7;
    public final static int cl_avg_hit = 0x7f0901b8;
    public final static int cl_avg_score = 0x7f0901b9;
    public final static int cl_card = 0x7f0901ba;
    public final static int cl_container = 0x7f0901bb;
    public final static int cl_distance = 0x7f0901bc;
    public final static int cl_my_match = 0x7f0901bd;
    public final static int cl_privacy_policy = 0x7f0901be;
    public final static int cl_private_satellite = 0x7f0901bf;
    public final static int cl_rank = 0x7f0901c0;
    public final static int cl_track = 0x7f0901c1;
    public final static int cl_user = 0x7f0901c2;
    public final static int clarity = 0x7f0901c3;
    public final static int clip_horizontal = 0x7f0901c4;
    public final static int clip_vertical = 0x7f0901c5;
    public final static int club_checked = 0x7f0901c6;
    public final static int club_load_fail = 0x7f0901c7;
    public final static int club_lv = 0x7f0901c8;
    public final static int club_type_grid = 0x7f0901c9;
    public final static int cmt_listview = 0x7f0901ca;
    public final static int coin_title = 0x7f0901cb;
    public final static int collapseActionView = 0x7f0901cc;
    public final static int color_description = 0x7f0901cd;
    public final static int column = 0x7f0901ce;
    public final static int column_reverse = 0x7f0901cf;
    public final static int comingsoon_landscape_layout = 0x7f0901d0;
    public final static int comingsoon_portrait_layout = 0x7f0901d1;
    public final static int compressVideoBar = 0x7f0901d2;
    /**
     * Last entry: container is 0x01d3, position 467, which is 2131296723 in decimal. The top byte
     * 0x7f is below 0x80, so every value in the table is a positive signed int, and this one is
     * the largest.
     */
    public final static int container = 0x7f0901d3;
}
