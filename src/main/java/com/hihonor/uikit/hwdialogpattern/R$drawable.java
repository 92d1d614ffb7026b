package com.hihonor.uikit.hwdialogpattern;

/**
 * Resource definition of drawable
 */
public final class R$drawable {
    /**
     * Private constructor.
     */
    private R$drawable() { }

    /**
     * UIKIT resource definition of abc_ab_share_pack_mtrl_alpha
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    /**
     * UIKIT resource definition of abc_action_bar_item_background_material
     */
    public static final int abc_action_bar_item_background_material = 2131230728;

    /**
     * UIKIT resource definition of abc_btn_borderless_material
     */
    public static final int abc_btn_borderless_material = 2131230729;

    /**
     * UIKIT resource definition of abc_btn_check_material
     */
    public static final int abc_btn_check_material = 2131230730;

    /**
     * UIKIT resource definition of abc_btn_check_material_anim
     */
    public static final int abc_btn_check_material_anim = 2131230731;

    /**
     * UIKIT resource definition of abc_btn_check_to_on_mtrl_000
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

    /**
     * UIKIT resource definition of abc_btn_check_to_on_mtrl_015
     */
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

    /**
     * UIKIT resource definition of abc_btn_colored_material
     */
    public static final int abc_btn_colored_material = 2131230734;

    /**
     * UIKIT resource definition of abc_btn_default_mtrl_shape
     */
    public static final int abc_btn_default_mtrl_shape = 2131230735;

    /**
     * UIKIT resource definition of abc_btn_radio_material
     */
    public static final int abc_btn_radio_material = 2131230736;

    /**
     * UIKIT resource definition of abc_btn_radio_material_anim
     */
    public static final int abc_btn_radio_material_anim = 2131230737;

    /**
     * UIKIT resource definition of abc_btn_radio_to_on_mtrl_000
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

    /**
     * UIKIT resource definition of abc_btn_radio_to_on_mtrl_015
     */
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

    /**
     * UIKIT resource definition of abc_btn_switch_to_on_mtrl_00001
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

    /**
     * UIKIT resource definition of abc_btn_switch_to_on_mtrl_00012
     */
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

    /**
     * UIKIT resource definition of abc_cab_background_internal_bg
     */
    public static final int abc_cab_background_internal_bg = 2131230742;

    /**
     * UIKIT resource definition of abc_cab_background_top_material
     */
    public static final int abc_cab_background_top_material = 2131230743;

    /**
     * UIKIT resource definition of abc_cab_background_top_mtrl_alpha
     */
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

    /**
     * UIKIT resource definition of abc_control_background_material
     */
    public static final int abc_control_background_material = 2131230745;

    /**
     * UIKIT resource definition of abc_dialog_material_background
     */
    public static final int abc_dialog_material_background = 2131230746;

    /**
     * UIKIT resource definition of abc_edit_text_material
     */
    public static final int abc_edit_text_material = 2131230747;

    /**
     * UIKIT resource definition of abc_ic_ab_back_material
     */
    public static final int abc_ic_ab_back_material = 2131230748;

    /**
     * UIKIT resource definition of abc_ic_arrow_drop_right_black_24dp
     */
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

    /**
     * UIKIT resource definition of abc_ic_clear_material
     */
    public static final int abc_ic_clear_material = 2131230750;

    /**
     * UIKIT resource definition of abc_ic_commit_search_api_mtrl_alpha
     */
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

    /**
     * UIKIT resource definition of abc_ic_go_search_api_material
     */
    public static final int abc_ic_go_search_api_material = 2131230752;

    /**
     * UIKIT resource definition of abc_ic_menu_copy_mtrl_am_alpha
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

    /**
     * UIKIT resource definition of abc_ic_menu_cut_mtrl_alpha
     */
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

    /**
     * UIKIT resource definition of abc_ic_menu_overflow_material
     */
    public static final int abc_ic_menu_overflow_material = 2131230755;

    /**
     * UIKIT resource definition of abc_ic_menu_paste_mtrl_am_alpha
     */
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

    /**
     * UIKIT resource definition of abc_ic_menu_selectall_mtrl_alpha
     */
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

    /**
     * UIKIT resource definition of abc_ic_menu_share_mtrl_alpha
     */
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

    /**
     * UIKIT resource definition of abc_ic_search_api_material
     */
    public static final int abc_ic_search_api_material = 2131230759;

    /**
     * UIKIT resource definition of abc_ic_star_black_16dp
     */
    public static final int abc_ic_star_black_16dp = 2131230760;

    /**
     * UIKIT resource definition of abc_ic_star_black_36dp
     */
    public static final int abc_ic_star_black_36dp = 2131230761;

    /**
     * UIKIT resource definition of abc_ic_star_black_48dp
     */
    public static final int abc_ic_star_black_48dp = 2131230762;

    /**
     * UIKIT resource definition of abc_ic_star_half_black_16dp
     */
    public static final int abc_ic_star_half_black_16dp = 2131230763;

    /**
     * UIKIT resource definition of abc_ic_star_half_black_36dp
     */
    public static final int abc_ic_star_half_black_36dp = 2131230764;

    /**
     * UIKIT resource definition of abc_ic_star_half_black_48dp
     */
    public static final int abc_ic_star_half_black_48dp = 2131230765;

    /**
     * UIKIT resource definition of abc_ic_voice_search_api_material
     */
    public static final int abc_ic_voice_search_api_material = 2131230766;

    /**
     * UIKIT resource definition of abc_item_background_holo_dark
     */
    public static final int abc_item_background_holo_dark = 2131230767;

    /**
     * UIKIT resource definition of abc_item_background_holo_light
     */
    public static final int abc_item_background_holo_light = 2131230768;

    /**
     * UIKIT resource definition of abc_list_divider_material
     */
    public static final int abc_list_divider_material = 2131230769;

    /**
     * UIKIT resource definition of abc_list_divider_mtrl_alpha
     */
    public static final int abc_list_divider_mtrl_alpha = 2131230770;

    /**
     * UIKIT resource definition of abc_list_focused_holo
     */
    public static final int abc_list_focused_holo = 2131230771;

    /**
     * UIKIT resource definition of abc_list_longpressed_holo
     */
    public static final int abc_list_longpressed_holo = 2131230772;

    /**
     * UIKIT resource definition of abc_list_pressed_holo_dark
     */
    public static final int abc_list_pressed_holo_dark = 2131230773;

    /**
     * UIKIT resource definition of abc_list_pressed_holo_light
     */
    public static final int abc_list_pressed_holo_light = 2131230774;

    /**
     * UIKIT resource definition of abc_list_selector_background_transition_holo_dark
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;

    /**
     * UIKIT resource definition of abc_list_selector_background_transition_holo_light
     */
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;

    /**
     * UIKIT resource definition of abc_list_selector_disabled_holo_dark
     */
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;

    /**
     * UIKIT resource definition of abc_list_selector_disabled_holo_light
     */
    public static final int abc_list_selector_disabled_holo_light = 2131230778;

    /**
     * UIKIT resource definition of abc_list_selector_holo_dark
     */
    public static final int abc_list_selector_holo_dark = 2131230779;

    /**
     * UIKIT resource definition of abc_list_selector_holo_light
     */
    public static final int abc_list_selector_holo_light = 2131230780;

    /**
     * UIKIT resource definition of abc_menu_hardkey_panel_mtrl_mult
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;

    /**
     * UIKIT resource definition of abc_popup_background_mtrl_mult
     */
    public static final int abc_popup_background_mtrl_mult = 2131230782;

    /**
     * UIKIT resource definition of abc_ratingbar_indicator_material
     */
    public static final int abc_ratingbar_indicator_material = 2131230783;

    /**
     * UIKIT resource definition of abc_ratingbar_material
     */
    public static final int abc_ratingbar_material = 2131230784;

    /**
     * UIKIT resource definition of abc_ratingbar_small_material
     */
    public static final int abc_ratingbar_small_material = 2131230785;

    /**
     * UIKIT resource definition of abc_scrubber_control_off_mtrl_alpha
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;

    /**
     * UIKIT resource definition of abc_scrubber_control_to_pressed_mtrl_000
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;

    /**
     * UIKIT resource definition of abc_scrubber_control_to_pressed_mtrl_005
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;

    /**
     * UIKIT resource definition of abc_scrubber_primary_mtrl_alpha
     */
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;

    /**
     * UIKIT resource definition of abc_scrubber_track_mtrl_alpha
     */
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;

    /**
     * UIKIT resource definition of abc_seekbar_thumb_material
     */
    public static final int abc_seekbar_thumb_material = 2131230791;

    /**
     * UIKIT resource definition of abc_seekbar_tick_mark_material
     */
    public static final int abc_seekbar_tick_mark_material = 2131230792;

