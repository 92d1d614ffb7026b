/*
 * Holds a fixed table of int identifiers for drawable resources, one public static final field per
 * drawable name, so code in this package can refer to a drawable by name rather than by raw
 * number. The class has no state or behaviour beyond these constants. Callers read a field and
 * hand its value to a resource lookup such as Resources.getDrawable(int), and nothing here has to
 * be initialised or called in any order first.
 */
package com.hihonor.uikit.hwedittext;

/**
 * R drawable
 * 
 */
public final class R$drawable {
    /**
     * The private empty constructor stops other classes from making instances. Every member is
     * static, so an object of this class would hold nothing of its own.
     */
    private R$drawable() {
    }
    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it instead of reading it here at run time. If a value in this table changes, each class that
     * uses it must be recompiled, or it keeps the old number.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    /**
     * Values are unique across the table and rise strictly in the order the fields appear, from
     * 0x7f080007 on the first field to 0x7f0806bf on the last, so each number maps back to exactly
     * one name.
     */
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material = 0x7f080009;
    public static final int abc_btn_check_material = 0x7f08000a;
    public static final int abc_btn_check_material_anim = 0x7f08000b;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
    public static final int abc_btn_colored_material = 0x7f08000e;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
    public static final int abc_btn_radio_material = 0x7f080010;
    public static final int abc_btn_radio_material_anim = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
    /**
     * The abc_ values are consecutive, from 0x7f080007 on the first field through 0x7f08005c on
     * abc_vector_test: 0x5c minus 0x07 plus one gives 86 values for the 86 fields in this run.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
    public static final int abc_cab_background_internal_bg = 0x7f080016;
    public static final int abc_cab_background_top_material = 0x7f080017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
    public static final int abc_control_background_material = 0x7f080019;
    public static final int abc_dialog_material_background = 0x7f08001a;
    public static final int abc_edit_text_material = 0x7f08001b;
    public static final int abc_ic_ab_back_material = 0x7f08001c;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
    public static final int abc_ic_clear_material = 0x7f08001e;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_go_search_api_material = 0x7f080020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_overflow_material = 0x7f080023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
    public static final int abc_ic_search_api_material = 0x7f080027;
    public static final int abc_ic_star_black_16dp = 0x7f080028;
    public static final int abc_ic_star_black_36dp = 0x7f080029;
    public static final int abc_ic_star_black_48dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
    public static final int abc_ic_voice_search_api_material = 0x7f08002e;
    public static final int abc_item_background_holo_dark = 0x7f08002f;
    public static final int abc_item_background_holo_light = 0x7f080030;
    public static final int abc_list_divider_material = 0x7f080031;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
    public static final int abc_list_focused_holo = 0x7f080033;
    public static final int abc_list_longpressed_holo = 0x7f080034;
    public static final int abc_list_pressed_holo_dark = 0x7f080035;
    public static final int abc_list_pressed_holo_light = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
    public static final int abc_list_selector_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_holo_light = 0x7f08003c;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
    public static final int abc_ratingbar_indicator_material = 0x7f08003f;
    public static final int abc_ratingbar_material = 0x7f080040;
    public static final int abc_ratingbar_small_material = 0x7f080041;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
    public static final int abc_seekbar_thumb_material = 0x7f080047;
    public static final int abc_seekbar_tick_mark_material = 0x7f080048;
    public static final int abc_seekbar_track_material = 0x7f080049;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
    public static final int abc_spinner_textfield_background_material = 0x7f08004b;
    public static final int abc_switch_thumb_material = 0x7f08004c;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004d;
    public static final int abc_tab_indicator_material = 0x7f08004e;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004f;
    public static final int abc_text_cursor_material = 0x7f080050;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080051;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080052;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080054;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080055;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080056;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080058;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
    public static final int abc_textfield_search_material = 0x7f08005b;
    public static final int abc_vector_test = 0x7f08005c;
    /**
     * The value jumps from 0x7f08005c on the previous field to 0x7f080079 here, so the table is
     * not contiguous overall. Code should never reach one drawable by adding an offset to
     * another's identifier and should always read the named field.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080079;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08007a;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08007b;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007c;
    /**
     * This run is consecutive again, from 0x7f080084 to 0x7f080087, but it starts eight above the
     * field before it (0x7f08007c), another break that rules out arithmetic between fields.
     */
    public static final int btn_radio_off_mtrl = 0x7f080084;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080085;
    public static final int btn_radio_on_mtrl = 0x7f080086;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080087;
    /**
     * The hwedittext_ values run without a break from 0x7f08018f to 0x7f0801b5: 0x1b5 minus 0x18f
     * plus one gives 39 values for the 39 fields in this run.
     */
    public static final int hwedittext_bg_error = 0x7f08018f;
    /**
     * Many names come in pairs that differ only by a _dark suffix, like this field and the one
     * above it. Each member of a pair has its own identifier, and choosing between them is left to
     * the code that reads the table.
     */
    public static final int hwedittext_bg_error_dark = 0x7f080190;
    public static final int hwedittext_bg_error_press = 0x7f080191;
    public static final int hwedittext_bg_error_press_dark = 0x7f080192;
    public static final int hwedittext_bubble = 0x7f080193;
    public static final int hwedittext_bubble_dark = 0x7f080194;
    public static final int hwedittext_bubble_error = 0x7f080195;
    public static final int hwedittext_bubble_error_dark = 0x7f080196;
    public static final int hwedittext_cursor = 0x7f080197;
    public static final int hwedittext_default_bubble_magic = 0x7f080198;
    public static final int hwedittext_default_bubble_magic_dark = 0x7f080199;
    public static final int hwedittext_default_bubble_press_magic = 0x7f08019a;
    public static final int hwedittext_default_bubble_press_magic_dark = 0x7f08019b;
    public static final int hwedittext_default_linear_actived_magic = 0x7f08019c;
    public static final int hwedittext_default_linear_actived_magic_dark = 0x7f08019d;
    /**
     * A name ending in _drawable is a separate entry from the same stem without it. Here
     * 0x7f08019e is a different number from 0x7f08019c on the field without the suffix, so the two
     * cannot be swapped for each other.
     */
    public static final int hwedittext_default_linear_actived_magic_dark_drawable = 0x7f08019e;
    public static final int hwedittext_default_linear_actived_magic_drawable = 0x7f08019f;
    public static final int hwedittext_default_linear_error_magic = 0x7f0801a0;
    public static final int hwedittext_default_linear_error_magic_dark = 0x7f0801a1;
    public static final int hwedittext_default_linear_error_magic_dark_drawable = 0x7f0801a2;
    public static final int hwedittext_default_linear_error_magic_drawable = 0x7f0801a3;
    public static final int hwedittext_default_linear_magic = 0x7f0801a4;
    public static final int hwedittext_default_linear_magic_dark = 0x7f0801a5;
    public static final int hwedittext_default_linear_magic_dark_drawable = 0x7f0801a6;
    public static final int hwedittext_default_linear_magic_drawable = 0x7f0801a7;
    public static final int hwedittext_default_linear_press_magic = 0x7f0801a8;
    public static final int hwedittext_default_linear_press_magic_dark = 0x7f0801a9;
    public static final int hwedittext_default_linear_press_magic_dark_drawable = 0x7f0801aa;
    public static final int hwedittext_default_linear_press_magic_drawable = 0x7f0801ab;
    public static final int hwedittext_error_linear_press_magic = 0x7f0801ac;
    public static final int hwedittext_error_linear_press_magic_dark = 0x7f0801ad;
    /**
     * These two entries are adjacent, 0x7f0801ae and 0x7f0801af. Nothing in this class ties either
     * one to a state, so the caller decides which to show.
     */
    public static final int hwedittext_ic_visibility_off_password = 0x7f0801ae;
    public static final int hwedittext_ic_visibility_password = 0x7f0801af;
    public static final int hwedittext_icon_res_hot_bubble = 0x7f0801b0;
    public static final int hwedittext_icon_res_hot_linear = 0x7f0801b1;
    public static final int hwedittext_linear = 0x7f0801b2;
    public static final int hwedittext_linear_dark = 0x7f0801b3;
    public static final int hwedittext_linear_error = 0x7f0801b4;
    public static final int hwedittext_linear_error_dark = 0x7f0801b5;
    /**
     * The icsvg_public_ entries are the most widely spaced in the table. This field is 0x7f0803b4
     * and the next is 0x7f0803e6, fifty values higher, so the order here follows the numbers and
     * not any fixed step.
     */
    public static final int icsvg_public_biometrics_filled = 0x7f0803b4;
    public static final int icsvg_public_cloud_download = 0x7f0803e6;
    public static final int icsvg_public_cloud_download_bold = 0x7f0803e7;
    public static final int icsvg_public_cloud_download_filled = 0x7f0803e8;
    public static final int icsvg_public_cloud_download_regular = 0x7f0803e9;
    public static final int icsvg_public_cloud_syncerror = 0x7f0803ea;
    public static final int icsvg_public_cloud_syncerror_bold = 0x7f0803eb;
    public static final int icsvg_public_cloud_syncerror_filled = 0x7f0803ec;
    public static final int icsvg_public_cloud_syncerror_regular = 0x7f0803ed;
    public static final int icsvg_public_cloud_updatecompleted = 0x7f0803ee;
    public static final int icsvg_public_cloud_updatecompleted_bold = 0x7f0803ef;
    public static final int icsvg_public_cloud_updatecompleted_filled = 0x7f0803f0;
    public static final int icsvg_public_cloud_updatecompleted_regular = 0x7f0803f1;
    public static final int icsvg_public_cloud_updateerror = 0x7f0803f2;
    public static final int icsvg_public_cloud_updateerror_bold = 0x7f0803f3;
    public static final int icsvg_public_cloud_updateerror_filled = 0x7f0803f4;
    public static final int icsvg_public_cloud_updateerror_regular = 0x7f0803f5;
    public static final int icsvg_public_cloud_updating = 0x7f0803f6;
    public static final int icsvg_public_cloud_updating_bold = 0x7f0803f7;
    public static final int icsvg_public_cloud_updating_filled = 0x7f0803f8;
    public static final int icsvg_public_cloud_updating_regular = 0x7f0803f9;
    /**
     * Many icsvg_public_ names come in sets of four: no suffix, _bold, _filled and _regular. A set
     * is not always evenly numbered: here _bold is 0x7f080415 and _filled is 0x7f080417, so each
     * variant must be read from its own field rather than worked out from the base one.
     */
    public static final int icsvg_public_defraudcall = 0x7f080414;
    public static final int icsvg_public_defraudcall_bold = 0x7f080415;
    public static final int icsvg_public_defraudcall_filled = 0x7f080417;
    public static final int icsvg_public_defraudcall_regular = 0x7f080418;
    public static final int icsvg_public_emoji = 0x7f080454;
    public static final int icsvg_public_emoji_bold = 0x7f080459;
    public static final int icsvg_public_emoji_filled = 0x7f08045a;
    public static final int icsvg_public_emoji_regular = 0x7f08045b;
    public static final int icsvg_public_eye = 0x7f080460;
    public static final int icsvg_public_eye_bold = 0x7f080461;
    public static final int icsvg_public_eye_filled = 0x7f080462;
    public static final int icsvg_public_eye_regular = 0x7f080463;
    public static final int icsvg_public_eyeconfortclosed = 0x7f080464;
    public static final int icsvg_public_eyeconfortclosed_bold = 0x7f080465;
    public static final int icsvg_public_eyeconfortclosed_filled = 0x7f080466;
    public static final int icsvg_public_eyeconfortclosed_regular = 0x7f080467;
    public static final int icsvg_public_face = 0x7f080468;
    public static final int icsvg_public_face_bold = 0x7f080469;
    public static final int icsvg_public_face_filled = 0x7f08046a;
    public static final int icsvg_public_face_regular = 0x7f08046b;
    public static final int icsvg_public_floating_window = 0x7f08047c;
    public static final int icsvg_public_floating_window_bold = 0x7f08047d;
    public static final int icsvg_public_floating_window_filled = 0x7f08047e;
    public static final int icsvg_public_floating_window_regular = 0x7f08047f;
    public static final int icsvg_public_honorcloud = 0x7f0804bb;
    public static final int icsvg_public_honorcloud_bold = 0x7f0804bc;
    public static final int icsvg_public_honorcloud_filled = 0x7f0804bd;
    public static final int icsvg_public_honorcloud_regular = 0x7f0804be;
    public static final int icsvg_public_lock = 0x7f0804cf;
    public static final int icsvg_public_lock_bold = 0x7f0804d0;
    public static final int icsvg_public_lock_filled = 0x7f0804d1;
    public static final int icsvg_public_lock_regular = 0x7f0804d2;
    public static final int icsvg_public_logo = 0x7f0804d3;
    public static final int icsvg_public_logo_bold = 0x7f0804d4;
    public static final int icsvg_public_logo_filled = 0x7f0804d5;
    public static final int icsvg_public_logo_regular = 0x7f0804d6;
    public static final int icsvg_public_password = 0x7f080545;
    public static final int icsvg_public_password_bold = 0x7f080546;
    public static final int icsvg_public_password_filled = 0x7f080547;
    public static final int icsvg_public_password_regular = 0x7f080548;
    /**
     * This name has only two fields, the base at 0x7f080575 and _filled at 0x7f080577. Code that
     * expects a _bold or _regular field for every icon name will not compile against this class.
     */
    public static final int icsvg_public_privacy = 0x7f080575;
    public static final int icsvg_public_privacy_filled = 0x7f080577;
    /**
     * The sets from here to the security entries have three members each: base, _bold and
     * _regular, with no _filled field.
     */
    public static final int icsvg_public_safe_ai_face_swap = 0x7f08059e;
    public static final int icsvg_public_safe_ai_face_swap_bold = 0x7f08059f;
    public static final int icsvg_public_safe_ai_face_swap_regular = 0x7f0805a0;
    public static final int icsvg_public_safe_message_interception = 0x7f0805a1;
    public static final int icsvg_public_safe_message_interception_bold = 0x7f0805a2;
    public static final int icsvg_public_safe_message_interception_regular = 0x7f0805a3;
    public static final int icsvg_public_safe_telephone_interception = 0x7f0805a4;
    public static final int icsvg_public_safe_telephone_interception_bold = 0x7f0805a5;
    public static final int icsvg_public_safe_telephone_interception_regular = 0x7f0805a6;
    public static final int icsvg_public_security = 0x7f0805ab;
    public static final int icsvg_public_security_bold = 0x7f0805ac;
    /**
     * A name can carry extra words before the variant suffix, as here. It still has its own
     * identifier, 0x7f0805ad, which sits between the _bold entry at 0x7f0805ac and the _filled
     * entry at 0x7f0805ae.
     */
    public static final int icsvg_public_security_doublelayer_filled = 0x7f0805ad;
    public static final int icsvg_public_security_filled = 0x7f0805ae;
    public static final int icsvg_public_security_regular = 0x7f0805af;
    /**
     * Unlike the sets just above, this one has all four variants, at consecutive values from
     * 0x7f08062b to 0x7f08062e.
     */
    public static final int icsvg_public_unlock = 0x7f08062b;
    public static final int icsvg_public_unlock_bold = 0x7f08062c;
    public static final int icsvg_public_unlock_filled = 0x7f08062d;
    public static final int icsvg_public_unlock_regular = 0x7f08062e;
    /**
     * This name appears only in its _filled form, with no base field beside it.
     */
    public static final int icsvg_public_vpn_filled = 0x7f080647;
    /**
     * The magic_ divider values are consecutive from 0x7f08065e to 0x7f080665, eight values for
     * eight fields, and each one has a _dark partner just after it.
     */
    public static final int magic_horizontal_bolded_divider = 0x7f08065e;
    public static final int magic_horizontal_bolded_divider_dark = 0x7f08065f;
    public static final int magic_horizontal_bolded_divider_no_padding = 0x7f080660;
    public static final int magic_horizontal_bolded_divider_no_padding_dark = 0x7f080661;
    public static final int magic_horizontal_divider = 0x7f080662;
    public static final int magic_horizontal_divider_dark = 0x7f080663;
    public static final int magic_horizontal_divider_nopadding = 0x7f080664;
    public static final int magic_horizontal_divider_nopadding_dark = 0x7f080665;
    /**
     * The magicui_hovered values are spaced unevenly: 0x7f08066c, 0x7f080670, then 0x7f080674 to
     * 0x7f080676, then 0x7f08067a. Fields that share a prefix need not be next to each other in
     * number.
     */
    public static final int magicui_hovered = 0x7f08066c;
    public static final int magicui_hovered_dark = 0x7f080670;
    public static final int magicui_hovered_linear = 0x7f080674;
    public static final int magicui_hovered_linear_dark = 0x7f080675;
    public static final int magicui_hovered_linear_translucent = 0x7f080676;
    public static final int magicui_hovered_translucent = 0x7f08067a;
    /**
     * The notification_ values run from 0x7f08068b to 0x7f080695 with no break, eleven values for
     * eleven fields. The entry after them moves up to 0x7f080699.
     */
    public static final int notification_action_background = 0x7f08068b;
    public static final int notification_bg = 0x7f08068c;
    public static final int notification_bg_low = 0x7f08068d;
    public static final int notification_bg_low_normal = 0x7f08068e;
    public static final int notification_bg_low_pressed = 0x7f08068f;
    public static final int notification_bg_normal = 0x7f080690;
    public static final int notification_bg_normal_pressed = 0x7f080691;
    public static final int notification_icon_background = 0x7f080692;
    public static final int notification_template_icon_bg = 0x7f080693;
    public static final int notification_template_icon_low_bg = 0x7f080694;
    public static final int notification_tile_bg = 0x7f080695;
    public static final int notify_panel_notification_icon_bg = 0x7f080699;
    /**
     * These two entries end the table with its highest values, 0x7f0806be and 0x7f0806bf. Any
     * field added to the table must use a value not already used above, or two names would resolve
     * to the same drawable.
     */
    public static final int tooltip_frame_dark = 0x7f0806be;
    public static final int tooltip_frame_light = 0x7f0806bf;
}
