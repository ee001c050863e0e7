package com.almero.app.voicerecorder;

public final class R {
    public static final class attr {
        public static final int listMultiSelector = 0x7f010004;
        public static final int listSelector = 0x7f010003;
        public static final int textAppearanceListDateItem = 0x7f010001;
        public static final int textAppearanceListTextItem = 0x7f010000;
        public static final int textAppearanceListTimeItem = 0x7f010002;
    }
    public static final class array {
        public static final int list_menu=0x7f090000;
        public static final int safe_show_menu=0x7f090003;
        public static final int storage_entries=0x7f090001;
        public static final int storage_values=0x7f090002;
    }
    public static final class dimen {
        public static final int listview_checkbox_width=0x7f060001;
        public static final int listview_divider_size=0x7f060000;
        public static final int player_seekBar_height=0x7f060004;
        public static final int player_seekBar_leftmargin=0x7f060002;
        public static final int player_seekBar_thumbOffset=0x7f060003;
    }
    /**
     * 리소스용 색상 정의가 들어감
     */
    public static final class color {
        public static final int List_SplitLine=0x7f05000b;
        public static final int List_Selected=0x7f05000d;
        public static final int available_bg_color=0x7f050000;
        public static final int bubble_text=0x7f05000c;
        public static final int confirmbutton_text_color=0x7f050011;
        public static final int file_duration=0x7f05000a;
        public static final int fragment_listitem_bg_color=0x7f050010;
        public static final int listitem_subtext_color=0x7f050012;
        public static final int listitem_subtext_color_deletemode=0x7f050013;
        public static final int listitem_titletext_color=0x7f050014;
        public static final int listitem_titletext_color_deletemode=0x7f050015;
        public static final int playtime_nonestate=0x7f050008;
        public static final int playtime_playpausestate=0x7f050009;
        public static final int radio_popup_text_color=0x7f050016;
        public static final int recordtime_nonestate=0x7f05000e;
        public static final int recordtime_recordpausestate=0x7f05000f;
        public static final int soundquality_text_color=0x7f050017;
        public static final int textcolor1=0x7f050002;
        public static final int textcolor2=0x7f050003;
        public static final int textcolor3=0x7f050004;
        public static final int textcolor4=0x7f050005;
        public static final int textcolor5=0x7f050006;
        public static final int textcolor6=0x7f050007;
        public static final int transparent=0x7f050001;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class drawable {
        public static final int actionbar_icon_add_w=0x7f020000;
        public static final int actionbar_icon_add_w_dim=0x7f020001;
        public static final int actionbar_icon_attach_w=0x7f020002;
        public static final int actionbar_icon_attach_w_dim=0x7f020003;
        public static final int actionbar_icon_delete_w=0x7f020004;
        public static final int actionbar_icon_delete_w_dim=0x7f020005;
        public static final int actionbar_icon_list_w=0x7f020006;
        public static final int actionbar_icon_list_w_dim=0x7f020007;
        public static final int actionbar_icon_setting_w=0x7f020008;
        public static final int actionbar_icon_setting_w_dim=0x7f020009;
        public static final int actionbar_icon_share_w=0x7f02000a;
        public static final int actionbar_icon_upload_w=0x7f02000b;
        public static final int actionbar_icon_upload_w_dim=0x7f02000c;
        public static final int actionbar_icon_view_safebox_w=0x7f02000d;
        public static final int actionbar_icon_view_safebox_w_dim=0x7f02000e;
        public static final int btn_default_disabled_focused_holo_dark=0x7f02000f;
        public static final int btn_default_disabled_focused_holo_light=0x7f020010;
        public static final int btn_default_disabled_focused_holo_light_left=0x7f020011;
        public static final int btn_default_disabled_focused_holo_light_right=0x7f020012;
        public static final int btn_default_disabled_holo_dark=0x7f020013;
        public static final int btn_default_disabled_holo_light=0x7f020014;
        public static final int btn_default_disabled_holo_light_left=0x7f020015;
        public static final int btn_default_disabled_holo_light_right=0x7f020016;
        public static final int btn_default_focused_holo_dark=0x7f020017;
        public static final int btn_default_focused_holo_light=0x7f020018;
        public static final int btn_default_focused_holo_light_left=0x7f020019;
        public static final int btn_default_focused_holo_light_right=0x7f02001a;
        public static final int btn_default_normal_holo_dark=0x7f02001b;
        public static final int btn_default_normal_holo_light=0x7f02001c;
        public static final int btn_default_normal_holo_light_left=0x7f02001d;
        public static final int btn_default_normal_holo_light_right=0x7f02001e;
        public static final int btn_default_pressed_holo_dark=0x7f02001f;
        public static final int btn_default_pressed_holo_light=0x7f020020;
        public static final int btn_default_pressed_holo_light_left=0x7f020021;
        public static final int btn_default_pressed_holo_light_right=0x7f020022;
        public static final int btn_divider_default_normal_holo_dark=0x7f020023;
        public static final int btn_divider_default_normal_holo_light=0x7f020024;
        public static final int bubble_popup=0x7f020025;
        public static final int button_soundquality_high=0x7f020026;
        public static final int button_soundquality_high_l=0x7f020027;
        public static final int button_soundquality_mms=0x7f020028;
        public static final int button_soundquality_mms_l=0x7f020029;
        public static final int button_soundquality_normal=0x7f02002a;
        public static final int button_soundquality_normal_l=0x7f02002b;
        public static final int confirmation_button=0x7f02002c;
        public static final int edit_btn_control=0x7f02002d;
        public static final int edit_btn_control_l=0x7f02002e;
        public static final int fragment_list_selector=0x7f02002f;
        public static final int fragment_listitem_bg=0x7f020030;
        public static final int ic_no_contents_record=0x7f020031;
        public static final int icon_list_pause=0x7f020032;
        public static final int icon_list_play=0x7f020033;
        public static final int icon_list_record=0x7f020034;
        public static final int icon_voice_cancel_nor=0x7f020035;
        public static final int icon_voice_close_nor=0x7f020036;
        public static final int icon_voice_close_sel=0x7f020037;
        public static final int icon_voice_pause_nor=0x7f020038;
        public static final int icon_voice_play_nor=0x7f020039;
        public static final int icon_voice_record_nor=0x7f02003a;
        public static final int icon_voice_stop_nor=0x7f02003b;
        public static final int notibar_background=0x7f02003c;
        public static final int notibar_cancel_control=0x7f02003d;
        public static final int notibar_close_control=0x7f02003e;
        public static final int notibar_icon_control=0x7f02003f;
        public static final int notibar_pause_control=0x7f020040;
        public static final int notibar_play_control=0x7f020041;
        public static final int notibar_rec_control=0x7f020042;
        public static final int notibar_stop_control=0x7f020043;
        public static final int notification_bg_normal=0x7f020044;
        public static final int notification_list_cancel_icon_focus=0x7f020045;
        public static final int notification_list_focused_holo=0x7f020046;
        public static final int notification_list_icon=0x7f020047;
        public static final int notification_list_icon_pressed=0x7f020048;
        public static final int notification_list_pressed_holo_light=0x7f020049;
        public static final int notification_list_selected_holo_light=0x7f02004a;
        public static final int notification_nail_icon_recorder_focus=0x7f02004b;
        public static final int overlay_check_bg_dark=0x7f02004c;
        public static final int pause_control=0x7f02004d;
        public static final int pause_control_l=0x7f02004e;
        public static final int pause_control_p=0x7f02004f;
        public static final int play_start_control=0x7f020050;
        public static final int play_start_control_p=0x7f020051;
        public static final int playback_seekbar_bg=0x7f020052;
        public static final int playback_seekbar_thumb=0x7f020053;
        public static final int playon_icon=0x7f020054;
        public static final int pr_scrubber_primary_holo_dark=0x7f020055;
        public static final int pr_scrubber_selected_disable_holo_dark=0x7f020056;
        public static final int pr_scrubber_track_holo_dark=0x7f020057;
        public static final int progress_custom=0x7f020058;
        public static final int progress_spinner=0x7f020059;
        public static final int pt_ab_bottom_transparent_dark_holo=0x7f02005a;
        public static final int pt_btn_ab_pressed_holo_dark=0x7f02005b;
        public static final int pt_btn_check_off_disabled_focused_holo_dark=0x7f02005c;
        public static final int pt_btn_check_off_disabled_focused_holo_light=0x7f02005d;
        public static final int pt_btn_check_off_disabled_holo_dark=0x7f02005e;
        public static final int pt_btn_check_off_disabled_holo_light=0x7f02005f;
        public static final int pt_btn_check_off_focused_holo_dark=0x7f020060;
        public static final int pt_btn_check_off_focused_holo_light=0x7f020061;
        public static final int pt_btn_check_off_holo_dark=0x7f020062;
        public static final int pt_btn_check_off_holo_light=0x7f020063;
        public static final int pt_btn_check_off_pressed_holo_dark=0x7f020064;
        public static final int pt_btn_check_off_pressed_holo_light=0x7f020065;
        public static final int pt_btn_check_on_disabled_focused_holo_dark=0x7f020066;
        public static final int pt_btn_check_on_disabled_focused_holo_light=0x7f020067;
        public static final int pt_btn_check_on_disabled_holo_dark=0x7f020068;
        public static final int pt_btn_check_on_disabled_holo_light=0x7f020069;
        public static final int pt_btn_check_on_focused_holo_dark=0x7f02006a;
        public static final int pt_btn_check_on_focused_holo_light=0x7f02006b;
        public static final int pt_btn_check_on_holo_dark=0x7f02006c;
        public static final int pt_btn_check_on_holo_light=0x7f02006d;
        public static final int pt_btn_check_on_pressed_holo_dark=0x7f02006e;
        public static final int pt_btn_check_on_pressed_holo_light=0x7f02006f;
        public static final int pt_btn_default_focused_holo_dark=0x7f020070;
        public static final int pt_btn_default_normal_holo_dark_txt=0x7f020071;
        public static final int pt_btn_default_pressed_holo_dark_txt=0x7f020072;
        public static final int pt_dialog_textfield_default_holo_dark=0x7f020073;
        public static final int pt_dialog_textfield_disabled_holo_dark=0x7f020074;
        public static final int pt_dialog_textfield_focused_holo_dark=0x7f020075;
        public static final int pt_dialog_textfield_pressed_holo_dark=0x7f020076;
        public static final int pt_list_divider_holo_dark=0x7f020077;
        public static final int pt_list_divider_holo_dark_multi=0x7f020078;
        public static final int pt_list_divider_holo_light=0x7f020079;
        public static final int pt_list_divider_holo_light_multi=0x7f02007a;
        public static final int pt_list_focused_fragment_holo=0x7f02007b;
        public static final int pt_list_focused_holo=0x7f02007c;
        public static final int pt_list_focused_holo_dark=0x7f02007d;
        public static final int pt_list_pressed_focused_holo=0x7f02007e;
        public static final int pt_list_pressed_focused_holo_dark=0x7f02007f;
        public static final int pt_list_pressed_holo=0x7f020080;
        public static final int pt_list_pressed_holo_dark=0x7f020081;
        public static final int pt_list_pressed_holo_light=0x7f020082;
        public static final int pt_list_selected_holo=0x7f020083;
        public static final int pt_progress_bg_holo_dark=0x7f020084;
        public static final int pt_progress_bg_holo_light=0x7f020085;
        public static final int pt_progress_primary_holo_dark=0x7f020086;
        public static final int pt_progress_primary_holo_light=0x7f020087;
        public static final int pt_progress_secondary_holo_dark=0x7f020088;
        public static final int pt_progress_secondary_holo_light=0x7f020089;
        public static final int pt_scrubber_control_disabled_holo_dark=0x7f02008a;
        public static final int pt_scrubber_control_focused_holo_dark=0x7f02008b;
        public static final int pt_scrubber_control_normal_holo_dark=0x7f02008c;
        public static final int pt_scrubber_control_pressed_holo_dark=0x7f02008d;
        public static final int pt_spinner_white=0x7f02008e;
        public static final int quality_btn_high_nor=0x7f02008f;
        public static final int quality_btn_high_nor_focus=0x7f020090;
        public static final int quality_btn_high_nor_focus_l=0x7f020091;
        public static final int quality_btn_high_nor_l=0x7f020092;
        public static final int quality_btn_high_sel=0x7f020093;
        public static final int quality_btn_high_sel_focus=0x7f020094;
        public static final int quality_btn_high_sel_focus_l=0x7f020095;
        public static final int quality_btn_high_sel_l=0x7f020096;
        public static final int quality_btn_mms_nor=0x7f020097;
        public static final int quality_btn_mms_nor_focus=0x7f020098;
        public static final int quality_btn_mms_nor_focus_l=0x7f020099;
        public static final int quality_btn_mms_nor_l=0x7f02009a;
        public static final int quality_btn_mms_sel=0x7f02009b;
        public static final int quality_btn_mms_sel_focus=0x7f02009c;
        public static final int quality_btn_mms_sel_focus_l=0x7f02009d;
        public static final int quality_btn_mms_sel_l=0x7f02009e;
        public static final int quality_btn_nor_nor=0x7f02009f;
        public static final int quality_btn_nor_nor_focus=0x7f0200a0;
        public static final int quality_btn_nor_nor_focus_l=0x7f0200a1;
        public static final int quality_btn_nor_nor_l=0x7f0200a2;
        public static final int quality_btn_nor_sel=0x7f0200a3;
        public static final int quality_btn_nor_sel_focus=0x7f0200a4;
        public static final int quality_btn_nor_sel_focus_l=0x7f0200a5;
        public static final int quality_btn_nor_sel_l=0x7f0200a6;
        public static final int rec_cancel_control=0x7f0200a7;
        public static final int rec_cancel_control_l=0x7f0200a8;
        public static final int rec_pause_control=0x7f0200a9;
        public static final int rec_pause_control_l=0x7f0200aa;
        public static final int rec_start_3btn_control=0x7f0200ab;
        public static final int rec_start_3btn_control_l=0x7f0200ac;
        public static final int rec_start_control=0x7f0200ad;
        public static final int rec_stop_control=0x7f0200ae;
        public static final int rec_stop_control_l=0x7f0200af;
        public static final int seek_progress_bg_default=0x7f0200b0;
        public static final int seek_progress_bg_selected=0x7f0200b1;
        public static final int seek_progress_bg_selected_disable=0x7f0200b2;
        public static final int seek_thumb_level_bg_dark=0x7f0200b3;
        public static final int sel_checkbox=0x7f0200b4;
        public static final int select_handle_left=0x7f0200b5;
        public static final int select_handle_right=0x7f0200b6;
        public static final int stat_sys_voice_recorded_file_pause=0x7f0200b7;
        public static final int stat_sys_voice_recorded_file_playing=0x7f0200b8;
        public static final int stat_sys_voice_recorder_file_recording=0x7f0200b9;
        public static final int stat_sys_voice_recording=0x7f0200ba;
        public static final int stop_control=0x7f0200bb;
        public static final int stop_control_l=0x7f0200bc;
        public static final int stop_control_p=0x7f0200bd;
        public static final int textfield_activated_holo_light=0x7f0200be;
        public static final int textfield_background=0x7f0200bf;
        public static final int textfield_default_holo_light=0x7f0200c0;
        public static final int textfield_disabled_focused_holo_light=0x7f0200c1;
        public static final int textfield_disabled_holo_light=0x7f0200c2;
        public static final int textfield_focused_holo_light=0x7f0200c3;
        public static final int textfield_pressed_holo_light=0x7f0200c4;
        public static final int title_menu_export=0x7f0200c5;
        public static final int title_menu_export_dim=0x7f0200c6;
        public static final int title_menu_import=0x7f0200c7;
        public static final int title_menu_import_dim=0x7f0200c8;
        public static final int vm_icon=0x7f0200c9;
        public static final int voice_memo_recording_bg_l=0x7f0200ca;
        public static final int voice_memo_recording_bg_p=0x7f0200cb;
        public static final int voice_memo_recording_idle=0x7f0200cc;
        public static final int voice_memo_recording_listbg_land=0x7f0200cd;
        public static final int voice_memo_recording_seekbg_down=0x7f0200ce;
        public static final int voice_memo_recording_seekbg_pause_focus=0x7f0200cf;
        public static final int voice_memo_recording_seekbg_pause_nor=0x7f0200d0;
        public static final int voice_memo_recording_seekbg_pause_touch=0x7f0200d1;
        public static final int voice_memo_recording_seekbg_pause_touch_focus=0x7f0200d2;
        public static final int voice_memo_recording_seekbg_play_focus=0x7f0200d3;
        public static final int voice_memo_recording_seekbg_play_nor=0x7f0200d4;
        public static final int voice_memo_recording_seekbg_play_touch=0x7f0200d5;
        public static final int voice_memo_recording_seekbg_play_touch_focus=0x7f0200d6;
        public static final int voice_memo_recording_seekbg_stop_focus=0x7f0200d7;
        public static final int voice_memo_recording_seekbg_stop_nor=0x7f0200d8;
        public static final int voice_memo_recording_seekbg_stop_touch=0x7f0200d9;
        public static final int voice_memo_recording_seekbg_stop_touch_focus=0x7f0200da;
        public static final int voice_memo_recording_seekbg_top=0x7f0200db;
        public static final int voice_memo_recording_speaker=0x7f0200dc;
        public static final int voice_memo_recording_speaker_l=0x7f0200dd;
        public static final int voice_memo_speaker_idle_l=0x7f0200de;
        public static final int voice_record_info_01=0x7f0200df;
        public static final int voice_record_info_02=0x7f0200e0;
        public static final int voice_record_info_03=0x7f0200e1;
        public static final int voice_record_info_bg=0x7f0200e2;
        public static final int voice_recorder_equalizer_bg=0x7f0200e3;
        public static final int voice_recording_2btn_pause_nor=0x7f0200e4;
        public static final int voice_recording_2btn_pause_nor_focus=0x7f0200e5;
        public static final int voice_recording_2btn_pause_touch=0x7f0200e6;
        public static final int voice_recording_2btn_pause_touch_focus=0x7f0200e7;
        public static final int voice_recording_2btn_stop_nor=0x7f0200e8;
        public static final int voice_recording_2btn_stop_nor_focus=0x7f0200e9;
        public static final int voice_recording_2btn_stop_touch=0x7f0200ea;
        public static final int voice_recording_2btn_stop_touch_focus=0x7f0200eb;
        public static final int voice_recording_3btn_cancel_land_nor=0x7f0200ec;
        public static final int voice_recording_3btn_cancel_land_nor_focus=0x7f0200ed;
        public static final int voice_recording_3btn_cancel_land_touch=0x7f0200ee;
        public static final int voice_recording_3btn_cancel_land_touch_focus=0x7f0200ef;
        public static final int voice_recording_3btn_cancel_nor=0x7f0200f0;
        public static final int voice_recording_3btn_cancel_nor_focus=0x7f0200f1;
        public static final int voice_recording_3btn_cancel_touch=0x7f0200f2;
        public static final int voice_recording_3btn_cancel_touch_focus=0x7f0200f3;
        public static final int voice_recording_3btn_pause_land_nor=0x7f0200f4;
        public static final int voice_recording_3btn_pause_land_nor_focus=0x7f0200f5;
        public static final int voice_recording_3btn_pause_land_touch=0x7f0200f6;
        public static final int voice_recording_3btn_pause_land_touch_focus=0x7f0200f7;
        public static final int voice_recording_3btn_pause_nor=0x7f0200f8;
        public static final int voice_recording_3btn_pause_nor_focus=0x7f0200f9;
        public static final int voice_recording_3btn_pause_touch=0x7f0200fa;
        public static final int voice_recording_3btn_pause_touch_focus=0x7f0200fb;
        public static final int voice_recording_3btn_record_02_land_nor=0x7f0200fc;
        public static final int voice_recording_3btn_record_02_land_nor_focus=0x7f0200fd;
        public static final int voice_recording_3btn_record_02_land_touch=0x7f0200fe;
        public static final int voice_recording_3btn_record_02_land_touch_focus=0x7f0200ff;
        public static final int voice_recording_3btn_record_02_nor=0x7f020100;
        public static final int voice_recording_3btn_record_02_nor_focus=0x7f020101;
        public static final int voice_recording_3btn_record_02_touch=0x7f020102;
        public static final int voice_recording_3btn_record_02_touch_focus=0x7f020103;
        public static final int voice_recording_3btn_stop_land_nor=0x7f020104;
        public static final int voice_recording_3btn_stop_land_nor_focus=0x7f020105;
        public static final int voice_recording_3btn_stop_land_touch=0x7f020106;
        public static final int voice_recording_3btn_stop_land_touch_focus=0x7f020107;
        public static final int voice_recording_3btn_stop_nor=0x7f020108;
        public static final int voice_recording_3btn_stop_nor_focus=0x7f020109;
        public static final int voice_recording_3btn_stop_touch=0x7f02010a;
        public static final int voice_recording_3btn_stop_touch_focus=0x7f02010b;
        public static final int voice_recording_btn_edit_dim=0x7f02010c;
        public static final int voice_recording_btn_edit_dim_land=0x7f02010d;
        public static final int voice_recording_btn_edit_focus=0x7f02010e;
        public static final int voice_recording_btn_edit_focus_land=0x7f02010f;
        public static final int voice_recording_btn_edit_nor=0x7f020110;
        public static final int voice_recording_btn_edit_nor_focus=0x7f020111;
        public static final int voice_recording_btn_edit_nor_land=0x7f020112;
        public static final int voice_recording_btn_edit_touch=0x7f020113;
        public static final int voice_recording_btn_edit_touch_focus=0x7f020114;
        public static final int voice_recording_btn_edit_touch_land=0x7f020115;
        public static final int voice_recording_btn_pause_land_nor=0x7f020116;
        public static final int voice_recording_btn_pause_land_nor_focus=0x7f020117;
        public static final int voice_recording_btn_pause_land_touch=0x7f020118;
        public static final int voice_recording_btn_pause_land_touch_focus=0x7f020119;
        public static final int voice_recording_btn_play_nor=0x7f02011a;
        public static final int voice_recording_btn_play_nor_focus=0x7f02011b;
        public static final int voice_recording_btn_play_touch=0x7f02011c;
        public static final int voice_recording_btn_play_touch_focus=0x7f02011d;
        public static final int voice_recording_btn_record_land_nor=0x7f02011e;
        public static final int voice_recording_btn_record_land_nor_focus=0x7f02011f;
        public static final int voice_recording_btn_record_land_touch=0x7f020120;
        public static final int voice_recording_btn_record_land_touch_focus=0x7f020121;
        public static final int voice_recording_btn_record_nor=0x7f020122;
        public static final int voice_recording_btn_record_nor_focus=0x7f020123;
        public static final int voice_recording_btn_record_touch=0x7f020124;
        public static final int voice_recording_btn_record_touch_focus=0x7f020125;
        public static final int voice_recording_btn_stop_land_nor=0x7f020126;
        public static final int voice_recording_btn_stop_land_nor_focus=0x7f020127;
        public static final int voice_recording_btn_stop_land_touch=0x7f020128;
        public static final int voice_recording_btn_stop_land_touch_focus=0x7f020129;
        public static final int voice_recording_pause=0x7f02012a;
        public static final int voice_recording_playon=0x7f02012b;
        public static final int voice_scrubber_control_disabled_holo_dark=0x7f02012c;
        public static final int voice_scrubber_control_focused_holo_dark=0x7f02012d;
        public static final int voice_scrubber_control_normal_holo_dark=0x7f02012e;
        public static final int voice_scrubber_control_pressed_holo_dark=0x7f02012f;
        public static final int voice_scrubber_control_selected_holo_dark=0x7f020130;
        public static final int voicerec_progressbar_bg_01=0x7f020131;
        public static final int voicerec_progressbar_bg_02=0x7f020132;
        public static final int voicerec_progressbar_bg_03=0x7f020133;
        public static final int voicerec_progressbar_bg_04=0x7f020134;
        public static final int voicerec_progressbar_bg_05=0x7f020135;
        public static final int voicerecorder_equalizer_0=0x7f020136;
        public static final int voicerecorder_equalizer_1=0x7f020137;
        public static final int voicerecorder_equalizer_10=0x7f020138;
        public static final int voicerecorder_equalizer_11=0x7f020139;
        public static final int voicerecorder_equalizer_12=0x7f02013a;
        public static final int voicerecorder_equalizer_13=0x7f02013b;
        public static final int voicerecorder_equalizer_2=0x7f02013c;
        public static final int voicerecorder_equalizer_3=0x7f02013d;
        public static final int voicerecorder_equalizer_4=0x7f02013e;
        public static final int voicerecorder_equalizer_5=0x7f02013f;
        public static final int voicerecorder_equalizer_6=0x7f020140;
        public static final int voicerecorder_equalizer_7=0x7f020141;
        public static final int voicerecorder_equalizer_8=0x7f020142;
        public static final int voicerecorder_equalizer_9=0x7f020143;
        public static final int voicerecorder_quick_icon=0x7f020144;
        public static final int bg_main_color= 0x7f020147;
        public static final int bg_dark_list_disavle=0x7f020148;
        public static final int bg_default=0x7f020146;
        public static final int translucent_background=0x7f020145;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class id {
        public static final int Spinner=0x7f0c0015;
        public static final int SpinnerTxt=0x7f0c0016;
        public static final int action_attach=0x7f0c0075;
        public static final int action_button_cancel=0x7f0c0001;
        public static final int action_button_done=0x7f0c0002;
        public static final int action_delete=0x7f0c0073;
        public static final int action_deselect_all=0x7f0c007f;
        public static final int action_export=0x7f0c0076;
        public static final int action_list=0x7f0c0070;
        public static final int action_record=0x7f0c0072;
        public static final int action_select_all=0x7f0c007e;
        public static final int action_settings=0x7f0c0071;
        public static final int action_share=0x7f0c0078;
        public static final int action_upload=0x7f0c0074;
        public static final int action_view_safebox=0x7f0c0077;
        public static final int bubble_layout=0x7f0c002e;
        public static final int bubble_text=0x7f0c0030;
        public static final int button_pause=0x7f0c0008;
        public static final int button_play=0x7f0c0005;
        public static final int button_rec=0x7f0c0060;
        public static final int button_rec_cancel=0x7f0c0063;
        public static final int button_rec_pause=0x7f0c0062;
        public static final int button_stop=0x7f0c0007;
        public static final int checkbox=0x7f0c000f;
        public static final int checkbox_layout=0x7f0c000e;
        public static final int deletemode_listview=0x7f0c0000;
        public static final int edit_button=0x7f0c0033;
        public static final int equalizer0=0x7f0c0039;
        public static final int equalizer1=0x7f0c003a;
        public static final int equalizer10=0x7f0c0043;
        public static final int equalizer11=0x7f0c0044;
        public static final int equalizer12=0x7f0c0045;
        public static final int equalizer13=0x7f0c0046;
        public static final int equalizer14=0x7f0c0047;
        public static final int equalizer15=0x7f0c0048;
        public static final int equalizer16=0x7f0c0049;
        public static final int equalizer17=0x7f0c004a;
        public static final int equalizer18=0x7f0c004b;
        public static final int equalizer19=0x7f0c004c;
        public static final int equalizer2=0x7f0c003b;
        public static final int equalizer20=0x7f0c004d;
        public static final int equalizer21=0x7f0c004e;
        public static final int equalizer22=0x7f0c004f;
        public static final int equalizer23=0x7f0c0050;
        public static final int equalizer24=0x7f0c0051;
        public static final int equalizer25=0x7f0c0052;
        public static final int equalizer26=0x7f0c0053;
        public static final int equalizer27=0x7f0c0054;
        public static final int equalizer28=0x7f0c0055;
        public static final int equalizer29=0x7f0c0056;
        public static final int equalizer3=0x7f0c003c;
        public static final int equalizer30=0x7f0c0057;
        public static final int equalizer31=0x7f0c0058;
        public static final int equalizer32=0x7f0c0059;
        public static final int equalizer33=0x7f0c005a;
        public static final int equalizer34=0x7f0c005b;
        public static final int equalizer4=0x7f0c003d;
        public static final int equalizer5=0x7f0c003e;
        public static final int equalizer6=0x7f0c003f;
        public static final int equalizer7=0x7f0c0040;
        public static final int equalizer8=0x7f0c0041;
        public static final int equalizer9=0x7f0c0042;
        public static final int file_time=0x7f0c0032;
        public static final int icon_playing=0x7f0c000a;
        public static final int input_rename=0x7f0c006c;
        public static final int list_parentlayout=0x7f0c0011;
        public static final int list_player_main_layout=0x7f0c0010;
        public static final int msg_count=0x7f0c0038;
        public static final int msg_percent=0x7f0c0037;
        public static final int msg_progress=0x7f0c0035;
        public static final int no_data_title_list=0x7f0c0009;
        public static final int noti_cancel_button=0x7f0c0024;
        public static final int noti_close_button=0x7f0c002a;
        public static final int noti_icon=0x7f0c0017;
        public static final int noti_idle_line=0x7f0c0028;
        public static final int noti_idle_play=0x7f0c0027;
        public static final int noti_idle_rec=0x7f0c0029;
        public static final int noti_idle_timer=0x7f0c0026;
        public static final int noti_line1=0x7f0c001e;
        public static final int noti_line2=0x7f0c0020;
        public static final int noti_line3=0x7f0c0023;
        public static final int noti_pause_button=0x7f0c0022;
        public static final int noti_play_button=0x7f0c001f;
        public static final int noti_rec_button=0x7f0c0021;
        public static final int noti_state_icon=0x7f0c001a;
        public static final int noti_state_idle=0x7f0c0025;
        public static final int noti_state_layout=0x7f0c0019;
        public static final int noti_state_run=0x7f0c0018;
        public static final int noti_stop_button=0x7f0c001d;
        public static final int noti_text_message=0x7f0c001b;
        public static final int noti_text_timer=0x7f0c001c;
        public static final int play_button_layout=0x7f0c0004;
        public static final int play_pause_stop_layout=0x7f0c0006;
        public static final int player_parentlayout=0x7f0c0013;
        public static final int playericon=0x7f0c002b;
        public static final int playing_time=0x7f0c0031;
        public static final int popup_root=0x7f0c006b;
        public static final int progressSeekBar=0x7f0c002f;
        public static final int progress_bar=0x7f0c0036;
        public static final int rec_button_layout=0x7f0c005f;
        public static final int rec_pause_stop_layout=0x7f0c0061;
        public static final int record_list=0x7f0c0012;
        public static final int record_player=0x7f0c0014;
        public static final int recording_duration=0x7f0c005e;
        public static final int recording_time=0x7f0c005c;
        public static final int root_progress=0x7f0c0034;
        public static final int select_action_delete=0x7f0c0079;
        public static final int select_action_export=0x7f0c007c;
        public static final int select_action_import=0x7f0c007d;
        public static final int select_action_share=0x7f0c007a;
        public static final int select_action_upload=0x7f0c007b;
        public static final int selection_menu=0x7f0c006d;
        public static final int shared_icon=0x7f0c006e;
        public static final int shared_text=0x7f0c006f;
        public static final int slash=0x7f0c005d;
        public static final int slider=0x7f0c0003;
        public static final int sound_quality_layout=0x7f0c0067;
        public static final int soundquality_high=0x7f0c0068;
        public static final int soundquality_mms=0x7f0c006a;
        public static final int soundquality_normal=0x7f0c0069;
        public static final int soundquality_separate_bottom=0x7f0c0065;
        public static final int soundquality_separate_text=0x7f0c0066;
        public static final int soundquality_separate_top=0x7f0c0064;
        public static final int text11=0x7f0c000b;
        public static final int text21=0x7f0c000c;
        public static final int text22=0x7f0c000d;
        public static final int timer_bg=0x7f0c002c;
        public static final int xxxxx=0x7f0c002d;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class layout {
        public static final int deletemode_list=0x7f030000;
        public static final int edit_voice_data=0x7f030001;
        public static final int empty_list=0x7f030002;
        public static final int list_array=0x7f030003;
        public static final int list_array_deletemode=0x7f030004;
        public static final int list_player_main=0x7f030005;
        public static final int media_scanning_popup=0x7f030006;
        public static final int notification_layout=0x7f030007;
        public static final int player=0x7f030008;
        public static final int player_for_msg=0x7f030009;
        public static final int progress_dialog=0x7f03000a;
        public static final int recorder_main=0x7f03000b;
        public static final int rename=0x7f03000c;
        public static final int select_dialog_singlechoice=0x7f03000d;
        public static final int selectmode_drowdown_view=0x7f03000e;
        public static final int shared_list_array=0x7f03000f;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class menu {
        public static final int menu_actions=0x7f0b0000;
        public static final int select_action=0x7f0b0001;
        public static final int select_mode_dropdown_action=0x7f0b0002;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class plurals {
        public static final int selected_message_count=0x7f080000;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class string {
        public static final int Album_Name=0x7f070016;
        public static final int Apply=0x7f07000d;
        public static final int Artist_Name=0x7f070015;
        public static final int Cancel=0x7f07000c;
        public static final int Dialog_Cancel_MSG=0x7f070009;
        public static final int Dialog_Cancel_Title=0x7f07000a;
        public static final int Dialog_Deleted_MSG=0x7f070008;
        public static final int Dialog_Question_Delete_MSG=0x7f070007;
        public static final int Dialog_Saved_MSG=0x7f070005;
        public static final int Dialog_SetRingtone_MSG=0x7f070006;
        public static final int No=0x7f07000f;
        public static final int OK=0x7f07000b;
        public static final int Stop_FullMemory=0x7f07002e;
        public static final int Toast_FullMemory=0x7f07002f;
        public static final int Voice=0x7f070039;
        public static final int Yes=0x7f07000e;
        public static final int app_name=0x7f070000;
        public static final int androidbeam_noti_transfer_x=0x7f070060;
        public static final int attach=0x7f07002b;
        public static final int attached=0x7f07002c;
        public static final int battery_low=0x7f070046;
        public static final int battery_low_run=0x7f070047;
        public static final int create_new_file=0x7f070021;
        public static final int createnew=0x7f070004;
        public static final int current_point=0x7f070043;
        public static final int default_saved_name=0x7f070045;
        public static final int delete=0x7f070011;
        public static final int delete_start_failed=0x7f07005d;
        public static final int deletemode_list_update=0x7f07004d;
        public static final int deleting=0x7f070012;
        public static final int deselect_all=0x7f070014;
        public static final int done=0x7f070010;
        public static final int edit_comment=0x7f070036;
        public static final int edit_comment1=0x7f070037;
        public static final int edit_comment2=0x7f070038;
        public static final int edit_complete=0x7f070035;
        public static final int edit_failed=0x7f07004f;
        public static final int edit_file_name=0x7f07003e;
        public static final int edit_title=0x7f070048;
        public static final int edited_time=0x7f070042;
        public static final int empty=0x7f070033;
        public static final int excute_error=0x7f070054;
        public static final int export=0x7f070053;
        public static final int export_to_original=0x7f070064;
        public static final int exported=0x7f070059;
        public static final int fingerscan_fail=0x7f07005b;
        public static final int import_from_voicerecorder=0x7f070052;
        public static final int import_no_data=0x7f07005f;
        public static final int import_to_voicerecorder=0x7f070063;
        public static final int initTime=0x7f070030;
        public static final int invalid_fillename=0x7f070019;
        public static final int invalid_fillename_empty=0x7f070017;
        public static final int invalid_fillename_title=0x7f070018;
        public static final int invalid_imoji=0x7f07001a;
        public static final int list=0x7f070024;
        public static final int loading=0x7f070058;
        public static final int media_scan=0x7f07003b;
        public static final int menu=0x7f070025;
        public static final int move_to_safebox=0x7f070056;
        public static final int moving=0x7f070055;
        public static final int no_data=0x7f070034;
        public static final int not_enough_memory=0x7f07005a;
        public static final int onesec=0x7f070001;
        public static final int overrite_existing_file=0x7f070020;
        public static final int pause=0x7f070027;
        public static final int play=0x7f070029;
        public static final int playback_failed=0x7f07004e;
        public static final int record=0x7f070026;
        public static final int record_canceled=0x7f070032;
        public static final int record_failed=0x7f070023;
        public static final int recording_quality=0x7f070062;
        public static final int recording_start_fail=0x7f07004c;
        public static final int rename=0x7f070003;
        public static final int rename_failed=0x7f070051;
        public static final int renamed=0x7f070002;
        public static final int same_file=0x7f07003c;
        public static final int save_location=0x7f07001d;
        public static final int save_location_internal=0x7f07001e;
        public static final int save_location_sd=0x7f07001f;
        public static final int sdcard_error=0x7f07003d;
        public static final int select_all=0x7f070013;
        public static final int send=0x7f070050;
        public static final int settings=0x7f070041;
        public static final int share=0x7f07001b;
        public static final int share_start_failed=0x7f07005e;
        public static final int slash=0x7f070031;
        public static final int soundquality_high=0x7f070049;
        public static final int soundquality_mms=0x7f07004b;
        public static final int soundquality_normal=0x7f07004a;
        public static final int stop=0x7f070028;
        public static final int storage=0x7f070044;
        public static final int title_save_way=0x7f070022;
        public static final int transfer_start_failed=0x7f07005c;
        public static final int unable_edit=0x7f07003f;
        public static final int unable_edit_format=0x7f070040;
        public static final int unable_to_play_during_call=0x7f070061;
        public static final int unable_usingPVM=0x7f07002d;
        public static final int unknown=0x7f07001c;
        public static final int unmounted_sdcard=0x7f07003a;
        public static final int upload=0x7f07002a;
        public static final int view_safebox_record_list=0x7f070057;
    }
    /**
     * 테마나 style 관련 정의가 자동 생성되는 클래스
     */
    public static final class style {
        public static final int ProgressPopup_Spinner_Large=0x7f0a0001;
        public static final int Theme_TransPopup=0x7f0a0000;
        public static final int confirmbutton_text_style=0x7f0a0002;
        public static final int empty_text_style=0x7f0a0008;
        public static final int listitem_subtext_style=0x7f0a0004;
        public static final int listitem_subtext_style_deletemode=0x7f0a0006;
        public static final int listitem_titletext_style=0x7f0a0003;
        public static final int listitem_titletext_style_deletemode=0x7f0a0005;
        public static final int rename_contenttext_style=0x7f0a0007;
    }
    /**
     * 리소스용 정의가 자동 생성되는 클래스
     */
    public static final class styleable {
        public static final int[] Theme = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
        /**
         * The attribute for listMultiSelector in the Theme array.
         */
        public static final int Theme_listMultiSelector = 4;
        /**
         * The attribute for listSelector in the Theme array.
         */
        public static final int Theme_listSelector = 3;
        /**
         * The attribute for textAppearanceListDateItem in the Theme array.
         */
        public static final int Theme_textAppearanceListDateItem = 1;
        /**
         * The attribute for textAppearanceListTextItem in the Theme array.
         */
        public static final int Theme_textAppearanceListTextItem = 0;
        /**
         * The attribute for textAppearanceListTimeItem in the Theme array.
         */
        public static final int Theme_textAppearanceListTimeItem = 2;
    }
    public static final class xml {
        public static final int custom_preference_list_line2=0x7f040000;
        public static final int voicerecorder_preferences=0x7f040001;
    }
}
