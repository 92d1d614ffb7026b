package com.hihonor.uikit.phone.hwcolumnlayout;

/**
 * drawable映射关系
 */
public final class R$drawable {
    /**
     * abc_ab_share_pack_mtrl_alpha id
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

    /**
     * abc_action_bar_item_background_material id
     */
    public static final int abc_action_bar_item_background_material = 0x7f080008;

    /**
     * abc_btn_borderless_material id
     */
    public static final int abc_btn_borderless_material = 0x7f080009;

    /**
     * abc_btn_check_material id
     */
    public static final int abc_btn_check_material = 0x7f08000a;

    /**
     * abc_btn_check_material_anim id
     */
    public static final int abc_btn_check_material_anim = 0x7f08000b;

    /**
     * abc_btn_check_to_on_mtrl_000 id
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;

    /**
     * abc_btn_check_to_on_mtrl_015 id
     */
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;

    /**
     * abc_btn_colored_material id
     */
    public static final int abc_btn_colored_material = 0x7f08000e;

    /**
     * abc_btn_default_mtrl_shape id
     */
    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;

    /**
     * abc_btn_radio_material id
     */
    public static final int abc_btn_radio_material = 0x7f080010;

    /**
     * abc_btn_radio_material_anim id
     */
    public static final int abc_btn_radio_material_anim = 0x7f080011;

    /**
     * abc_btn_radio_to_on_mtrl_000 id
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;

    /**
     * abc_btn_radio_to_on_mtrl_015 id
     */
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;

    /**
     * abc_btn_switch_to_on_mtrl_00001 id
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;

    /**
     * abc_btn_switch_to_on_mtrl_00012 id
     */
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;

    /**
     * abc_cab_background_internal_bg id
     */
    public static final int abc_cab_background_internal_bg = 0x7f080016;

    /**
     * abc_cab_background_top_material id
     */
    public static final int abc_cab_background_top_material = 0x7f080017;

    /**
     * abc_cab_background_top_mtrl_alpha id
     */
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;

    /**
     * abc_control_background_material id
     */
    public static final int abc_control_background_material = 0x7f080019;

    /**
     * abc_dialog_material_background id
     */
    public static final int abc_dialog_material_background = 0x7f08001a;

    /**
     * abc_edit_text_material id
     */
    public static final int abc_edit_text_material = 0x7f08001b;

    /**
     * abc_ic_ab_back_material id
     */
    public static final int abc_ic_ab_back_material = 0x7f08001c;

    /**
     * abc_ic_arrow_drop_right_black_24dp id
     */
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;

    /**
     * abc_ic_clear_material id
     */
    public static final int abc_ic_clear_material = 0x7f08001e;

    /**
     * abc_ic_commit_search_api_mtrl_alpha id
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;

    /**
     * abc_ic_go_search_api_material id
     */
    public static final int abc_ic_go_search_api_material = 0x7f080020;

    /**
     * abc_ic_menu_copy_mtrl_am_alpha id
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;

    /**
     * abc_ic_menu_cut_mtrl_alpha id
     */
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;

    /**
     * abc_ic_menu_overflow_material id
     */
    public static final int abc_ic_menu_overflow_material = 0x7f080023;

    /**
     * abc_ic_menu_paste_mtrl_am_alpha id
     */
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;

    /**
     * abc_ic_menu_selectall_mtrl_alpha id
     */
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;

    /**
     * abc_ic_menu_share_mtrl_alpha id
     */
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;

    /**
     * abc_ic_search_api_material id
     */
    public static final int abc_ic_search_api_material = 0x7f080027;

    /**
     * abc_ic_star_black_16dp id
     */
    public static final int abc_ic_star_black_16dp = 0x7f080028;

    /**
     * abc_ic_star_black_36dp id
     */
    public static final int abc_ic_star_black_36dp = 0x7f080029;

    /**
     * abc_ic_star_black_48dp id
     */
    public static final int abc_ic_star_black_48dp = 0x7f08002a;

    /**
     * abc_ic_star_half_black_16dp id
     */
    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;