    /**
     * UIKIT resource definition of abc_seekbar_track_material
     */
    public static final int abc_seekbar_track_material = 2131230793;

    /**
     * UIKIT resource definition of abc_spinner_mtrl_am_alpha
     */
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;

    /**
     * UIKIT resource definition of abc_spinner_textfield_background_material
     */
    public static final int abc_spinner_textfield_background_material = 2131230795;

    /**
     * UIKIT resource definition of abc_switch_thumb_material
     */
    public static final int abc_switch_thumb_material = 2131230796;

    /**
     * UIKIT resource definition of abc_switch_track_mtrl_alpha
     */
    public static final int abc_switch_track_mtrl_alpha = 2131230797;

    /**
     * UIKIT resource definition of abc_tab_indicator_material
     */
    public static final int abc_tab_indicator_material = 2131230798;

    /**
     * UIKIT resource definition of abc_tab_indicator_mtrl_alpha
     */
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;

    /**
     * UIKIT resource definition of abc_text_cursor_material
     */
    public static final int abc_text_cursor_material = 2131230800;

    /**
     * UIKIT resource definition of abc_text_select_handle_left_mtrl_dark
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;

    /**
     * UIKIT resource definition of abc_text_select_handle_left_mtrl_light
     */
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;

    /**
     * UIKIT resource definition of abc_text_select_handle_middle_mtrl_dark
     */
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;

    /**
     * UIKIT resource definition of abc_text_select_handle_middle_mtrl_light
     */
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;

    /**
     * UIKIT resource definition of abc_text_select_handle_right_mtrl_dark
     */
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;

    /**
     * UIKIT resource definition of abc_text_select_handle_right_mtrl_light
     */
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;

    /**
     * UIKIT resource definition of abc_textfield_activated_mtrl_alpha
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;

    /**
     * UIKIT resource definition of abc_textfield_default_mtrl_alpha
     */
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;

    /**
     * UIKIT resource definition of abc_textfield_search_activated_mtrl_alpha
     */
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;

    /**
     * UIKIT resource definition of abc_textfield_search_default_mtrl_alpha
     */
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;

    /**
     * UIKIT resource definition of abc_textfield_search_material
     */
    public static final int abc_textfield_search_material = 2131230811;

    /**
     * UIKIT resource definition of abc_vector_test
     */
    public static final int abc_vector_test = 2131230812;

    /**
     * UIKIT resource definition of btn_checkbox_checked_mtrl
     */
    public static final int btn_checkbox_checked_mtrl = 2131230841;

    /**
     * UIKIT resource definition of btn_checkbox_checked_to_unchecked_mtrl_animation
     */
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230842;

    /**
     * UIKIT resource definition of btn_checkbox_unchecked_mtrl
     */
    public static final int btn_checkbox_unchecked_mtrl = 2131230843;

    /**
     * UIKIT resource definition of btn_checkbox_unchecked_to_checked_mtrl_animation
     */
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230844;

    /**
     * UIKIT resource definition of btn_radio_off_mtrl
     */
    public static final int btn_radio_off_mtrl = 2131230852;

    /**
     * UIKIT resource definition of btn_radio_off_to_on_mtrl_animation
     */
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230853;

    /**
     * UIKIT resource definition of btn_radio_on_mtrl
     */
    public static final int btn_radio_on_mtrl = 2131230854;

    /**
     * UIKIT resource definition of btn_radio_on_to_off_mtrl_animation
     */
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230855;

    /**
     * UIKIT resource definition of hncheckbox_circle_bg_dark
     */
    public static final int hncheckbox_circle_bg_dark = 2131230915;

    /**
     * UIKIT resource definition of hncheckbox_circle_bg_light
     */
    public static final int hncheckbox_circle_bg_light = 2131230916;

    /**
     * UIKIT resource definition of hncheckbox_circle_bg_translucent
     */
    public static final int hncheckbox_circle_bg_translucent = 2131230917;

    /**
     * UIKIT resource definition of hncheckbox_circle_dark
     */
    public static final int hncheckbox_circle_dark = 2131230918;

    /**
     * UIKIT resource definition of hncheckbox_circle_dark_small
     */
    public static final int hncheckbox_circle_dark_small = 2131230919;

    /**
     * UIKIT resource definition of hncheckbox_circle_light
     */
    public static final int hncheckbox_circle_light = 2131230920;

    /**
     * UIKIT resource definition of hncheckbox_circle_light_small
     */
    public static final int hncheckbox_circle_light_small = 2131230921;

    /**
     * UIKIT resource definition of hncheckbox_circle_off_dark
     */
    public static final int hncheckbox_circle_off_dark = 2131230922;

    /**
     * UIKIT resource definition of hncheckbox_circle_off_light
     */
    public static final int hncheckbox_circle_off_light = 2131230923;

    /**
     * UIKIT resource definition of hncheckbox_circle_off_translucent
     */
    public static final int hncheckbox_circle_off_translucent = 2131230924;

    /**
     * UIKIT resource definition of hncheckbox_circle_translucent
     */
    public static final int hncheckbox_circle_translucent = 2131230925;

    /**
     * UIKIT resource definition of hncheckbox_circle_translucent_small
     */
    public static final int hncheckbox_circle_translucent_small = 2131230926;

    /**
     * UIKIT resource definition of hncheckbox_circle_with_bg_translucent
     */
    public static final int hncheckbox_circle_with_bg_translucent = 2131230927;

    /**
     * UIKIT resource definition of hncheckbox_circle_with_bg_translucent_small
     */
    public static final int hncheckbox_circle_with_bg_translucent_small = 2131230928;

    /**
     * UIKIT resource definition of hncheckbox_inner_circle_off_translucent
     */
    public static final int hncheckbox_inner_circle_off_translucent = 2131230929;

    /**
     * UIKIT resource definition of hncheckbox_tick_inner_dark
     */
    public static final int hncheckbox_tick_inner_dark = 2131230930;

    /**
     * UIKIT resource definition of hncheckbox_tick_inner_light
     */
    public static final int hncheckbox_tick_inner_light = 2131230931;

    /**
     * UIKIT resource definition of hncheckbox_tick_inner_translucent
     */
    public static final int hncheckbox_tick_inner_translucent = 2131230932;

    /**
     * UIKIT resource definition of hnradiobutton_animation_bg
     */
    public static final int hnradiobutton_animation_bg = 2131230933;

    /**
     * UIKIT resource definition of hnradiobutton_immersive_animation_bg
     */
    public static final int hnradiobutton_immersive_animation_bg = 2131230934;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_bg
     */
    public static final int hnradiobutton_tick_checked_bg = 2131230935;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_dark_bg
     */
    public static final int hnradiobutton_tick_checked_dark_bg = 2131230936;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_disable_bg
     */
    public static final int hnradiobutton_tick_checked_disable_bg = 2131230937;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_disable_dark_bg
     */
    public static final int hnradiobutton_tick_checked_disable_dark_bg = 2131230938;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_disable_translucent_bg
     */
    public static final int hnradiobutton_tick_checked_disable_translucent_bg = 2131230939;

    /**
     * UIKIT resource definition of hnradiobutton_tick_checked_translucent_bg
     */
    public static final int hnradiobutton_tick_checked_translucent_bg = 2131230940;

    /**
     * UIKIT resource definition of hnradiobutton_tick_off2on
     */
    public static final int hnradiobutton_tick_off2on = 2131230941;

    /**
     * UIKIT resource definition of hnradiobutton_tick_off2on_dark
     */
    public static final int hnradiobutton_tick_off2on_dark = 2131230942;

    /**
     * UIKIT resource definition of hnradiobutton_tick_off2on_translucent
     */
    public static final int hnradiobutton_tick_off2on_translucent = 2131230943;

    /**
     * UIKIT resource definition of hnradiobutton_tick_on2off
     */
    public static final int hnradiobutton_tick_on2off = 2131230944;

    /**
     * UIKIT resource definition of hnradiobutton_tick_on2off_dark
     */
    public static final int hnradiobutton_tick_on2off_dark = 2131230945;

    /**
     * UIKIT resource definition of hnradiobutton_tick_on2off_translucent
     */
    public static final int hnradiobutton_tick_on2off_translucent = 2131230946;

    /**
     * UIKIT resource definition of hnradiobutton_tick_selector_magic
     */
    public static final int hnradiobutton_tick_selector_magic = 2131230947;

    /**
     * UIKIT resource definition of hnradiobutton_tick_selector_magic_dark
     */
    public static final int hnradiobutton_tick_selector_magic_dark = 2131230948;

    /**
     * UIKIT resource definition of hnradiobutton_tick_selector_magic_translucent
     */
    public static final int hnradiobutton_tick_selector_magic_translucent = 2131230949;

