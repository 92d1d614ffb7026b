/*
 * Holds the integer identifiers of drawable resources for the com.hihonor.uikit.hwcolumnlayout
 * package, one public static final int per drawable name, so Java code can pass a drawable to
 * resource-loading APIs by name instead of by number. No method reads or changes these values; the
 * class only exposes constants, and a private constructor stops it from being instantiated. Each
 * field carries the androidx @DrawableRes annotation, which lets Android lint flag one of these
 * ints passed where another resource type is expected, or an arbitrary int passed where a drawable
 * is required. Every field is a compile-time constant, so Java code that uses one copies the
 * number into itself rather than reading this class at run time.
 */
package com.hihonor.uikit.hwcolumnlayout;

import androidx.annotation.DrawableRes;

/**
 * Declared final and holding only static members, so it acts purely as a namespace. The dollar
 * sign is part of this class's own name, so source that refers to this class writes R$drawable.
 */
public final class R$drawable {

    /**
     * The abc_ entries come first and rise by exactly one per field through abc_vector_test, in
     * step with the alphabetical order of the names. Callers must still treat each value as an
     * opaque key, never as an index or as an offset from a neighbouring field.
     */
    @DrawableRes
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    @DrawableRes
    public static final int abc_action_bar_item_background_material = 2131230728;

    @DrawableRes
    public static final int abc_btn_borderless_material = 2131230729;

    @DrawableRes
    public static final int abc_btn_check_material = 2131230730;

    @DrawableRes
    public static final int abc_btn_check_material_anim = 2131230731;

    /**
     * These two fields are consecutive even though their numeric suffixes differ by fifteen (000
     * and 015), so a number inside a name says nothing about the distance between identifiers.
     */
    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

    @DrawableRes
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

    @DrawableRes
    public static final int abc_btn_colored_material = 2131230734;

    @DrawableRes
    public static final int abc_btn_default_mtrl_shape = 2131230735;

    @DrawableRes
    public static final int abc_btn_radio_material = 2131230736;

    @DrawableRes
    public static final int abc_btn_radio_material_anim = 2131230737;

    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

    @DrawableRes
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

    /**
     * As with the check and radio pairs, the suffixes 00001 and 00012 differ by eleven while the
     * values differ by one, so no frame number can be computed from these identifiers.
     */
    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

    @DrawableRes
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

    @DrawableRes
    public static final int abc_cab_background_internal_bg = 2131230742;

    @DrawableRes
    public static final int abc_cab_background_top_material = 2131230743;

    @DrawableRes
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

    @DrawableRes
    public static final int abc_control_background_material = 2131230745;

    @DrawableRes
    public static final int abc_dialog_material_background = 2131230746;

    @DrawableRes
    public static final int abc_edit_text_material = 2131230747;

    @DrawableRes
    public static final int abc_ic_ab_back_material = 2131230748;

    @DrawableRes
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

    @DrawableRes
    public static final int abc_ic_clear_material = 2131230750;

    @DrawableRes
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

    @DrawableRes
    public static final int abc_ic_go_search_api_material = 2131230752;

    @DrawableRes
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

    @DrawableRes
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

    @DrawableRes
    public static final int abc_ic_menu_overflow_material = 2131230755;

    @DrawableRes
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

    @DrawableRes
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

    @DrawableRes
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

    @DrawableRes
    public static final int abc_ic_search_api_material = 2131230759;

    /**
     * Three sizes each of the full and the half star are listed, with 16, 36 and 48 in the names
     * and consecutive values. A size cannot be derived from a value, so each size needs its own
     * constant.
     */
    @DrawableRes
    public static final int abc_ic_star_black_16dp = 2131230760;

    @DrawableRes
    public static final int abc_ic_star_black_36dp = 2131230761;

    @DrawableRes
    public static final int abc_ic_star_black_48dp = 2131230762;

    @DrawableRes
    public static final int abc_ic_star_half_black_16dp = 2131230763;

    @DrawableRes
    public static final int abc_ic_star_half_black_36dp = 2131230764;

    @DrawableRes
    public static final int abc_ic_star_half_black_48dp = 2131230765;

    @DrawableRes
    public static final int abc_ic_voice_search_api_material = 2131230766;