    /**
     * abc_ic_star_half_black_36dp id
     */
    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;

    /**
     * abc_ic_star_half_black_48dp id
     */
    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;

    /**
     * abc_ic_voice_search_api_material id
     */
    public static final int abc_ic_voice_search_api_material = 0x7f08002e;

    /**
     * abc_item_background_holo_dark id
     */
    public static final int abc_item_background_holo_dark = 0x7f08002f;

    /**
     * abc_item_background_holo_light id
     */
    public static final int abc_item_background_holo_light = 0x7f080030;

    /**
     * abc_list_divider_material id
     */
    public static final int abc_list_divider_material = 0x7f080031;

    /**
     * abc_list_divider_mtrl_alpha id
     */
    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;

    /**
     * abc_list_focused_holo id
     */
    public static final int abc_list_focused_holo = 0x7f080033;

    /**
     * abc_list_longpressed_holo id
     */
    public static final int abc_list_longpressed_holo = 0x7f080034;

    /**
     * abc_list_pressed_holo_dark id
     */
    public static final int abc_list_pressed_holo_dark = 0x7f080035;

    /**
     * abc_list_pressed_holo_light id
     */
    public static final int abc_list_pressed_holo_light = 0x7f080036;

    /**
     * abc_list_selector_background_transition_holo_dark id
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;

    /**
     * abc_list_selector_background_transition_holo_light id
     */
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;

    /**
     * abc_list_selector_disabled_holo_dark id
     */
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;

    /**
     * abc_list_selector_disabled_holo_light id
     */
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;

    /**
     * abc_list_selector_holo_dark id
     */
    public static final int abc_list_selector_holo_dark = 0x7f08003b;

    /**
     * abc_list_selector_holo_light id
     */
    public static final int abc_list_selector_holo_light = 0x7f08003c;

    /**
     * abc_menu_hardkey_panel_mtrl_mult id
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;

    /**
     * abc_popup_background_mtrl_mult id
     */
    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;

    /**
     * abc_ratingbar_indicator_material id
     */
    public static final int abc_ratingbar_indicator_material = 0x7f08003f;

    /**
     * abc_ratingbar_material id
     */
    public static final int abc_ratingbar_material = 0x7f080040;

    /**
     * abc_ratingbar_small_material id
     */
    public static final int abc_ratingbar_small_material = 0x7f080041;

    /**
     * abc_scrubber_control_off_mtrl_alpha id
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;

    /**
     * abc_scrubber_control_to_pressed_mtrl_000 id
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;

    /**
     * abc_scrubber_control_to_pressed_mtrl_005 id
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;

    /**
     * abc_scrubber_primary_mtrl_alpha id
     */
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;

    /**
     * abc_scrubber_track_mtrl_alpha id
     */
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;

    /**
     * abc_seekbar_thumb_material id
     */
    public static final int abc_seekbar_thumb_material = 0x7f080047;

    /**
     * abc_seekbar_tick_mark_material id
     */
    public static final int abc_seekbar_tick_mark_material = 0x7f080048;

    /**
     * abc_seekbar_track_material id
     */
    public static final int abc_seekbar_track_material = 0x7f080049;

    /**
     * abc_spinner_mtrl_am_alpha id
     */
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;

    /**
     * abc_spinner_textfield_background_material id
     */
    public static final int abc_spinner_textfield_background_material = 0x7f08004b;

    /**
     * abc_switch_thumb_material id
     */
    public static final int abc_switch_thumb_material = 0x7f08004c;

    /**
     * abc_switch_track_mtrl_alpha id
     */
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;

    /**
     * abc_tab_indicator_material id
     */
    public static final int abc_tab_indicator_material = 0x7f08004e;

    /**
     * abc_tab_indicator_mtrl_alpha id
     */
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;

    /**
     * abc_text_cursor_material id
     */
    public static final int abc_text_cursor_material = 0x7f080050;

    /**
     * abc_text_select_handle_left_mtrl_dark id
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;

    /**
     * abc_text_select_handle_left_mtrl_light id
     */
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;

    /**
     * abc_text_select_handle_middle_mtrl_dark id
     */
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;