    /**
     * UIKIT resource definition of hnradiobutton_tick_unchecked_bg
     */
    public static final int hnradiobutton_tick_unchecked_bg = 2131230950;

    /**
     * UIKIT resource definition of hnradiogroup_bg
     */
    public static final int hnradiogroup_bg = 2131230951;

    /**
     * UIKIT resource definition of hnradiogroup_immersive_bg
     */
    public static final int hnradiogroup_immersive_bg = 2131230952;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_large
     */
    public static final int hwcheckbox_off2on_large = 2131231041;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_large_dark
     */
    public static final int hwcheckbox_off2on_large_dark = 2131231042;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_normal
     */
    public static final int hwcheckbox_off2on_normal = 2131231043;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_normal_dark
     */
    public static final int hwcheckbox_off2on_normal_dark = 2131231044;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_small
     */
    public static final int hwcheckbox_off2on_small = 2131231045;

    /**
     * UIKIT resource definition of hwcheckbox_off2on_small_dark
     */
    public static final int hwcheckbox_off2on_small_dark = 2131231046;

    /**
     * UIKIT resource definition of hwcheckbox_off_dark_large
     */
    public static final int hwcheckbox_off_dark_large = 2131231047;

    /**
     * UIKIT resource definition of hwcheckbox_off_dark_normal
     */
    public static final int hwcheckbox_off_dark_normal = 2131231048;

    /**
     * UIKIT resource definition of hwcheckbox_off_dark_small
     */
    public static final int hwcheckbox_off_dark_small = 2131231049;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_dark_large
     */
    public static final int hwcheckbox_off_disable_dark_large = 2131231050;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_dark_normal
     */
    public static final int hwcheckbox_off_disable_dark_normal = 2131231051;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_dark_small
     */
    public static final int hwcheckbox_off_disable_dark_small = 2131231052;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_large
     */
    public static final int hwcheckbox_off_disable_large = 2131231053;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_normal
     */
    public static final int hwcheckbox_off_disable_normal = 2131231054;

    /**
     * UIKIT resource definition of hwcheckbox_off_disable_small
     */
    public static final int hwcheckbox_off_disable_small = 2131231055;

    /**
     * UIKIT resource definition of hwcheckbox_off_large
     */
    public static final int hwcheckbox_off_large = 2131231056;

    /**
     * UIKIT resource definition of hwcheckbox_off_normal
     */
    public static final int hwcheckbox_off_normal = 2131231057;

    /**
     * UIKIT resource definition of hwcheckbox_off_small
     */
    public static final int hwcheckbox_off_small = 2131231058;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_large
     */
    public static final int hwcheckbox_on2off_large = 2131231059;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_large_dark
     */
    public static final int hwcheckbox_on2off_large_dark = 2131231060;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_normal
     */
    public static final int hwcheckbox_on2off_normal = 2131231061;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_normal_dark
     */
    public static final int hwcheckbox_on2off_normal_dark = 2131231062;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_small
     */
    public static final int hwcheckbox_on2off_small = 2131231063;

    /**
     * UIKIT resource definition of hwcheckbox_on2off_small_dark
     */
    public static final int hwcheckbox_on2off_small_dark = 2131231064;

    /**
     * UIKIT resource definition of hwcheckbox_on_dark_large
     */
    public static final int hwcheckbox_on_dark_large = 2131231065;

    /**
     * UIKIT resource definition of hwcheckbox_on_dark_normal
     */
    public static final int hwcheckbox_on_dark_normal = 2131231066;

    /**
     * UIKIT resource definition of hwcheckbox_on_dark_small
     */
    public static final int hwcheckbox_on_dark_small = 2131231067;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_dark_large
     */
    public static final int hwcheckbox_on_disable_dark_large = 2131231068;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_dark_normal
     */
    public static final int hwcheckbox_on_disable_dark_normal = 2131231069;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_dark_small
     */
    public static final int hwcheckbox_on_disable_dark_small = 2131231070;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_large
     */
    public static final int hwcheckbox_on_disable_large = 2131231071;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_normal
     */
    public static final int hwcheckbox_on_disable_normal = 2131231072;

    /**
     * UIKIT resource definition of hwcheckbox_on_disable_small
     */
    public static final int hwcheckbox_on_disable_small = 2131231073;

    /**
     * UIKIT resource definition of hwcheckbox_on_large
     */
    public static final int hwcheckbox_on_large = 2131231074;

    /**
     * UIKIT resource definition of hwcheckbox_on_normal
     */
    public static final int hwcheckbox_on_normal = 2131231075;

    /**
     * UIKIT resource definition of hwcheckbox_on_small
     */
    public static final int hwcheckbox_on_small = 2131231076;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_large
     */
    public static final int hwcheckbox_selector_magic_large = 2131231077;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_large_dark
     */
    public static final int hwcheckbox_selector_magic_large_dark = 2131231078;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_large_dark_v21
     */
    public static final int hwcheckbox_selector_magic_large_dark_v21 = 2131231079;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_large_v21
     */
    public static final int hwcheckbox_selector_magic_large_v21 = 2131231080;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_normal
     */
    public static final int hwcheckbox_selector_magic_normal = 2131231081;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_normal_dark
     */
    public static final int hwcheckbox_selector_magic_normal_dark = 2131231082;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_normal_dark_v21
     */
    public static final int hwcheckbox_selector_magic_normal_dark_v21 = 2131231083;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_normal_v21
     */
    public static final int hwcheckbox_selector_magic_normal_v21 = 2131231084;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_small
     */
    public static final int hwcheckbox_selector_magic_small = 2131231085;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_small_dark
     */
    public static final int hwcheckbox_selector_magic_small_dark = 2131231086;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_small_dark_v21
     */
    public static final int hwcheckbox_selector_magic_small_dark_v21 = 2131231087;

    /**
     * UIKIT resource definition of hwcheckbox_selector_magic_small_v21
     */
    public static final int hwcheckbox_selector_magic_small_v21 = 2131231088;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_large
     */
    public static final int hwcheckbox_vector_off_disable_large = 2131231089;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_large_dark
     */
    public static final int hwcheckbox_vector_off_disable_large_dark = 2131231090;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_normal
     */
    public static final int hwcheckbox_vector_off_disable_normal = 2131231091;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_normal_dark
     */
    public static final int hwcheckbox_vector_off_disable_normal_dark = 2131231092;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_small
     */
    public static final int hwcheckbox_vector_off_disable_small = 2131231093;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_disable_small_dark
     */
    public static final int hwcheckbox_vector_off_disable_small_dark = 2131231094;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_large
     */
    public static final int hwcheckbox_vector_off_large = 2131231095;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_large_dark
     */
    public static final int hwcheckbox_vector_off_large_dark = 2131231096;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_normal
     */
    public static final int hwcheckbox_vector_off_normal = 2131231097;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_normal_dark
     */
    public static final int hwcheckbox_vector_off_normal_dark = 2131231098;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_small
     */
    public static final int hwcheckbox_vector_off_small = 2131231099;

    /**
     * UIKIT resource definition of hwcheckbox_vector_off_small_dark
     */
    public static final int hwcheckbox_vector_off_small_dark = 2131231100;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_large
     */
    public static final int hwcheckbox_vector_on_disable_large = 2131231101;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_large_dark
     */
    public static final int hwcheckbox_vector_on_disable_large_dark = 2131231102;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_normal
     */
    public static final int hwcheckbox_vector_on_disable_normal = 2131231103;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_normal_dark
     */
    public static final int hwcheckbox_vector_on_disable_normal_dark = 2131231104;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_small
     */
    public static final int hwcheckbox_vector_on_disable_small = 2131231105;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_disable_small_dark
     */
    public static final int hwcheckbox_vector_on_disable_small_dark = 2131231106;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_large
     */
    public static final int hwcheckbox_vector_on_large = 2131231107;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_large_dark
     */
    public static final int hwcheckbox_vector_on_large_dark = 2131231108;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_normal
     */
    public static final int hwcheckbox_vector_on_normal = 2131231109;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_normal_dark
     */
    public static final int hwcheckbox_vector_on_normal_dark = 2131231110;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_small
     */
    public static final int hwcheckbox_vector_on_small = 2131231111;

    /**
     * UIKIT resource definition of hwcheckbox_vector_on_small_dark
     */
    public static final int hwcheckbox_vector_on_small_dark = 2131231112;

    /**
     * UIKIT resource definition of hwdialogpattern_ic_close
     */
    public static final int hwdialogpattern_ic_close = 2131231116;

    /**
     * UIKIT resource definition of hwdialogpattern_selector_icon_bg
     */
    public static final int hwdialogpattern_selector_icon_bg = 2131231117;

    /**
     * UIKIT resource definition of hwdialogpattern_selector_item_bg
     */
    public static final int hwdialogpattern_selector_item_bg = 2131231118;