    @DrawableRes
    public static final int abc_item_background_holo_dark = 2131230767;

    @DrawableRes
    public static final int abc_item_background_holo_light = 2131230768;

    @DrawableRes
    public static final int abc_list_divider_material = 2131230769;

    @DrawableRes
    public static final int abc_list_divider_mtrl_alpha = 2131230770;

    /**
     * abc_list_focused_holo and abc_list_longpressed_holo have no _dark or _light partner. The
     * neighbouring holo entries come in pairs one value apart, with _dark first.
     */
    @DrawableRes
    public static final int abc_list_focused_holo = 2131230771;

    @DrawableRes
    public static final int abc_list_longpressed_holo = 2131230772;

    @DrawableRes
    public static final int abc_list_pressed_holo_dark = 2131230773;

    @DrawableRes
    public static final int abc_list_pressed_holo_light = 2131230774;

    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;

    @DrawableRes
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;

    @DrawableRes
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;

    @DrawableRes
    public static final int abc_list_selector_disabled_holo_light = 2131230778;

    @DrawableRes
    public static final int abc_list_selector_holo_dark = 2131230779;

    @DrawableRes
    public static final int abc_list_selector_holo_light = 2131230780;

    @DrawableRes
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;

    @DrawableRes
    public static final int abc_popup_background_mtrl_mult = 2131230782;

    @DrawableRes
    public static final int abc_ratingbar_indicator_material = 2131230783;

    @DrawableRes
    public static final int abc_ratingbar_material = 2131230784;

    @DrawableRes
    public static final int abc_ratingbar_small_material = 2131230785;

    @DrawableRes
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;

    /**
     * The scrubber pair repeats the pattern seen with the button frames: suffixes 000 and 005,
     * values one apart.
     */
    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;

    @DrawableRes
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;

    @DrawableRes
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;

    @DrawableRes
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;

    @DrawableRes
    public static final int abc_seekbar_thumb_material = 2131230791;

    @DrawableRes
    public static final int abc_seekbar_tick_mark_material = 2131230792;

    @DrawableRes
    public static final int abc_seekbar_track_material = 2131230793;

    @DrawableRes
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;

    @DrawableRes
    public static final int abc_spinner_textfield_background_material = 2131230795;

    @DrawableRes
    public static final int abc_switch_thumb_material = 2131230796;

    @DrawableRes
    public static final int abc_switch_track_mtrl_alpha = 2131230797;

    @DrawableRes
    public static final int abc_tab_indicator_material = 2131230798;

    @DrawableRes
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;

    @DrawableRes
    public static final int abc_text_cursor_material = 2131230800;

    /**
     * Left, middle and right selection handles each come in dark and light, giving six consecutive
     * values from 2131230801 to 2131230806, ordered by name.
     */
    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;

    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;

    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;

    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;

    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;

    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;

    @DrawableRes
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;

    @DrawableRes
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;

    @DrawableRes
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;

    @DrawableRes
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;

    @DrawableRes
    public static final int abc_textfield_search_material = 2131230811;

    /**
     * The next field, btn_checkbox_checked_mtrl, is 29 higher than this one (2131230841 −
     * 2131230812), so the values in this class are not contiguous. Walking every integer from the
     * first identifier to the last would hit numbers that no field here names.
     */
    @DrawableRes
    public static final int abc_vector_test = 2131230812;

    /**
     * The four checkbox entries run consecutively from 2131230841 to 2131230844, pairing each
     * static state with an animation name. A gap of eight (2131230852 − 2131230844) then separates
     * them from btn_radio_off_mtrl.
     */
    @DrawableRes
    public static final int btn_checkbox_checked_mtrl = 2131230841;

    @DrawableRes
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230842;

    @DrawableRes
    public static final int btn_checkbox_unchecked_mtrl = 2131230843;

    @DrawableRes
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230844;

    @DrawableRes
    public static final int btn_radio_off_mtrl = 2131230852;

    @DrawableRes
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230853;

    @DrawableRes
    public static final int btn_radio_on_mtrl = 2131230854;

    @DrawableRes
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230855;