    /**
     * abc_text_select_handle_middle_mtrl_light id
     */
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;

    /**
     * abc_text_select_handle_right_mtrl_dark id
     */
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;

    /**
     * abc_text_select_handle_right_mtrl_light id
     */
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;

    /**
     * abc_textfield_activated_mtrl_alpha id
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;

    /**
     * abc_textfield_default_mtrl_alpha id
     */
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;

    /**
     * abc_textfield_search_activated_mtrl_alpha id
     */
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;

    /**
     * abc_textfield_search_default_mtrl_alpha id
     */
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;

    /**
     * abc_textfield_search_material id
     */
    public static final int abc_textfield_search_material = 0x7f08005b;

    /**
     * abc_vector_test id
     */
    public static final int abc_vector_test = 0x7f08005c;

    /**
     * btn_checkbox_checked_mtrl id
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080079;

    /**
     * btn_checkbox_checked_to_unchecked_mtrl_animation id
     */
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08007a;

    /**
     * btn_checkbox_unchecked_mtrl id
     */
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08007b;

    /**
     * btn_checkbox_unchecked_to_checked_mtrl_animation id
     */
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007c;

    /**
     * btn_radio_off_mtrl id
     */
    public static final int btn_radio_off_mtrl = 0x7f080084;

    /**
     * btn_radio_off_to_on_mtrl_animation id
     */
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080085;

    /**
     * btn_radio_on_mtrl id
     */
    public static final int btn_radio_on_mtrl = 0x7f080086;

    /**
     * btn_radio_on_to_off_mtrl_animation id
     */
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080087;

    /**
     * hwbutton_default_large_magic id
     */
    public static final int hwbutton_default_large_magic = 0x7f0800eb;

    /**
     * hwbutton_default_large_magic_dark id
     */
    public static final int hwbutton_default_large_magic_dark = 0x7f0800ec;

    /**
     * hwbutton_default_large_magic_disable_drawable id
     */
    public static final int hwbutton_default_large_magic_disable_drawable = 0x7f0800ed;

    /**
     * hwbutton_default_large_magic_disable_drawable_dark id
     */
    public static final int hwbutton_default_large_magic_disable_drawable_dark = 0x7f0800ee;

    /**
     * hwbutton_default_large_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_default_large_magic_disable_drawable_translucent = 0x7f0800ef;

    /**
     * hwbutton_default_large_magic_drawable id
     */
    public static final int hwbutton_default_large_magic_drawable = 0x7f0800f0;

    /**
     * hwbutton_default_large_magic_drawable_dark id
     */
    public static final int hwbutton_default_large_magic_drawable_dark = 0x7f0800f1;

    /**
     * hwbutton_default_large_magic_drawable_translucent id
     */
    public static final int hwbutton_default_large_magic_drawable_translucent = 0x7f0800f2;

    /**
     * hwbutton_default_large_magic_pressed_layer id
     */
    public static final int hwbutton_default_large_magic_pressed_layer = 0x7f0800f3;

    /**
     * hwbutton_default_large_magic_pressed_layer_dark id
     */
    public static final int hwbutton_default_large_magic_pressed_layer_dark = 0x7f0800f4;

    /**
     * hwbutton_default_large_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_default_large_magic_pressed_layer_translucent = 0x7f0800f5;

    /**
     * hwbutton_default_large_magic_translucent id
     */
    public static final int hwbutton_default_large_magic_translucent = 0x7f0800f6;

    /**
     * hwbutton_default_magic id
     */
    public static final int hwbutton_default_magic = 0x7f0800f7;

    /**
     * hwbutton_default_magic_blur_dark id
     */
    public static final int hwbutton_default_magic_blur_dark = 0x7f0800f8;

    /**
     * hwbutton_default_magic_blur_light id
     */
    public static final int hwbutton_default_magic_blur_light = 0x7f0800f9;

    /**
     * hwbutton_default_magic_dark id
     */
    public static final int hwbutton_default_magic_dark = 0x7f0800fa;