    /**
     * UIKIT resource definition of hwedittext_bg_error
     */
    public static final int hwedittext_bg_error = 2131231119;

    /**
     * UIKIT resource definition of hwedittext_bg_error_dark
     */
    public static final int hwedittext_bg_error_dark = 2131231120;

    /**
     * UIKIT resource definition of hwedittext_bg_error_press
     */
    public static final int hwedittext_bg_error_press = 2131231121;

    /**
     * UIKIT resource definition of hwedittext_bg_error_press_dark
     */
    public static final int hwedittext_bg_error_press_dark = 2131231122;

    /**
     * UIKIT resource definition of hwedittext_bubble
     */
    public static final int hwedittext_bubble = 2131231123;

    /**
     * UIKIT resource definition of hwedittext_bubble_dark
     */
    public static final int hwedittext_bubble_dark = 2131231124;

    /**
     * UIKIT resource definition of hwedittext_bubble_error
     */
    public static final int hwedittext_bubble_error = 2131231125;

    /**
     * UIKIT resource definition of hwedittext_bubble_error_dark
     */
    public static final int hwedittext_bubble_error_dark = 2131231126;

    /**
     * UIKIT resource definition of hwedittext_cursor
     */
    public static final int hwedittext_cursor = 2131231127;

    /**
     * UIKIT resource definition of hwedittext_default_bubble_magic
     */
    public static final int hwedittext_default_bubble_magic = 2131231128;

    /**
     * UIKIT resource definition of hwedittext_default_bubble_magic_dark
     */
    public static final int hwedittext_default_bubble_magic_dark = 2131231129;

    /**
     * UIKIT resource definition of hwedittext_default_bubble_press_magic
     */
    public static final int hwedittext_default_bubble_press_magic = 2131231130;

    /**
     * UIKIT resource definition of hwedittext_default_bubble_press_magic_dark
     */
    public static final int hwedittext_default_bubble_press_magic_dark = 2131231131;

    /**
     * UIKIT resource definition of hwedittext_default_linear_actived_magic
     */
    public static final int hwedittext_default_linear_actived_magic = 2131231132;

    /**
     * UIKIT resource definition of hwedittext_default_linear_actived_magic_dark
     */
    public static final int hwedittext_default_linear_actived_magic_dark = 2131231133;

    /**
     * UIKIT resource definition of hwedittext_default_linear_actived_magic_dark_drawable
     */
    public static final int hwedittext_default_linear_actived_magic_dark_drawable = 2131231134;

    /**
     * UIKIT resource definition of hwedittext_default_linear_actived_magic_drawable
     */
    public static final int hwedittext_default_linear_actived_magic_drawable = 2131231135;

    /**
     * UIKIT resource definition of hwedittext_default_linear_error_magic
     */
    public static final int hwedittext_default_linear_error_magic = 2131231136;

    /**
     * UIKIT resource definition of hwedittext_default_linear_error_magic_dark
     */
    public static final int hwedittext_default_linear_error_magic_dark = 2131231137;

    /**
     * UIKIT resource definition of hwedittext_default_linear_error_magic_dark_drawable
     */
    public static final int hwedittext_default_linear_error_magic_dark_drawable = 2131231138;

    /**
     * UIKIT resource definition of hwedittext_default_linear_error_magic_drawable
     */
    public static final int hwedittext_default_linear_error_magic_drawable = 2131231139;

    /**
     * UIKIT resource definition of hwedittext_default_linear_magic
     */
    public static final int hwedittext_default_linear_magic = 2131231140;

    /**
     * UIKIT resource definition of hwedittext_default_linear_magic_dark
     */
    public static final int hwedittext_default_linear_magic_dark = 2131231141;

    /**
     * UIKIT resource definition of hwedittext_default_linear_magic_dark_drawable
     */
    public static final int hwedittext_default_linear_magic_dark_drawable = 2131231142;

    /**
     * UIKIT resource definition of hwedittext_default_linear_magic_drawable
     */
    public static final int hwedittext_default_linear_magic_drawable = 2131231143;

    /**
     * UIKIT resource definition of hwedittext_default_linear_press_magic
     */
    public static final int hwedittext_default_linear_press_magic = 2131231144;

    /**
     * UIKIT resource definition of hwedittext_default_linear_press_magic_dark
     */
    public static final int hwedittext_default_linear_press_magic_dark = 2131231145;

    /**
     * UIKIT resource definition of hwedittext_default_linear_press_magic_dark_drawable
     */
    public static final int hwedittext_default_linear_press_magic_dark_drawable = 2131231146;

    /**
     * UIKIT resource definition of hwedittext_default_linear_press_magic_drawable
     */
    public static final int hwedittext_default_linear_press_magic_drawable = 2131231147;

    /**
     * UIKIT resource definition of hwedittext_error_linear_press_magic
     */
    public static final int hwedittext_error_linear_press_magic = 2131231148;

    /**
     * UIKIT resource definition of hwedittext_error_linear_press_magic_dark
     */
    public static final int hwedittext_error_linear_press_magic_dark = 2131231149;

    /**
     * UIKIT resource definition of hwedittext_ic_visibility_off_password
     */
    public static final int hwedittext_ic_visibility_off_password = 2131231150;

    /**
     * UIKIT resource definition of hwedittext_ic_visibility_password
     */
    public static final int hwedittext_ic_visibility_password = 2131231151;

    /**
     * UIKIT resource definition of hwedittext_icon_res_hot_bubble
     */
    public static final int hwedittext_icon_res_hot_bubble = 2131231152;

    /**
     * UIKIT resource definition of hwedittext_icon_res_hot_linear
     */
    public static final int hwedittext_icon_res_hot_linear = 2131231153;

    /**
     * UIKIT resource definition of hwedittext_linear
     */
    public static final int hwedittext_linear = 2131231154;

    /**
     * UIKIT resource definition of hwedittext_linear_dark
     */
    public static final int hwedittext_linear_dark = 2131231155;

    /**
     * UIKIT resource definition of hwedittext_linear_error
     */
    public static final int hwedittext_linear_error = 2131231156;

    /**
     * UIKIT resource definition of hwedittext_linear_error_dark
     */
    public static final int hwedittext_linear_error_dark = 2131231157;

    /**
     * UIKIT resource definition of hwprogressbar_horizontal_magic
     */
    public static final int hwprogressbar_horizontal_magic = 2131231180;

    /**
     * UIKIT resource definition of hwprogressbar_horizontal_magic_dark
     */
    public static final int hwprogressbar_horizontal_magic_dark = 2131231181;

    /**
     * UIKIT resource definition of hwradiobutton_checked_bg
     */
    public static final int hwradiobutton_checked_bg = 2131231182;

    /**
     * UIKIT resource definition of hwradiobutton_checked_dark_bg
     */
    public static final int hwradiobutton_checked_dark_bg = 2131231183;

    /**
     * UIKIT resource definition of hwradiobutton_checked_disable_bg
     */
    public static final int hwradiobutton_checked_disable_bg = 2131231184;

    /**
     * UIKIT resource definition of hwradiobutton_checked_disable_dark_bg
     */
    public static final int hwradiobutton_checked_disable_dark_bg = 2131231185;

    /**
     * UIKIT resource definition of hwradiobutton_checked_disable_translucent_bg
     */
    public static final int hwradiobutton_checked_disable_translucent_bg = 2131231186;

    /**
     * UIKIT resource definition of hwradiobutton_checked_translucent_bg
     */
    public static final int hwradiobutton_checked_translucent_bg = 2131231187;

    /**
     * UIKIT resource definition of hwradiobutton_off2on
     */
    public static final int hwradiobutton_off2on = 2131231188;

    /**
     * UIKIT resource definition of hwradiobutton_off2on_dark
     */
    public static final int hwradiobutton_off2on_dark = 2131231189;

    /**
     * UIKIT resource definition of hwradiobutton_off2on_translucent
     */
    public static final int hwradiobutton_off2on_translucent = 2131231190;

    /**
     * UIKIT resource definition of hwradiobutton_on2off
     */
    public static final int hwradiobutton_on2off = 2131231191;

    /**
     * UIKIT resource definition of hwradiobutton_on2off_dark
     */
    public static final int hwradiobutton_on2off_dark = 2131231192;

    /**
     * UIKIT resource definition of hwradiobutton_on2off_translucent
     */
    public static final int hwradiobutton_on2off_translucent = 2131231193;

    /**
     * UIKIT resource definition of hwradiobutton_selector_magic
     */
    public static final int hwradiobutton_selector_magic = 2131231194;

    /**
     * UIKIT resource definition of hwradiobutton_selector_magic_dark
     */
    public static final int hwradiobutton_selector_magic_dark = 2131231195;