    /**
     * The hwbutton_ fields from here through hwbutton_transparentmagic form one unbroken run: 84
     * fields holding 2131230955 through 2131231038, one value each. Within a family the names
     * share a stem and add suffixes such as _dark, _translucent, _disable_drawable and
     * _pressed_layer. Choosing a variant means choosing a different constant here, because nothing
     * in this class maps one variant to another.
     */
    @DrawableRes
    public static final int hwbutton_default_large_magic = 2131230955;

    @DrawableRes
    public static final int hwbutton_default_large_magic_dark = 2131230956;

    @DrawableRes
    public static final int hwbutton_default_large_magic_disable_drawable = 2131230957;

    @DrawableRes
    public static final int hwbutton_default_large_magic_disable_drawable_dark = 2131230958;

    @DrawableRes
    public static final int hwbutton_default_large_magic_disable_drawable_translucent = 2131230959;

    @DrawableRes
    public static final int hwbutton_default_large_magic_drawable = 2131230960;

    @DrawableRes
    public static final int hwbutton_default_large_magic_drawable_dark = 2131230961;

    @DrawableRes
    public static final int hwbutton_default_large_magic_drawable_translucent = 2131230962;

    @DrawableRes
    public static final int hwbutton_default_large_magic_pressed_layer = 2131230963;

    @DrawableRes
    public static final int hwbutton_default_large_magic_pressed_layer_dark = 2131230964;

    @DrawableRes
    public static final int hwbutton_default_large_magic_pressed_layer_translucent = 2131230965;

    @DrawableRes
    public static final int hwbutton_default_large_magic_translucent = 2131230966;

    /**
     * Unlike the large and small default families, the plain default family also has blur names
     * (blur_dark, blur_light, drawable_blur, drawable_blur_dark and both pressed_blur forms). Code
     * that treats every button family alike therefore cannot assume the same set of fields exists
     * for each.
     */
    @DrawableRes
    public static final int hwbutton_default_magic = 2131230967;

    @DrawableRes
    public static final int hwbutton_default_magic_blur_dark = 2131230968;

    @DrawableRes
    public static final int hwbutton_default_magic_blur_light = 2131230969;

    @DrawableRes
    public static final int hwbutton_default_magic_dark = 2131230970;

    @DrawableRes
    public static final int hwbutton_default_magic_disable_drawable = 2131230971;

    @DrawableRes
    public static final int hwbutton_default_magic_disable_drawable_dark = 2131230972;

    @DrawableRes
    public static final int hwbutton_default_magic_disable_drawable_translucent = 2131230973;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable = 2131230974;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_blur = 2131230975;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_blur_dark = 2131230976;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_dark = 2131230977;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_pressed_blur = 2131230978;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_pressed_blur_dark = 2131230979;

    @DrawableRes
    public static final int hwbutton_default_magic_drawable_translucent = 2131230980;

    @DrawableRes
    public static final int hwbutton_default_magic_pressed_layer = 2131230981;

    @DrawableRes
    public static final int hwbutton_default_magic_pressed_layer_dark = 2131230982;

    @DrawableRes
    public static final int hwbutton_default_magic_pressed_layer_translucent = 2131230983;

    @DrawableRes
    public static final int hwbutton_default_magic_translucent = 2131230984;

    @DrawableRes
    public static final int hwbutton_default_small_magic = 2131230985;

    @DrawableRes
    public static final int hwbutton_default_small_magic_dark = 2131230986;

    @DrawableRes
    public static final int hwbutton_default_small_magic_disable_drawable = 2131230987;

    @DrawableRes
    public static final int hwbutton_default_small_magic_disable_drawable_dark = 2131230988;

    @DrawableRes
    public static final int hwbutton_default_small_magic_disable_drawable_translucent = 2131230989;

    @DrawableRes
    public static final int hwbutton_default_small_magic_drawable = 2131230990;

    @DrawableRes
    public static final int hwbutton_default_small_magic_drawable_dark = 2131230991;

    @DrawableRes
    public static final int hwbutton_default_small_magic_drawable_translucent = 2131230992;

    @DrawableRes
    public static final int hwbutton_default_small_magic_pressed_layer = 2131230993;

    @DrawableRes
    public static final int hwbutton_default_small_magic_pressed_layer_dark = 2131230994;