    /**
     * hwbutton_default_magic_disable_drawable id
     */
    public static final int hwbutton_default_magic_disable_drawable = 0x7f0800fb;

    /**
     * hwbutton_default_magic_disable_drawable_dark id
     */
    public static final int hwbutton_default_magic_disable_drawable_dark = 0x7f0800fc;

    /**
     * hwbutton_default_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_default_magic_disable_drawable_translucent = 0x7f0800fd;

    /**
     * hwbutton_default_magic_drawable id
     */
    public static final int hwbutton_default_magic_drawable = 0x7f0800fe;

    /**
     * hwbutton_default_magic_drawable_blur id
     */
    public static final int hwbutton_default_magic_drawable_blur = 0x7f0800ff;

    /**
     * hwbutton_default_magic_drawable_blur_dark id
     */
    public static final int hwbutton_default_magic_drawable_blur_dark = 0x7f080100;

    /**
     * hwbutton_default_magic_drawable_dark id
     */
    public static final int hwbutton_default_magic_drawable_dark = 0x7f080101;

    /**
     * hwbutton_default_magic_drawable_pressed_blur id
     */
    public static final int hwbutton_default_magic_drawable_pressed_blur = 0x7f080102;

    /**
     * hwbutton_default_magic_drawable_pressed_blur_dark id
     */
    public static final int hwbutton_default_magic_drawable_pressed_blur_dark = 0x7f080103;

    /**
     * hwbutton_default_magic_drawable_translucent id
     */
    public static final int hwbutton_default_magic_drawable_translucent = 0x7f080104;

    /**
     * hwbutton_default_magic_pressed_layer id
     */
    public static final int hwbutton_default_magic_pressed_layer = 0x7f080105;

    /**
     * hwbutton_default_magic_pressed_layer_dark id
     */
    public static final int hwbutton_default_magic_pressed_layer_dark = 0x7f080106;

    /**
     * hwbutton_default_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_default_magic_pressed_layer_translucent = 0x7f080107;

    /**
     * hwbutton_default_magic_translucent id
     */
    public static final int hwbutton_default_magic_translucent = 0x7f080108;

    /**
     * hwbutton_default_small_magic id
     */
    public static final int hwbutton_default_small_magic = 0x7f080109;

    /**
     * hwbutton_default_small_magic_dark id
     */
    public static final int hwbutton_default_small_magic_dark = 0x7f08010a;

    /**
     * hwbutton_default_small_magic_disable_drawable id
     */
    public static final int hwbutton_default_small_magic_disable_drawable = 0x7f08010b;

    /**
     * hwbutton_default_small_magic_disable_drawable_dark id
     */
    public static final int hwbutton_default_small_magic_disable_drawable_dark = 0x7f08010c;

    /**
     * hwbutton_default_small_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_default_small_magic_disable_drawable_translucent = 0x7f08010d;

    /**
     * hwbutton_default_small_magic_drawable id
     */
    public static final int hwbutton_default_small_magic_drawable = 0x7f08010e;

    /**
     * hwbutton_default_small_magic_drawable_dark id
     */
    public static final int hwbutton_default_small_magic_drawable_dark = 0x7f08010f;

    /**
     * hwbutton_default_small_magic_drawable_translucent id
     */
    public static final int hwbutton_default_small_magic_drawable_translucent = 0x7f080110;

    /**
     * hwbutton_default_small_magic_pressed_layer id
     */
    public static final int hwbutton_default_small_magic_pressed_layer = 0x7f080111;

    /**
     * hwbutton_default_small_magic_pressed_layer_dark id
     */
    public static final int hwbutton_default_small_magic_pressed_layer_dark = 0x7f080112;

    /**
     * hwbutton_default_small_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_default_small_magic_pressed_layer_translucent = 0x7f080113;

    /**
     * hwbutton_default_small_magic_translucent id
     */
    public static final int hwbutton_default_small_magic_translucent = 0x7f080114;

    /**
     * hwbutton_emphasize_large_magic id
     */
    public static final int hwbutton_emphasize_large_magic = 0x7f080115;