    /**
     * UIKIT resource definition of hwradiobutton_selector_magic_translucent
     */
    public static final int hwradiobutton_selector_magic_translucent = 2131231196;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_bg
     */
    public static final int hwradiobutton_unchecked_bg = 2131231197;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_dark_bg
     */
    public static final int hwradiobutton_unchecked_dark_bg = 2131231198;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_disable_bg
     */
    public static final int hwradiobutton_unchecked_disable_bg = 2131231199;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_disable_dark_bg
     */
    public static final int hwradiobutton_unchecked_disable_dark_bg = 2131231200;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_disable_translucent_bg
     */
    public static final int hwradiobutton_unchecked_disable_translucent_bg = 2131231201;

    /**
     * UIKIT resource definition of hwradiobutton_unchecked_translucent_bg
     */
    public static final int hwradiobutton_unchecked_translucent_bg = 2131231202;

    /**
     * UIKIT resource definition of icsvg_public_about
     */
    public static final int icsvg_public_about = 2131231614;

    /**
     * UIKIT resource definition of icsvg_public_about_bold
     */
    public static final int icsvg_public_about_bold = 2131231615;

    /**
     * UIKIT resource definition of icsvg_public_about_doublelayer_filled
     */
    public static final int icsvg_public_about_doublelayer_filled = 2131231616;

    /**
     * UIKIT resource definition of icsvg_public_about_filled
     */
    public static final int icsvg_public_about_filled = 2131231617;

    /**
     * UIKIT resource definition of icsvg_public_about_regular
     */
    public static final int icsvg_public_about_regular = 2131231618;

    /**
     * UIKIT resource definition of icsvg_public_add
     */
    public static final int icsvg_public_add = 2131231619;

    /**
     * UIKIT resource definition of icsvg_public_add_bold
     */
    public static final int icsvg_public_add_bold = 2131231620;

    /**
     * UIKIT resource definition of icsvg_public_add_filled
     */
    public static final int icsvg_public_add_filled = 2131231621;

    /**
     * UIKIT resource definition of icsvg_public_add_norm
     */
    public static final int icsvg_public_add_norm = 2131231622;

    /**
     * UIKIT resource definition of icsvg_public_add_norm_bold
     */
    public static final int icsvg_public_add_norm_bold = 2131231623;

    /**
     * UIKIT resource definition of icsvg_public_add_norm_doublelayer_filled
     */
    public static final int icsvg_public_add_norm_doublelayer_filled = 2131231624;

    /**
     * UIKIT resource definition of icsvg_public_add_norm_filled
     */
    public static final int icsvg_public_add_norm_filled = 2131231625;

    /**
     * UIKIT resource definition of icsvg_public_add_norm_regular
     */
    public static final int icsvg_public_add_norm_regular = 2131231626;

    /**
     * UIKIT resource definition of icsvg_public_add_regular
     */
    public static final int icsvg_public_add_regular = 2131231627;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown
     */
    public static final int icsvg_public_arrowdown = 2131231644;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown12
     */
    public static final int icsvg_public_arrowdown12 = 2131231645;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown12_bold
     */
    public static final int icsvg_public_arrowdown12_bold = 2131231646;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown12_regular
     */
    public static final int icsvg_public_arrowdown12_regular = 2131231647;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown_bold
     */
    public static final int icsvg_public_arrowdown_bold = 2131231648;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown_filled
     */
    public static final int icsvg_public_arrowdown_filled = 2131231649;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown_filled12
     */
    public static final int icsvg_public_arrowdown_filled12 = 2131231650;

    /**
     * UIKIT resource definition of icsvg_public_arrowdown_regular
     */
    public static final int icsvg_public_arrowdown_regular = 2131231651;

    /**
     * UIKIT resource definition of icsvg_public_arrowup
     */
    public static final int icsvg_public_arrowup = 2131231652;

    /**
     * UIKIT resource definition of icsvg_public_arrowup12
     */
    public static final int icsvg_public_arrowup12 = 2131231653;

    /**
     * UIKIT resource definition of icsvg_public_arrowup12_bold
     */
    public static final int icsvg_public_arrowup12_bold = 2131231654;

    /**
     * UIKIT resource definition of icsvg_public_arrowup12_regular
     */
    public static final int icsvg_public_arrowup12_regular = 2131231655;

    /**
     * UIKIT resource definition of icsvg_public_arrowup_bold
     */
    public static final int icsvg_public_arrowup_bold = 2131231656;

    /**
     * UIKIT resource definition of icsvg_public_arrowup_filled
     */
    public static final int icsvg_public_arrowup_filled = 2131231657;

    /**
     * UIKIT resource definition of icsvg_public_arrowup_filled12
     */
    public static final int icsvg_public_arrowup_filled12 = 2131231658;

    /**
     * UIKIT resource definition of icsvg_public_arrowup_regular
     */
    public static final int icsvg_public_arrowup_regular = 2131231659;

    /**
     * UIKIT resource definition of icsvg_public_back
     */
    public static final int icsvg_public_back = 2131231664;

    /**
     * UIKIT resource definition of icsvg_public_back_bold
     */
    public static final int icsvg_public_back_bold = 2131231665;

    /**
     * UIKIT resource definition of icsvg_public_back_filled
     */
    public static final int icsvg_public_back_filled = 2131231666;

    /**
     * UIKIT resource definition of icsvg_public_back_regular
     */
    public static final int icsvg_public_back_regular = 2131231667;

    /**
     * UIKIT resource definition of icsvg_public_biometrics_filled
     */
    public static final int icsvg_public_biometrics_filled = 2131231668;

    /**
     * UIKIT resource definition of icsvg_public_bottom_home_filled
     */
    public static final int icsvg_public_bottom_home_filled = 2131231675;

    /**
     * UIKIT resource definition of icsvg_public_bottom_todo_filled
     */
    public static final int icsvg_public_bottom_todo_filled = 2131231679;

    /**
     * UIKIT resource definition of icsvg_public_cancel
     */
    public static final int icsvg_public_cancel = 2131231702;

    /**
     * UIKIT resource definition of icsvg_public_cancel_bold
     */
    public static final int icsvg_public_cancel_bold = 2131231703;

    /**
     * UIKIT resource definition of icsvg_public_cancel_filled
     */
    public static final int icsvg_public_cancel_filled = 2131231704;

    /**
     * UIKIT resource definition of icsvg_public_cancel_regular
     */
    public static final int icsvg_public_cancel_regular = 2131231705;

    /**
     * UIKIT resource definition of icsvg_public_checkbox_doublelayer_filled
     */
    public static final int icsvg_public_checkbox_doublelayer_filled = 2131231707;

    /**
     * UIKIT resource definition of icsvg_public_close
     */
    public static final int icsvg_public_close = 2131231713;

    /**
     * UIKIT resource definition of icsvg_public_close_bold
     */
    public static final int icsvg_public_close_bold = 2131231714;

    /**
     * UIKIT resource definition of icsvg_public_close_doublelayer_filled
     */
    public static final int icsvg_public_close_doublelayer_filled = 2131231715;

    /**
     * UIKIT resource definition of icsvg_public_close_filled
     */
    public static final int icsvg_public_close_filled = 2131231716;

    /**
     * UIKIT resource definition of icsvg_public_close_regular
     */
    public static final int icsvg_public_close_regular = 2131231717;

    /**
     * UIKIT resource definition of icsvg_public_cloud_download
     */
    public static final int icsvg_public_cloud_download = 2131231718;

    /**
     * UIKIT resource definition of icsvg_public_cloud_download_bold
     */
    public static final int icsvg_public_cloud_download_bold = 2131231719;

    /**
     * UIKIT resource definition of icsvg_public_cloud_download_filled
     */
    public static final int icsvg_public_cloud_download_filled = 2131231720;

    /**
     * UIKIT resource definition of icsvg_public_cloud_download_regular
     */
    public static final int icsvg_public_cloud_download_regular = 2131231721;

    /**
     * UIKIT resource definition of icsvg_public_cloud_syncerror
     */
    public static final int icsvg_public_cloud_syncerror = 2131231722;

    /**
     * UIKIT resource definition of icsvg_public_cloud_syncerror_bold
     */
    public static final int icsvg_public_cloud_syncerror_bold = 2131231723;

    /**
     * UIKIT resource definition of icsvg_public_cloud_syncerror_filled
     */
    public static final int icsvg_public_cloud_syncerror_filled = 2131231724;