    @DrawableRes
    public static final int hwbutton_default_small_magic_pressed_layer_translucent = 2131230995;

    @DrawableRes
    public static final int hwbutton_default_small_magic_translucent = 2131230996;

    /**
     * Each emphasize family has the same twelve suffixes as the large and small default families,
     * in the same order, so a lookup that swaps default for emphasize finds a matching field for
     * each of those suffixes.
     */
    @DrawableRes
    public static final int hwbutton_emphasize_large_magic = 2131230997;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_dark = 2131230998;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_disable_drawable = 2131230999;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_disable_drawable_dark = 2131231000;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_disable_drawable_translucent = 2131231001;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_drawable = 2131231002;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_drawable_dark = 2131231003;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_drawable_translucent = 2131231004;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_pressed_layer = 2131231005;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_pressed_layer_dark = 2131231006;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_pressed_layer_translucent = 2131231007;

    @DrawableRes
    public static final int hwbutton_emphasize_large_magic_translucent = 2131231008;

    /**
     * The plain emphasize family has none of the blur entries that the plain default family has,
     * so a blur lookup must stay on the default names.
     */
    @DrawableRes
    public static final int hwbutton_emphasize_magic = 2131231009;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_dark = 2131231010;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_disable_drawable = 2131231011;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_disable_drawable_dark = 2131231012;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_disable_drawable_translucent = 2131231013;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_drawable = 2131231014;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_drawable_dark = 2131231015;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_drawable_translucent = 2131231016;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_pressed_layer = 2131231017;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_pressed_layer_dark = 2131231018;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_pressed_layer_translucent = 2131231019;

    @DrawableRes
    public static final int hwbutton_emphasize_magic_translucent = 2131231020;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic = 2131231021;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_dark = 2131231022;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_disable_drawable = 2131231023;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_disable_drawable_dark = 2131231024;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_disable_drawable_translucent = 2131231025;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_drawable = 2131231026;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_drawable_dark = 2131231027;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_drawable_translucent = 2131231028;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_pressed_layer = 2131231029;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_pressed_layer_dark = 2131231030;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_pressed_layer_translucent = 2131231031;

    @DrawableRes
    public static final int hwbutton_emphasize_small_magic_translucent = 2131231032;

    /**
     * Only the borderless selector and the pressed text-button drawable have a _dark name here.
     * hwbutton_text_btn_default and hwbutton_transparentmagic have a single entry each, with no
     * separate dark constant to pick.
     */
    @DrawableRes
    public static final int hwbutton_selector_borderless_magic = 2131231033;

    @DrawableRes
    public static final int hwbutton_selector_borderless_magic_dark = 2131231034;

    @DrawableRes
    public static final int hwbutton_text_btn_default = 2131231035;

    @DrawableRes
    public static final int hwbutton_text_btn_pressed = 2131231036;

    @DrawableRes
    public static final int hwbutton_text_btn_pressed_dark = 2131231037;

    @DrawableRes
    public static final int hwbutton_transparentmagic = 2131231038;

    /**
     * The progress-bar pair starts 142 above the last button constant (2131231180 − 2131231038),
     * another break in the numbering.
     */
    @DrawableRes
    public static final int hwprogressbar_horizontal_magic = 2131231180;

    @DrawableRes
    public static final int hwprogressbar_horizontal_magic_dark = 2131231181;

    /**
     * The divider block starts 1169 above the progress-bar dark entry. Bolded dividers spell the
     * padding-free variant _no_padding, while plain dividers spell it _nopadding, and references
     * must use each spelling exactly as written.
     */
    @DrawableRes
    public static final int magic_horizontal_bolded_divider = 2131232350;

    @DrawableRes
    public static final int magic_horizontal_bolded_divider_dark = 2131232351;

    @DrawableRes
    public static final int magic_horizontal_bolded_divider_no_padding = 2131232352;

    @DrawableRes
    public static final int magic_horizontal_bolded_divider_no_padding_dark = 2131232353;

    @DrawableRes
    public static final int magic_horizontal_divider = 2131232354;

    @DrawableRes
    public static final int magic_horizontal_divider_dark = 2131232355;

    @DrawableRes
    public static final int magic_horizontal_divider_nopadding = 2131232356;