    /**
     * hwbutton_emphasize_large_magic_dark id
     */
    public static final int hwbutton_emphasize_large_magic_dark = 0x7f080116;

    /**
     * hwbutton_emphasize_large_magic_disable_drawable id
     */
    public static final int hwbutton_emphasize_large_magic_disable_drawable = 0x7f080117;

    /**
     * hwbutton_emphasize_large_magic_disable_drawable_dark id
     */
    public static final int hwbutton_emphasize_large_magic_disable_drawable_dark = 0x7f080118;

    /**
     * hwbutton_emphasize_large_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_emphasize_large_magic_disable_drawable_translucent = 0x7f080119;

    /**
     * hwbutton_emphasize_large_magic_drawable id
     */
    public static final int hwbutton_emphasize_large_magic_drawable = 0x7f08011a;

    /**
     * hwbutton_emphasize_large_magic_drawable_dark id
     */
    public static final int hwbutton_emphasize_large_magic_drawable_dark = 0x7f08011b;

    /**
     * hwbutton_emphasize_large_magic_drawable_translucent id
     */
    public static final int hwbutton_emphasize_large_magic_drawable_translucent = 0x7f08011c;

    /**
     * hwbutton_emphasize_large_magic_pressed_layer id
     */
    public static final int hwbutton_emphasize_large_magic_pressed_layer = 0x7f08011d;

    /**
     * hwbutton_emphasize_large_magic_pressed_layer_dark id
     */
    public static final int hwbutton_emphasize_large_magic_pressed_layer_dark = 0x7f08011e;

    /**
     * hwbutton_emphasize_large_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_emphasize_large_magic_pressed_layer_translucent = 0x7f08011f;

    /**
     * hwbutton_emphasize_large_magic_translucent id
     */
    public static final int hwbutton_emphasize_large_magic_translucent = 0x7f080120;

    /**
     * hwbutton_emphasize_magic id
     */
    public static final int hwbutton_emphasize_magic = 0x7f080121;

    /**
     * hwbutton_emphasize_magic_dark id
     */
    public static final int hwbutton_emphasize_magic_dark = 0x7f080122;

    /**
     * hwbutton_emphasize_magic_disable_drawable id
     */
    public static final int hwbutton_emphasize_magic_disable_drawable = 0x7f080123;

    /**
     * hwbutton_emphasize_magic_disable_drawable_dark id
     */
    public static final int hwbutton_emphasize_magic_disable_drawable_dark = 0x7f080124;

    /**
     * hwbutton_emphasize_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_emphasize_magic_disable_drawable_translucent = 0x7f080125;

    /**
     * hwbutton_emphasize_magic_drawable id
     */
    public static final int hwbutton_emphasize_magic_drawable = 0x7f080126;

    /**
     * hwbutton_emphasize_magic_drawable_dark id
     */
    public static final int hwbutton_emphasize_magic_drawable_dark = 0x7f080127;

    /**
     * hwbutton_emphasize_magic_drawable_translucent id
     */
    public static final int hwbutton_emphasize_magic_drawable_translucent = 0x7f080128;

    /**
     * hwbutton_emphasize_magic_pressed_layer id
     */
    public static final int hwbutton_emphasize_magic_pressed_layer = 0x7f080129;

    /**
     * hwbutton_emphasize_magic_pressed_layer_dark id
     */
    public static final int hwbutton_emphasize_magic_pressed_layer_dark = 0x7f08012a;

    /**
     * hwbutton_emphasize_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_emphasize_magic_pressed_layer_translucent = 0x7f08012b;

    /**
     * hwbutton_emphasize_magic_translucent id
     */
    public static final int hwbutton_emphasize_magic_translucent = 0x7f08012c;

    /**
     * hwbutton_emphasize_small_magic id
     */
    public static final int hwbutton_emphasize_small_magic = 0x7f08012d;

    /**
     * hwbutton_emphasize_small_magic_dark id
     */
    public static final int hwbutton_emphasize_small_magic_dark = 0x7f08012e;

    /**
     * hwbutton_emphasize_small_magic_disable_drawable id
     */
    public static final int hwbutton_emphasize_small_magic_disable_drawable = 0x7f08012f;