    /**
     * UIKIT resource definition of icsvg_public_cloud_syncerror_regular
     */
    public static final int icsvg_public_cloud_syncerror_regular = 2131231725;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updatecompleted
     */
    public static final int icsvg_public_cloud_updatecompleted = 2131231726;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updatecompleted_bold
     */
    public static final int icsvg_public_cloud_updatecompleted_bold = 2131231727;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updatecompleted_filled
     */
    public static final int icsvg_public_cloud_updatecompleted_filled = 2131231728;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updatecompleted_regular
     */
    public static final int icsvg_public_cloud_updatecompleted_regular = 2131231729;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updateerror
     */
    public static final int icsvg_public_cloud_updateerror = 2131231730;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updateerror_bold
     */
    public static final int icsvg_public_cloud_updateerror_bold = 2131231731;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updateerror_filled
     */
    public static final int icsvg_public_cloud_updateerror_filled = 2131231732;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updateerror_regular
     */
    public static final int icsvg_public_cloud_updateerror_regular = 2131231733;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updating
     */
    public static final int icsvg_public_cloud_updating = 2131231734;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updating_bold
     */
    public static final int icsvg_public_cloud_updating_bold = 2131231735;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updating_filled
     */
    public static final int icsvg_public_cloud_updating_filled = 2131231736;

    /**
     * UIKIT resource definition of icsvg_public_cloud_updating_regular
     */
    public static final int icsvg_public_cloud_updating_regular = 2131231737;

    /**
     * UIKIT resource definition of icsvg_public_comfirm
     */
    public static final int icsvg_public_comfirm = 2131231738;

    /**
     * UIKIT resource definition of icsvg_public_comfirm_bold
     */
    public static final int icsvg_public_comfirm_bold = 2131231739;

    /**
     * UIKIT resource definition of icsvg_public_comfirm_filled
     */
    public static final int icsvg_public_comfirm_filled = 2131231740;

    /**
     * UIKIT resource definition of icsvg_public_comfirm_regular
     */
    public static final int icsvg_public_comfirm_regular = 2131231741;

    /**
     * UIKIT resource definition of icsvg_public_confirm
     */
    public static final int icsvg_public_confirm = 2131231750;

    /**
     * UIKIT resource definition of icsvg_public_confirm_filled
     */
    public static final int icsvg_public_confirm_filled = 2131231751;

    /**
     * UIKIT resource definition of icsvg_public_defraudcall
     */
    public static final int icsvg_public_defraudcall = 2131231764;

    /**
     * UIKIT resource definition of icsvg_public_defraudcall_bold
     */
    public static final int icsvg_public_defraudcall_bold = 2131231765;

    /**
     * UIKIT resource definition of icsvg_public_defraudcall_doublelayer_filled
     */
    public static final int icsvg_public_defraudcall_doublelayer_filled = 2131231766;

    /**
     * UIKIT resource definition of icsvg_public_defraudcall_filled
     */
    public static final int icsvg_public_defraudcall_filled = 2131231767;

    /**
     * UIKIT resource definition of icsvg_public_defraudcall_regular
     */
    public static final int icsvg_public_defraudcall_regular = 2131231768;

    /**
     * UIKIT resource definition of icsvg_public_double_arrows
     */
    public static final int icsvg_public_double_arrows = 2131231783;

    /**
     * UIKIT resource definition of icsvg_public_double_arrows_bold
     */
    public static final int icsvg_public_double_arrows_bold = 2131231784;

    /**
     * UIKIT resource definition of icsvg_public_double_arrows_filled
     */
    public static final int icsvg_public_double_arrows_filled = 2131231785;

    /**
     * UIKIT resource definition of icsvg_public_double_arrows_regular
     */
    public static final int icsvg_public_double_arrows_regular = 2131231786;

    /**
     * UIKIT resource definition of icsvg_public_download
     */
    public static final int icsvg_public_download = 2131231787;

    /**
     * UIKIT resource definition of icsvg_public_download_bold
     */
    public static final int icsvg_public_download_bold = 2131231788;

    /**
     * UIKIT resource definition of icsvg_public_download_filled
     */
    public static final int icsvg_public_download_filled = 2131231789;

    /**
     * UIKIT resource definition of icsvg_public_download_highlight_filled
     */
    public static final int icsvg_public_download_highlight_filled = 2131231790;

    /**
     * UIKIT resource definition of icsvg_public_download_regular
     */
    public static final int icsvg_public_download_regular = 2131231791;

    /**
     * UIKIT resource definition of icsvg_public_edit_fullscreen
     */
    public static final int icsvg_public_edit_fullscreen = 2131231815;

    /**
     * UIKIT resource definition of icsvg_public_edit_fullscreen_bold
     */
    public static final int icsvg_public_edit_fullscreen_bold = 2131231816;

    /**
     * UIKIT resource definition of icsvg_public_edit_fullscreen_filled
     */
    public static final int icsvg_public_edit_fullscreen_filled = 2131231817;

    /**
     * UIKIT resource definition of icsvg_public_edit_fullscreen_regular
     */
    public static final int icsvg_public_edit_fullscreen_regular = 2131231818;

    /**
     * UIKIT resource definition of icsvg_public_emoji
     */
    public static final int icsvg_public_emoji = 2131231828;

    /**
     * UIKIT resource definition of icsvg_public_emoji_bold
     */
    public static final int icsvg_public_emoji_bold = 2131231833;

    /**
     * UIKIT resource definition of icsvg_public_emoji_filled
     */
    public static final int icsvg_public_emoji_filled = 2131231834;

    /**
     * UIKIT resource definition of icsvg_public_emoji_regular
     */
    public static final int icsvg_public_emoji_regular = 2131231835;

    /**
     * UIKIT resource definition of icsvg_public_eye
     */
    public static final int icsvg_public_eye = 2131231840;

    /**
     * UIKIT resource definition of icsvg_public_eye_bold
     */
    public static final int icsvg_public_eye_bold = 2131231841;

    /**
     * UIKIT resource definition of icsvg_public_eye_filled
     */
    public static final int icsvg_public_eye_filled = 2131231842;

    /**
     * UIKIT resource definition of icsvg_public_eye_regular
     */
    public static final int icsvg_public_eye_regular = 2131231843;

    /**
     * UIKIT resource definition of icsvg_public_eyeconfortclosed
     */
    public static final int icsvg_public_eyeconfortclosed = 2131231844;

    /**
     * UIKIT resource definition of icsvg_public_eyeconfortclosed_bold
     */
    public static final int icsvg_public_eyeconfortclosed_bold = 2131231845;

    /**
     * UIKIT resource definition of icsvg_public_eyeconfortclosed_filled
     */
    public static final int icsvg_public_eyeconfortclosed_filled = 2131231846;

    /**
     * UIKIT resource definition of icsvg_public_eyeconfortclosed_regular
     */
    public static final int icsvg_public_eyeconfortclosed_regular = 2131231847;

    /**
     * UIKIT resource definition of icsvg_public_face
     */
    public static final int icsvg_public_face = 2131231848;

    /**
     * UIKIT resource definition of icsvg_public_face_bold
     */
    public static final int icsvg_public_face_bold = 2131231849;

    /**
     * UIKIT resource definition of icsvg_public_face_filled
     */
    public static final int icsvg_public_face_filled = 2131231850;

    /**
     * UIKIT resource definition of icsvg_public_face_regular
     */
    public static final int icsvg_public_face_regular = 2131231851;

    /**
     * UIKIT resource definition of icsvg_public_floating_window
     */
    public static final int icsvg_public_floating_window = 2131231868;

    /**
     * UIKIT resource definition of icsvg_public_floating_window_bold
     */
    public static final int icsvg_public_floating_window_bold = 2131231869;

    /**
     * UIKIT resource definition of icsvg_public_floating_window_filled
     */
    public static final int icsvg_public_floating_window_filled = 2131231870;

    /**
     * UIKIT resource definition of icsvg_public_floating_window_regular
     */
    public static final int icsvg_public_floating_window_regular = 2131231871;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen
     */
    public static final int icsvg_public_fullscreen = 2131231888;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_bold
     */
    public static final int icsvg_public_fullscreen_bold = 2131231889;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_filled
     */
    public static final int icsvg_public_fullscreen_filled = 2131231890;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_regular
     */
    public static final int icsvg_public_fullscreen_regular = 2131231891;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_right
     */
    public static final int icsvg_public_fullscreen_right = 2131231892;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_right_bold
     */
    public static final int icsvg_public_fullscreen_right_bold = 2131231893;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_right_filled
     */
    public static final int icsvg_public_fullscreen_right_filled = 2131231894;

    /**
     * UIKIT resource definition of icsvg_public_fullscreen_right_regular
     */
    public static final int icsvg_public_fullscreen_right_regular = 2131231895;

    /**
     * UIKIT resource definition of icsvg_public_help
     */
    public static final int icsvg_public_help = 2131231913;

    /**
     * UIKIT resource definition of icsvg_public_help_bold
     */
    public static final int icsvg_public_help_bold = 2131231914;

    /**
     * UIKIT resource definition of icsvg_public_help_doublelayer_filled
     */
    public static final int icsvg_public_help_doublelayer_filled = 2131231915;