    @DrawableRes
    public static final int magic_horizontal_divider_nopadding_dark = 2131232357;

    /**
     * The launcher-card button entries are six consecutive values, 2131232358 to 2131232363, and
     * every one of the three base names has a _dark partner one value higher.
     */
    @DrawableRes
    public static final int magic_launchercard_public_btn = 2131232358;

    @DrawableRes
    public static final int magic_launchercard_public_btn_dark = 2131232359;

    @DrawableRes
    public static final int magic_launchercard_public_btn_disable_drawable = 2131232360;

    @DrawableRes
    public static final int magic_launchercard_public_btn_disable_drawable_dark = 2131232361;

    @DrawableRes
    public static final int magic_launchercard_public_btn_drawable = 2131232362;

    @DrawableRes
    public static final int magic_launchercard_public_btn_drawable_dark = 2131232363;

    /**
     * The hover drawables run consecutively from 2131232364 to 2131232371, then skip three values
     * before magicui_hovered_small at 2131232375. The borderless, large and small sets each have
     * dark and translucent variants.
     */
    @DrawableRes
    public static final int magicui_hovered = 2131232364;

    @DrawableRes
    public static final int magicui_hovered_borderless = 2131232365;

    @DrawableRes
    public static final int magicui_hovered_borderless_dark = 2131232366;

    @DrawableRes
    public static final int magicui_hovered_borderless_translucent = 2131232367;

    @DrawableRes
    public static final int magicui_hovered_dark = 2131232368;

    @DrawableRes
    public static final int magicui_hovered_large = 2131232369;

    @DrawableRes
    public static final int magicui_hovered_large_dark = 2131232370;

    @DrawableRes
    public static final int magicui_hovered_large_translucent = 2131232371;

    @DrawableRes
    public static final int magicui_hovered_small = 2131232375;

    @DrawableRes
    public static final int magicui_hovered_small_dark = 2131232376;

    @DrawableRes
    public static final int magicui_hovered_small_translucent = 2131232377;

    /**
     * magicui_hovered_translucent is listed after the small set because the fields follow name
     * order rather than family order. Its value, 2131232378, is the highest in the hover group
     * instead of sitting beside magicui_hovered_dark.
     */
    @DrawableRes
    public static final int magicui_hovered_translucent = 2131232378;

    /**
     * The notification backgrounds form a consecutive run of eleven, 2131232395 to 2131232405,
     * starting 17 above the last hover entry. The low and normal backgrounds each have separate
     * plain and pressed names.
     */
    @DrawableRes
    public static final int notification_action_background = 2131232395;

    @DrawableRes
    public static final int notification_bg = 2131232396;

    @DrawableRes
    public static final int notification_bg_low = 2131232397;

    @DrawableRes
    public static final int notification_bg_low_normal = 2131232398;

    @DrawableRes
    public static final int notification_bg_low_pressed = 2131232399;

    @DrawableRes
    public static final int notification_bg_normal = 2131232400;

    @DrawableRes
    public static final int notification_bg_normal_pressed = 2131232401;

    @DrawableRes
    public static final int notification_icon_background = 2131232402;

    @DrawableRes
    public static final int notification_template_icon_bg = 2131232403;

    @DrawableRes
    public static final int notification_template_icon_low_bg = 2131232404;

    @DrawableRes
    public static final int notification_tile_bg = 2131232405;

    /**
     * This field is four above notification_tile_bg (2131232409 − 2131232405), so it is not part
     * of the preceding run even though its name is related.
     */
    @DrawableRes
    public static final int notify_panel_notification_icon_bg = 2131232409;

    /**
     * The two tooltip frames are consecutive, dark then light, and 2131232447 is the largest value
     * in the class. The values rise strictly from field to field, so no two fields share an
     * identifier and each value picks out exactly one name here.
     */
    @DrawableRes
    public static final int tooltip_frame_dark = 2131232446;

    @DrawableRes
    public static final int tooltip_frame_light = 2131232447;

    /**
     * Private and empty, so no instance can be created and all access goes through the static
     * fields. Because the class is final, no subclass can add a constructor of its own.
     */
    private R$drawable() {
    }
}