    /**
     * hwbutton_emphasize_small_magic_disable_drawable_dark id
     */
    public static final int hwbutton_emphasize_small_magic_disable_drawable_dark = 0x7f080130;

    /**
     * hwbutton_emphasize_small_magic_disable_drawable_translucent id
     */
    public static final int hwbutton_emphasize_small_magic_disable_drawable_translucent = 0x7f080131;

    /**
     * hwbutton_emphasize_small_magic_drawable id
     */
    public static final int hwbutton_emphasize_small_magic_drawable = 0x7f080132;

    /**
     * hwbutton_emphasize_small_magic_drawable_dark id
     */
    public static final int hwbutton_emphasize_small_magic_drawable_dark = 0x7f080133;

    /**
     * hwbutton_emphasize_small_magic_drawable_translucent id
     */
    public static final int hwbutton_emphasize_small_magic_drawable_translucent = 0x7f080134;

    /**
     * hwbutton_emphasize_small_magic_pressed_layer id
     */
    public static final int hwbutton_emphasize_small_magic_pressed_layer = 0x7f080135;

    /**
     * hwbutton_emphasize_small_magic_pressed_layer_dark id
     */
    public static final int hwbutton_emphasize_small_magic_pressed_layer_dark = 0x7f080136;

    /**
     * hwbutton_emphasize_small_magic_pressed_layer_translucent id
     */
    public static final int hwbutton_emphasize_small_magic_pressed_layer_translucent = 0x7f080137;

    /**
     * hwbutton_emphasize_small_magic_translucent id
     */
    public static final int hwbutton_emphasize_small_magic_translucent = 0x7f080138;

    /**
     * hwbutton_selector_borderless_magic id
     */
    public static final int hwbutton_selector_borderless_magic = 0x7f080139;

    /**
     * hwbutton_selector_borderless_magic_dark id
     */
    public static final int hwbutton_selector_borderless_magic_dark = 0x7f08013a;

    /**
     * hwbutton_text_btn_default id
     */
    public static final int hwbutton_text_btn_default = 0x7f08013b;

    /**
     * hwbutton_text_btn_pressed id
     */
    public static final int hwbutton_text_btn_pressed = 0x7f08013c;

    /**
     * hwbutton_text_btn_pressed_dark id
     */
    public static final int hwbutton_text_btn_pressed_dark = 0x7f08013d;

    /**
     * hwbutton_transparentmagic id
     */
    public static final int hwbutton_transparentmagic = 0x7f08013e;

    /**
     * hwprogressbar_horizontal_magic id
     */
    public static final int hwprogressbar_horizontal_magic = 0x7f0801cc;

    /**
     * hwprogressbar_horizontal_magic_dark id
     */
    public static final int hwprogressbar_horizontal_magic_dark = 0x7f0801cd;

    /**
     * magic_horizontal_bolded_divider id
     */
    public static final int magic_horizontal_bolded_divider = 0x7f08065e;

    /**
     * magic_horizontal_bolded_divider_dark id
     */
    public static final int magic_horizontal_bolded_divider_dark = 0x7f08065f;

    /**
     * magic_horizontal_bolded_divider_no_padding id
     */
    public static final int magic_horizontal_bolded_divider_no_padding = 0x7f080660;

    /**
     * magic_horizontal_bolded_divider_no_padding_dark id
     */
    public static final int magic_horizontal_bolded_divider_no_padding_dark = 0x7f080661;

    /**
     * magic_horizontal_divider id
     */
    public static final int magic_horizontal_divider = 0x7f080662;

    /**
     * magic_horizontal_divider_dark id
     */
    public static final int magic_horizontal_divider_dark = 0x7f080663;

    /**
     * magic_horizontal_divider_nopadding id
     */
    public static final int magic_horizontal_divider_nopadding = 0x7f080664;

    /**
     * magic_horizontal_divider_nopadding_dark id
     */
    public static final int magic_horizontal_divider_nopadding_dark = 0x7f080665;