    /**
     * UIKIT resource definition of icsvg_public_help_filled
     */
    public static final int icsvg_public_help_filled = 2131231916;

    /**
     * UIKIT resource definition of icsvg_public_help_regular
     */
    public static final int icsvg_public_help_regular = 2131231917;

    /**
     * UIKIT resource definition of icsvg_public_hneditor_remove_demibold
     */
    public static final int icsvg_public_hneditor_remove_demibold = 2131231926;

    /**
     * UIKIT resource definition of icsvg_public_home
     */
    public static final int icsvg_public_home = 2131231927;

    /**
     * UIKIT resource definition of icsvg_public_home_bold
     */
    public static final int icsvg_public_home_bold = 2131231928;

    /**
     * UIKIT resource definition of icsvg_public_home_filled
     */
    public static final int icsvg_public_home_filled = 2131231929;

    /**
     * UIKIT resource definition of icsvg_public_home_regular
     */
    public static final int icsvg_public_home_regular = 2131231930;

    /**
     * UIKIT resource definition of icsvg_public_honorcloud
     */
    public static final int icsvg_public_honorcloud = 2131231931;

    /**
     * UIKIT resource definition of icsvg_public_honorcloud_bold
     */
    public static final int icsvg_public_honorcloud_bold = 2131231932;

    /**
     * UIKIT resource definition of icsvg_public_honorcloud_filled
     */
    public static final int icsvg_public_honorcloud_filled = 2131231933;

    /**
     * UIKIT resource definition of icsvg_public_honorcloud_regular
     */
    public static final int icsvg_public_honorcloud_regular = 2131231934;

    /**
     * UIKIT resource definition of icsvg_public_lock
     */
    public static final int icsvg_public_lock = 2131231951;

    /**
     * UIKIT resource definition of icsvg_public_lock_bold
     */
    public static final int icsvg_public_lock_bold = 2131231952;

    /**
     * UIKIT resource definition of icsvg_public_lock_filled
     */
    public static final int icsvg_public_lock_filled = 2131231953;

    /**
     * UIKIT resource definition of icsvg_public_lock_regular
     */
    public static final int icsvg_public_lock_regular = 2131231954;

    /**
     * UIKIT resource definition of icsvg_public_logo
     */
    public static final int icsvg_public_logo = 2131231955;

    /**
     * UIKIT resource definition of icsvg_public_logo_bold
     */
    public static final int icsvg_public_logo_bold = 2131231956;

    /**
     * UIKIT resource definition of icsvg_public_logo_filled
     */
    public static final int icsvg_public_logo_filled = 2131231957;

    /**
     * UIKIT resource definition of icsvg_public_logo_regular
     */
    public static final int icsvg_public_logo_regular = 2131231958;

    /**
     * UIKIT resource definition of icsvg_public_more12
     */
    public static final int icsvg_public_more12 = 2131231979;

    /**
     * UIKIT resource definition of icsvg_public_more12_bold
     */
    public static final int icsvg_public_more12_bold = 2131231980;

    /**
     * UIKIT resource definition of icsvg_public_more12_filled
     */
    public static final int icsvg_public_more12_filled = 2131231981;

    /**
     * UIKIT resource definition of icsvg_public_more12_regular
     */
    public static final int icsvg_public_more12_regular = 2131231982;

    /**
     * UIKIT resource definition of icsvg_public_more24
     */
    public static final int icsvg_public_more24 = 2131231983;

    /**
     * UIKIT resource definition of icsvg_public_more24_bold
     */
    public static final int icsvg_public_more24_bold = 2131231984;

    /**
     * UIKIT resource definition of icsvg_public_more24_filled
     */
    public static final int icsvg_public_more24_filled = 2131231985;

    /**
     * UIKIT resource definition of icsvg_public_more24_regular
     */
    public static final int icsvg_public_more24_regular = 2131231986;

    /**
     * UIKIT resource definition of icsvg_public_more_width
     */
    public static final int icsvg_public_more_width = 2131231987;

    /**
     * UIKIT resource definition of icsvg_public_more_width_bold
     */
    public static final int icsvg_public_more_width_bold = 2131231988;

    /**
     * UIKIT resource definition of icsvg_public_more_width_filled
     */
    public static final int icsvg_public_more_width_filled = 2131231989;

    /**
     * UIKIT resource definition of icsvg_public_more_width_regular
     */
    public static final int icsvg_public_more_width_regular = 2131231990;

    /**
     * UIKIT resource definition of icsvg_public_next
     */
    public static final int icsvg_public_next = 2131232035;

    /**
     * UIKIT resource definition of icsvg_public_next12
     */
    public static final int icsvg_public_next12 = 2131232036;

    /**
     * UIKIT resource definition of icsvg_public_next12_bold
     */
    public static final int icsvg_public_next12_bold = 2131232037;

    /**
     * UIKIT resource definition of icsvg_public_next12_regular
     */
    public static final int icsvg_public_next12_regular = 2131232038;

    /**
     * UIKIT resource definition of icsvg_public_next_bold
     */
    public static final int icsvg_public_next_bold = 2131232039;

    /**
     * UIKIT resource definition of icsvg_public_next_filled
     */
    public static final int icsvg_public_next_filled = 2131232040;

    /**
     * UIKIT resource definition of icsvg_public_next_filled12
     */
    public static final int icsvg_public_next_filled12 = 2131232041;

    /**
     * UIKIT resource definition of icsvg_public_next_regular
     */
    public static final int icsvg_public_next_regular = 2131232042;

    /**
     * UIKIT resource definition of icsvg_public_password
     */
    public static final int icsvg_public_password = 2131232069;

    /**
     * UIKIT resource definition of icsvg_public_password_bold
     */
    public static final int icsvg_public_password_bold = 2131232070;

    /**
     * UIKIT resource definition of icsvg_public_password_filled
     */
    public static final int icsvg_public_password_filled = 2131232071;

    /**
     * UIKIT resource definition of icsvg_public_password_regular
     */
    public static final int icsvg_public_password_regular = 2131232072;

    /**
     * UIKIT resource definition of icsvg_public_previous
     */
    public static final int icsvg_public_previous = 2131232109;

    /**
     * UIKIT resource definition of icsvg_public_previous12
     */
    public static final int icsvg_public_previous12 = 2131232110;

    /**
     * UIKIT resource definition of icsvg_public_previous12_bold
     */
    public static final int icsvg_public_previous12_bold = 2131232111;

    /**
     * UIKIT resource definition of icsvg_public_previous12_regular
     */
    public static final int icsvg_public_previous12_regular = 2131232112;

    /**
     * UIKIT resource definition of icsvg_public_previous_bold
     */
    public static final int icsvg_public_previous_bold = 2131232113;

    /**
     * UIKIT resource definition of icsvg_public_previous_filled
     */
    public static final int icsvg_public_previous_filled = 2131232114;

    /**
     * UIKIT resource definition of icsvg_public_previous_filled12
     */
    public static final int icsvg_public_previous_filled12 = 2131232115;

    /**
     * UIKIT resource definition of icsvg_public_previous_regular
     */
    public static final int icsvg_public_previous_regular = 2131232116;

    /**
     * UIKIT resource definition of icsvg_public_privacy
     */
    public static final int icsvg_public_privacy = 2131232117;

    /**
     * UIKIT resource definition of icsvg_public_privacy_filled
     */
    public static final int icsvg_public_privacy_filled = 2131232119;

    /**
     * UIKIT resource definition of icsvg_public_remove
     */
    public static final int icsvg_public_remove = 2131232129;

    /**
     * UIKIT resource definition of icsvg_public_remove_bold
     */
    public static final int icsvg_public_remove_bold = 2131232130;

    /**
     * UIKIT resource definition of icsvg_public_remove_doublelayer_filled
     */
    public static final int icsvg_public_remove_doublelayer_filled = 2131232131;

    /**
     * UIKIT resource definition of icsvg_public_remove_filled
     */
    public static final int icsvg_public_remove_filled = 2131232132;

    /**
     * UIKIT resource definition of icsvg_public_remove_regular
     */
    public static final int icsvg_public_remove_regular = 2131232133;

    /**
     * UIKIT resource definition of icsvg_public_safe_ai_face_swap
     */
    public static final int icsvg_public_safe_ai_face_swap = 2131232158;

    /**
     * UIKIT resource definition of icsvg_public_safe_ai_face_swap_bold
     */
    public static final int icsvg_public_safe_ai_face_swap_bold = 2131232159;

    /**
     * UIKIT resource definition of icsvg_public_safe_ai_face_swap_regular
     */
    public static final int icsvg_public_safe_ai_face_swap_regular = 2131232160;

    /**
     * UIKIT resource definition of icsvg_public_safe_message_interception
     */
    public static final int icsvg_public_safe_message_interception = 2131232161;

    /**
     * UIKIT resource definition of icsvg_public_safe_message_interception_bold
     */
    public static final int icsvg_public_safe_message_interception_bold = 2131232162;

    /**
     * UIKIT resource definition of icsvg_public_safe_message_interception_regular
     */
    public static final int icsvg_public_safe_message_interception_regular = 2131232163;

    /**
     * UIKIT resource definition of icsvg_public_safe_telephone_interception
     */
    public static final int icsvg_public_safe_telephone_interception = 2131232164;

    /**
     * UIKIT resource definition of icsvg_public_safe_telephone_interception_bold
     */
    public static final int icsvg_public_safe_telephone_interception_bold = 2131232165;

    /**
     * UIKIT resource definition of icsvg_public_safe_telephone_interception_regular
     */
    public static final int icsvg_public_safe_telephone_interception_regular = 2131232166;

    /**
     * UIKIT resource definition of icsvg_public_security
     */
    public static final int icsvg_public_security = 2131232171;

    /**
     * UIKIT resource definition of icsvg_public_security_bold
     */
    public static final int icsvg_public_security_bold = 2131232172;

    /**
     * UIKIT resource definition of icsvg_public_security_doublelayer_filled
     */
    public static final int icsvg_public_security_doublelayer_filled = 2131232173;

    /**
     * UIKIT resource definition of icsvg_public_security_filled
     */
    public static final int icsvg_public_security_filled = 2131232174;

    /**
     * UIKIT resource definition of icsvg_public_security_regular
     */
    public static final int icsvg_public_security_regular = 2131232175;

    /**
     * UIKIT resource definition of icsvg_public_tips
     */
    public static final int icsvg_public_tips = 2131232281;

    /**
     * UIKIT resource definition of icsvg_public_tips_bold
     */
    public static final int icsvg_public_tips_bold = 2131232282;

    /**
     * UIKIT resource definition of icsvg_public_tips_doublelayer_filled
     */
    public static final int icsvg_public_tips_doublelayer_filled = 2131232283;

    /**
     * UIKIT resource definition of icsvg_public_tips_filled
     */
    public static final int icsvg_public_tips_filled = 2131232284;

    /**
     * UIKIT resource definition of icsvg_public_tips_regular
     */
    public static final int icsvg_public_tips_regular = 2131232285;

    /**
     * UIKIT resource definition of icsvg_public_todo
     */
    public static final int icsvg_public_todo = 2131232286;

    /**
     * UIKIT resource definition of icsvg_public_todo_bold
     */
    public static final int icsvg_public_todo_bold = 2131232287;

    /**
     * UIKIT resource definition of icsvg_public_todo_doublelayer_filled
     */
    public static final int icsvg_public_todo_doublelayer_filled = 2131232288;

    /**
     * UIKIT resource definition of icsvg_public_todo_filled
     */
    public static final int icsvg_public_todo_filled = 2131232289;

    /**
     * UIKIT resource definition of icsvg_public_todo_regular
     */
    public static final int icsvg_public_todo_regular = 2131232290;

    /**
     * UIKIT resource definition of icsvg_public_top
     */
    public static final int icsvg_public_top = 2131232291;

    /**
     * UIKIT resource definition of icsvg_public_top_bold
     */
    public static final int icsvg_public_top_bold = 2131232292;

    /**
     * UIKIT resource definition of icsvg_public_top_filled
     */
    public static final int icsvg_public_top_filled = 2131232293;

    /**
     * UIKIT resource definition of icsvg_public_top_regular
     */
    public static final int icsvg_public_top_regular = 2131232294;

    /**
     * UIKIT resource definition of icsvg_public_unlock
     */
    public static final int icsvg_public_unlock = 2131232299;

    /**
     * UIKIT resource definition of icsvg_public_unlock_bold
     */
    public static final int icsvg_public_unlock_bold = 2131232300;

    /**
     * UIKIT resource definition of icsvg_public_unlock_filled
     */
    public static final int icsvg_public_unlock_filled = 2131232301;

    /**
     * UIKIT resource definition of icsvg_public_unlock_regular
     */
    public static final int icsvg_public_unlock_regular = 2131232302;

    /**
     * UIKIT resource definition of icsvg_public_untop
     */
    public static final int icsvg_public_untop = 2131232303;

    /**
     * UIKIT resource definition of icsvg_public_untop_bold
     */
    public static final int icsvg_public_untop_bold = 2131232304;

    /**
     * UIKIT resource definition of icsvg_public_untop_filled
     */
    public static final int icsvg_public_untop_filled = 2131232305;

    /**
     * UIKIT resource definition of icsvg_public_untop_regular
     */
    public static final int icsvg_public_untop_regular = 2131232306;

    /**
     * UIKIT resource definition of icsvg_public_vpn_filled
     */
    public static final int icsvg_public_vpn_filled = 2131232327;

    /**
     * UIKIT resource definition of magic_horizontal_bolded_divider
     */
    public static final int magic_horizontal_bolded_divider = 2131232350;

    /**
     * UIKIT resource definition of magic_horizontal_bolded_divider_dark
     */
    public static final int magic_horizontal_bolded_divider_dark = 2131232351;

    /**
     * UIKIT resource definition of magic_horizontal_bolded_divider_no_padding
     */
    public static final int magic_horizontal_bolded_divider_no_padding = 2131232352;

    /**
     * UIKIT resource definition of magic_horizontal_bolded_divider_no_padding_dark
     */
    public static final int magic_horizontal_bolded_divider_no_padding_dark = 2131232353;

    /**
     * UIKIT resource definition of magic_horizontal_divider
     */
    public static final int magic_horizontal_divider = 2131232354;

    /**
     * UIKIT resource definition of magic_horizontal_divider_dark
     */
    public static final int magic_horizontal_divider_dark = 2131232355;

    /**
     * UIKIT resource definition of magic_horizontal_divider_nopadding
     */
    public static final int magic_horizontal_divider_nopadding = 2131232356;

    /**
     * UIKIT resource definition of magic_horizontal_divider_nopadding_dark
     */
    public static final int magic_horizontal_divider_nopadding_dark = 2131232357;

    /**
     * UIKIT resource definition of magicui_hovered
     */
    public static final int magicui_hovered = 2131232364;

    /**
     * UIKIT resource definition of magicui_hovered_dark
     */
    public static final int magicui_hovered_dark = 2131232368;

    /**
     * UIKIT resource definition of magicui_hovered_linear
     */
    public static final int magicui_hovered_linear = 2131232372;

    /**
     * UIKIT resource definition of magicui_hovered_linear_dark
     */
    public static final int magicui_hovered_linear_dark = 2131232373;

    /**
     * UIKIT resource definition of magicui_hovered_linear_translucent
     */
    public static final int magicui_hovered_linear_translucent = 2131232374;

    /**
     * UIKIT resource definition of magicui_hovered_translucent
     */
    public static final int magicui_hovered_translucent = 2131232378;

    /**
     * UIKIT resource definition of notification_action_background
     */
    public static final int notification_action_background = 2131232395;

    /**
     * UIKIT resource definition of notification_bg
     */
    public static final int notification_bg = 2131232396;

    /**
     * UIKIT resource definition of notification_bg_low
     */
    public static final int notification_bg_low = 2131232397;

    /**
     * UIKIT resource definition of notification_bg_low_normal
     */
    public static final int notification_bg_low_normal = 2131232398;

    /**
     * UIKIT resource definition of notification_bg_low_pressed
     */
    public static final int notification_bg_low_pressed = 2131232399;

    /**
     * UIKIT resource definition of notification_bg_normal
     */
    public static final int notification_bg_normal = 2131232400;

    /**
     * UIKIT resource definition of notification_bg_normal_pressed
     */
    public static final int notification_bg_normal_pressed = 2131232401;

    /**
     * UIKIT resource definition of notification_icon_background
     */
    public static final int notification_icon_background = 2131232402;

    /**
     * UIKIT resource definition of notification_template_icon_bg
     */
    public static final int notification_template_icon_bg = 2131232403;

    /**
     * UIKIT resource definition of notification_template_icon_low_bg
     */
    public static final int notification_template_icon_low_bg = 2131232404;

    /**
     * UIKIT resource definition of notification_tile_bg
     */
    public static final int notification_tile_bg = 2131232405;

    /**
     * UIKIT resource definition of notify_panel_notification_icon_bg
     */
    public static final int notify_panel_notification_icon_bg = 2131232409;

    /**
     * UIKIT resource definition of tooltip_frame_dark
     */
    public static final int tooltip_frame_dark = 2131232446;

    /**
     * UIKIT resource definition of tooltip_frame_light
     */
    public static final int tooltip_frame_light = 2131232447;
}