    /**
     * magic_launchercard_public_btn id
     */
    public static final int magic_launchercard_public_btn = 0x7f080666;

    /**
     * magic_launchercard_public_btn_dark id
     */
    public static final int magic_launchercard_public_btn_dark = 0x7f080667;

    /**
     * magic_launchercard_public_btn_disable_drawable id
     */
    public static final int magic_launchercard_public_btn_disable_drawable = 0x7f080668;

    /**
     * magic_launchercard_public_btn_disable_drawable_dark id
     */
    public static final int magic_launchercard_public_btn_disable_drawable_dark = 0x7f080669;

    /**
     * magic_launchercard_public_btn_drawable id
     */
    public static final int magic_launchercard_public_btn_drawable = 0x7f08066a;

    /**
     * magic_launchercard_public_btn_drawable_dark id
     */
    public static final int magic_launchercard_public_btn_drawable_dark = 0x7f08066b;

    /**
     * magicui_hovered id
     */
    public static final int magicui_hovered = 0x7f08066c;

    /**
     * magicui_hovered_borderless id
     */
    public static final int magicui_hovered_borderless = 0x7f08066d;

    /**
     * magicui_hovered_borderless_dark id
     */
    public static final int magicui_hovered_borderless_dark = 0x7f08066e;

    /**
     * magicui_hovered_borderless_translucent id
     */
    public static final int magicui_hovered_borderless_translucent = 0x7f08066f;

    /**
     * magicui_hovered_dark id
     */
    public static final int magicui_hovered_dark = 0x7f080670;

    /**
     * magicui_hovered_large id
     */
    public static final int magicui_hovered_large = 0x7f080671;

    /**
     * magicui_hovered_large_dark id
     */
    public static final int magicui_hovered_large_dark = 0x7f080672;

    /**
     * magicui_hovered_large_translucent id
     */
    public static final int magicui_hovered_large_translucent = 0x7f080673;

    /**
     * magicui_hovered_small id
     */
    public static final int magicui_hovered_small = 0x7f080677;

    /**
     * magicui_hovered_small_dark id
     */
    public static final int magicui_hovered_small_dark = 0x7f080678;

    /**
     * magicui_hovered_small_translucent id
     */
    public static final int magicui_hovered_small_translucent = 0x7f080679;

    /**
     * magicui_hovered_translucent id
     */
    public static final int magicui_hovered_translucent = 0x7f08067a;

    /**
     * notification_action_background id
     */
    public static final int notification_action_background = 0x7f08068b;

    /**
     * notification_bg id
     */
    public static final int notification_bg = 0x7f08068c;

    /**
     * notification_bg_low id
     */
    public static final int notification_bg_low = 0x7f08068d;

    /**
     * notification_bg_low_normal id
     */
    public static final int notification_bg_low_normal = 0x7f08068e;

    /**
     * notification_bg_low_pressed id
     */
    public static final int notification_bg_low_pressed = 0x7f08068f;

    /**
     * notification_bg_normal id
     */
    public static final int notification_bg_normal = 0x7f080690;

    /**
     * notification_bg_normal_pressed id
     */
    public static final int notification_bg_normal_pressed = 0x7f080691;

    /**
     * notification_icon_background id
     */
    public static final int notification_icon_background = 0x7f080692;

    /**
     * notification_template_icon_bg id
     */
    public static final int notification_template_icon_bg = 0x7f080693;

    /**
     * notification_template_icon_low_bg id
     */
    public static final int notification_template_icon_low_bg = 0x7f080694;

    /**
     * notification_tile_bg id
     */
    public static final int notification_tile_bg = 0x7f080695;

    /**
     * notify_panel_notification_icon_bg id
     */
    public static final int notify_panel_notification_icon_bg = 0x7f080699;

    /**
     * tooltip_frame_dark id
     */
    public static final int tooltip_frame_dark = 0x7f0806be;

    /**
     * tooltip_frame_light id
     */
    public static final int tooltip_frame_light = 0x7f0806bf;

    /**
     * Private constructor for Public Constant Class
     */
    private R$drawable() {
    }
}
