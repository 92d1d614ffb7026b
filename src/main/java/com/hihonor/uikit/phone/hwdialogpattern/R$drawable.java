/*
 * Declares a fixed table of int constants named after drawables, plus a private constructor and no
 * methods, so the class holds no mutable state and needs no call order. A caller reads a field to
 * get the int it passes wherever a drawable identifier is expected. Every field is public static
 * final with a literal initializer, so each is a constant variable in Java terms. The compiler
 * copies its value into any class that names it, and such a field may stand as a switch case
 * label. From top to bottom the names run in ASCII order and the values rise with them, with gaps
 * where numbers are not declared here.
 */
package com.hihonor.uikit.phone.hwdialogpattern;

/**
 * Being final, the class cannot be subclassed, and with the private constructor below the only way
 * to use it is through its static fields. Renaming a field breaks every caller at compile time.
 * Changing a value silently leaves the old number inlined in callers until they are recompiled.
 */
public final class R$drawable {
    /**
     * Empty and private, so no instance can be made from outside the class. The constructor does
     * nothing because there is no per-instance data; all content is in static constants.
     */
    private R$drawable() {
    }

    /**
     * The abc_ prefixed block is contiguous: 86 fields from 2131230727 to 2131230812, each exactly
     * one above the previous, since 2131230727 + 85 = 2131230812. That regularity is specific to
     * this block and does not hold across the whole class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_material_anim = 2131230731;
    /**
     * The numeric suffix in a name has no arithmetic link to the value. The _000 and _015 suffixes
     * differ by 15, but their values 2131230732 and 2131230733 differ by 1. Code must always
     * reference the field rather than derive one constant from another.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    /**
     * Same point with a wider suffix: _00001 and _00012 map to the consecutive values 2131230740
     * and 2131230741. Neither suffix can be used to index or compute the value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    /**
     * The 16dp, 36dp and 48dp variants take 2131230760, 2131230761 and 2131230762 in name order.
     * The sizes in the names are not encoded in the numbers, so picking a size means picking the
     * field by name.
     */
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    /**
     * The values continue unbroken through this part of the abc_ block, so inserting a field here
     * in sorted position would, if the table kept its contiguous numbering, shift every later
     * value. Any code that stored these ints persistently would then see different numbers for the
     * same names.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    /**
     * Left, middle and right handles each come as a _dark and _light pair. _dark sorts first in
     * ASCII, so each pair has dark at the lower value: for example 2131230801 for left dark and
     * 2131230802 for left light.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    /**
     * Last field of the contiguous abc_ run, at 2131230812. The next field jumps to 2131230841.
     */
    public static final int abc_vector_test = 2131230812;
    /**
     * Gap of 29 from 2131230812 to 2131230841, so the 28 integers between them are not declared in
     * this class. Iterating numerically from one constant to the next would hit values with no
     * field here. The btn_checkbox_ fields then run 2131230841 to 2131230844 without a break.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230841;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230842;
    public static final int btn_checkbox_unchecked_mtrl = 2131230843;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230844;
    /**
     * Another gap: 2131230844 to 2131230852 leaves seven undeclared values. The four btn_radio_
     * fields then occupy 2131230852 through 2131230855.
     */
    public static final int btn_radio_off_mtrl = 2131230852;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230853;
    public static final int btn_radio_on_mtrl = 2131230854;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230855;
    /**
     * The hncheckbox_ fields run contiguously as 18 values, 2131230915 to 2131230932, since
     * 2131230915 + 17 = 2131230932. The numbering then carries on without a gap into the
     * hnradiobutton_ fields below.
     */
    public static final int hncheckbox_circle_bg_dark = 2131230915;
    public static final int hncheckbox_circle_bg_light = 2131230916;
    public static final int hncheckbox_circle_bg_translucent = 2131230917;
    public static final int hncheckbox_circle_dark = 2131230918;
    public static final int hncheckbox_circle_dark_small = 2131230919;
    /**
     * ASCII ordering interleaves variants rather than grouping by size. circle_light is 2131230920
     * and circle_light_small 2131230921, then circle_off_dark 2131230922 follows before the
     * translucent variants.
     */
    public static final int hncheckbox_circle_light = 2131230920;
    public static final int hncheckbox_circle_light_small = 2131230921;
    public static final int hncheckbox_circle_off_dark = 2131230922;
    public static final int hncheckbox_circle_off_light = 2131230923;
    public static final int hncheckbox_circle_off_translucent = 2131230924;
    public static final int hncheckbox_circle_translucent = 2131230925;
    public static final int hncheckbox_circle_translucent_small = 2131230926;
    public static final int hncheckbox_circle_with_bg_translucent = 2131230927;
    public static final int hncheckbox_circle_with_bg_translucent_small = 2131230928;
    public static final int hncheckbox_inner_circle_off_translucent = 2131230929;
    public static final int hncheckbox_tick_inner_dark = 2131230930;
    public static final int hncheckbox_tick_inner_light = 2131230931;
    public static final int hncheckbox_tick_inner_translucent = 2131230932;
    /**
     * Picks up straight from 2131230932 at 2131230933. The hnradiobutton_ and hnradiogroup_ fields
     * run together as 20 values up to 2131230952.
     */
    public static final int hnradiobutton_animation_bg = 2131230933;
    public static final int hnradiobutton_immersive_animation_bg = 2131230934;
    public static final int hnradiobutton_tick_checked_bg = 2131230935;
    public static final int hnradiobutton_tick_checked_dark_bg = 2131230936;
    public static final int hnradiobutton_tick_checked_disable_bg = 2131230937;
    public static final int hnradiobutton_tick_checked_disable_dark_bg = 2131230938;
    public static final int hnradiobutton_tick_checked_disable_translucent_bg = 2131230939;
    public static final int hnradiobutton_tick_checked_translucent_bg = 2131230940;
    /**
     * The off2on and on2off fields come in sets of three: plain, _dark, _translucent. Each state
     * change therefore has a distinct int per variant. Here off2on is 2131230941 and on2off is
     * 2131230944, three apart because the off2on set sits between them.
     */
    public static final int hnradiobutton_tick_off2on = 2131230941;
    public static final int hnradiobutton_tick_off2on_dark = 2131230942;
    public static final int hnradiobutton_tick_off2on_translucent = 2131230943;
    public static final int hnradiobutton_tick_on2off = 2131230944;
    public static final int hnradiobutton_tick_on2off_dark = 2131230945;
    public static final int hnradiobutton_tick_on2off_translucent = 2131230946;
    /**
     * The _magic selector set takes 2131230947 to 2131230949. The unchecked_bg field at 2131230950
     * follows because "tick_s" sorts before "tick_u".
     */
    public static final int hnradiobutton_tick_selector_magic = 2131230947;
    public static final int hnradiobutton_tick_selector_magic_dark = 2131230948;
    public static final int hnradiobutton_tick_selector_magic_translucent = 2131230949;
    public static final int hnradiobutton_tick_unchecked_bg = 2131230950;
    public static final int hnradiogroup_bg = 2131230951;
    public static final int hnradiogroup_immersive_bg = 2131230952;
    /**
     * Gap of 89 from 2131230952 to 2131231041. The hwcheckbox_ fields then form one contiguous run
     * of 72 values, 2131231041 to 2131231112, since 2131231041 + 71 = 2131231112.
     */
    public static final int hwcheckbox_off2on_large = 2131231041;
    public static final int hwcheckbox_off2on_large_dark = 2131231042;
    public static final int hwcheckbox_off2on_normal = 2131231043;
    public static final int hwcheckbox_off2on_normal_dark = 2131231044;
    public static final int hwcheckbox_off2on_small = 2131231045;
    public static final int hwcheckbox_off2on_small_dark = 2131231046;
    public static final int hwcheckbox_off_dark_large = 2131231047;
    public static final int hwcheckbox_off_dark_normal = 2131231048;
    public static final int hwcheckbox_off_dark_small = 2131231049;
    public static final int hwcheckbox_off_disable_dark_large = 2131231050;
    public static final int hwcheckbox_off_disable_dark_normal = 2131231051;
    public static final int hwcheckbox_off_disable_dark_small = 2131231052;
    public static final int hwcheckbox_off_disable_large = 2131231053;
    public static final int hwcheckbox_off_disable_normal = 2131231054;
    public static final int hwcheckbox_off_disable_small = 2131231055;
    public static final int hwcheckbox_off_large = 2131231056;
    public static final int hwcheckbox_off_normal = 2131231057;
    public static final int hwcheckbox_off_small = 2131231058;
    public static final int hwcheckbox_on2off_large = 2131231059;
    public static final int hwcheckbox_on2off_large_dark = 2131231060;
    public static final int hwcheckbox_on2off_normal = 2131231061;
    public static final int hwcheckbox_on2off_normal_dark = 2131231062;
    public static final int hwcheckbox_on2off_small = 2131231063;
    public static final int hwcheckbox_on2off_small_dark = 2131231064;
    /**
     * The on_ fields mirror the off_ fields above with the same size and theme spread.
     * off_dark_large is 2131231047 and on_dark_large is 2131231065, 18 apart, which equals the
     * number of fields from off_dark_large up to on2off_small_dark.
     */
    public static final int hwcheckbox_on_dark_large = 2131231065;
    public static final int hwcheckbox_on_dark_normal = 2131231066;
    public static final int hwcheckbox_on_dark_small = 2131231067;
    public static final int hwcheckbox_on_disable_dark_large = 2131231068;
    public static final int hwcheckbox_on_disable_dark_normal = 2131231069;
    public static final int hwcheckbox_on_disable_dark_small = 2131231070;
    public static final int hwcheckbox_on_disable_large = 2131231071;
    public static final int hwcheckbox_on_disable_normal = 2131231072;
    public static final int hwcheckbox_on_disable_small = 2131231073;
    public static final int hwcheckbox_on_large = 2131231074;
    public static final int hwcheckbox_on_normal = 2131231075;
    public static final int hwcheckbox_on_small = 2131231076;
    /**
     * The _v21 variants are not placed next to their plain twins. Because "_dark_v21" sorts before
     * "_v21", selector_magic_large is 2131231077 while selector_magic_large_v21 is 2131231080, a
     * difference of 3 rather than 1.
     */
    public static final int hwcheckbox_selector_magic_large = 2131231077;
    public static final int hwcheckbox_selector_magic_large_dark = 2131231078;
    public static final int hwcheckbox_selector_magic_large_dark_v21 = 2131231079;
    public static final int hwcheckbox_selector_magic_large_v21 = 2131231080;
    public static final int hwcheckbox_selector_magic_normal = 2131231081;
    public static final int hwcheckbox_selector_magic_normal_dark = 2131231082;
    public static final int hwcheckbox_selector_magic_normal_dark_v21 = 2131231083;
    public static final int hwcheckbox_selector_magic_normal_v21 = 2131231084;
    public static final int hwcheckbox_selector_magic_small = 2131231085;
    public static final int hwcheckbox_selector_magic_small_dark = 2131231086;
    public static final int hwcheckbox_selector_magic_small_dark_v21 = 2131231087;
    public static final int hwcheckbox_selector_magic_small_v21 = 2131231088;
    /**
     * The vector_ fields close the hwcheckbox_ run, from 2131231089 to 2131231112. Each size has
     * plain and _dark forms for off, off_disable, on and on_disable.
     */
    public static final int hwcheckbox_vector_off_disable_large = 2131231089;
    public static final int hwcheckbox_vector_off_disable_large_dark = 2131231090;
    public static final int hwcheckbox_vector_off_disable_normal = 2131231091;
    public static final int hwcheckbox_vector_off_disable_normal_dark = 2131231092;
    public static final int hwcheckbox_vector_off_disable_small = 2131231093;
    public static final int hwcheckbox_vector_off_disable_small_dark = 2131231094;
    public static final int hwcheckbox_vector_off_large = 2131231095;
    public static final int hwcheckbox_vector_off_large_dark = 2131231096;
    public static final int hwcheckbox_vector_off_normal = 2131231097;
    public static final int hwcheckbox_vector_off_normal_dark = 2131231098;
    public static final int hwcheckbox_vector_off_small = 2131231099;
    public static final int hwcheckbox_vector_off_small_dark = 2131231100;
    public static final int hwcheckbox_vector_on_disable_large = 2131231101;
    public static final int hwcheckbox_vector_on_disable_large_dark = 2131231102;
    public static final int hwcheckbox_vector_on_disable_normal = 2131231103;
    public static final int hwcheckbox_vector_on_disable_normal_dark = 2131231104;
    public static final int hwcheckbox_vector_on_disable_small = 2131231105;
    public static final int hwcheckbox_vector_on_disable_small_dark = 2131231106;
    public static final int hwcheckbox_vector_on_large = 2131231107;
    public static final int hwcheckbox_vector_on_large_dark = 2131231108;
    public static final int hwcheckbox_vector_on_normal = 2131231109;
    public static final int hwcheckbox_vector_on_normal_dark = 2131231110;
    public static final int hwcheckbox_vector_on_small = 2131231111;
    public static final int hwcheckbox_vector_on_small_dark = 2131231112;
    /**
     * The three hwdialogpattern_ fields sit at 2131231116 to 2131231118, skipping 2131231113 to
     * 2131231115, which have no field in this class.
     */
    public static final int hwdialogpattern_ic_close = 2131231116;
    public static final int hwdialogpattern_selector_icon_bg = 2131231117;
    public static final int hwdialogpattern_selector_item_bg = 2131231118;
    /**
     * The hwedittext_ fields form a contiguous run of 39 values, 2131231119 to 2131231157, since
     * 2131231119 + 38 = 2131231157.
     */
    public static final int hwedittext_bg_error = 2131231119;
    public static final int hwedittext_bg_error_dark = 2131231120;
    public static final int hwedittext_bg_error_press = 2131231121;
    public static final int hwedittext_bg_error_press_dark = 2131231122;
    public static final int hwedittext_bubble = 2131231123;
    public static final int hwedittext_bubble_dark = 2131231124;
    public static final int hwedittext_bubble_error = 2131231125;
    public static final int hwedittext_bubble_error_dark = 2131231126;
    public static final int hwedittext_cursor = 2131231127;
    public static final int hwedittext_default_bubble_magic = 2131231128;
    public static final int hwedittext_default_bubble_magic_dark = 2131231129;
    public static final int hwedittext_default_bubble_press_magic = 2131231130;
    public static final int hwedittext_default_bubble_press_magic_dark = 2131231131;
    public static final int hwedittext_default_linear_actived_magic = 2131231132;
    public static final int hwedittext_default_linear_actived_magic_dark = 2131231133;
    /**
     * "_magic_dark_drawable" sorts before "_magic_drawable", so the dark form (2131231134) comes
     * one below the plain form (2131231135). This reverses the order of the two non-drawable names
     * just above them.
     */
    public static final int hwedittext_default_linear_actived_magic_dark_drawable = 2131231134;
    public static final int hwedittext_default_linear_actived_magic_drawable = 2131231135;
    public static final int hwedittext_default_linear_error_magic = 2131231136;
    public static final int hwedittext_default_linear_error_magic_dark = 2131231137;
    public static final int hwedittext_default_linear_error_magic_dark_drawable = 2131231138;
    public static final int hwedittext_default_linear_error_magic_drawable = 2131231139;
    public static final int hwedittext_default_linear_magic = 2131231140;
    public static final int hwedittext_default_linear_magic_dark = 2131231141;
    public static final int hwedittext_default_linear_magic_dark_drawable = 2131231142;
    public static final int hwedittext_default_linear_magic_drawable = 2131231143;
    public static final int hwedittext_default_linear_press_magic = 2131231144;
    public static final int hwedittext_default_linear_press_magic_dark = 2131231145;
    public static final int hwedittext_default_linear_press_magic_dark_drawable = 2131231146;
    public static final int hwedittext_default_linear_press_magic_drawable = 2131231147;
    public static final int hwedittext_error_linear_press_magic = 2131231148;
    public static final int hwedittext_error_linear_press_magic_dark = 2131231149;
    /**
     * The two password visibility fields are consecutive: the _off_ form at 2131231150 precedes
     * the plain form at 2131231151 because "o" sorts before "p". Toggling between them means
     * swapping fields, not adding or subtracting 1.
     */
    public static final int hwedittext_ic_visibility_off_password = 2131231150;
    public static final int hwedittext_ic_visibility_password = 2131231151;
    public static final int hwedittext_icon_res_hot_bubble = 2131231152;
    public static final int hwedittext_icon_res_hot_linear = 2131231153;
    public static final int hwedittext_linear = 2131231154;
    public static final int hwedittext_linear_dark = 2131231155;
    public static final int hwedittext_linear_error = 2131231156;
    public static final int hwedittext_linear_error_dark = 2131231157;
    /**
     * Gap from 2131231157 to 2131231180 leaves 22 undeclared values. The hwprogressbar_ and
     * hwradiobutton_ fields then run contiguously as 23 values up to 2131231202.
     */
    public static final int hwprogressbar_horizontal_magic = 2131231180;
    public static final int hwprogressbar_horizontal_magic_dark = 2131231181;
    public static final int hwradiobutton_checked_bg = 2131231182;
    public static final int hwradiobutton_checked_dark_bg = 2131231183;
    public static final int hwradiobutton_checked_disable_bg = 2131231184;
    public static final int hwradiobutton_checked_disable_dark_bg = 2131231185;
    public static final int hwradiobutton_checked_disable_translucent_bg = 2131231186;
    public static final int hwradiobutton_checked_translucent_bg = 2131231187;
    /**
     * The radio off2on and on2off sets each have plain, _dark and _translucent forms, 2131231188
     * to 2131231193. They parallel the hnradiobutton_tick_ sets above but have separate values.
     */
    public static final int hwradiobutton_off2on = 2131231188;
    public static final int hwradiobutton_off2on_dark = 2131231189;
    public static final int hwradiobutton_off2on_translucent = 2131231190;
    public static final int hwradiobutton_on2off = 2131231191;
    public static final int hwradiobutton_on2off_dark = 2131231192;
    public static final int hwradiobutton_on2off_translucent = 2131231193;
    public static final int hwradiobutton_selector_magic = 2131231194;
    public static final int hwradiobutton_selector_magic_dark = 2131231195;
    public static final int hwradiobutton_selector_magic_translucent = 2131231196;
    public static final int hwradiobutton_unchecked_bg = 2131231197;
    public static final int hwradiobutton_unchecked_dark_bg = 2131231198;
    public static final int hwradiobutton_unchecked_disable_bg = 2131231199;
    public static final int hwradiobutton_unchecked_disable_dark_bg = 2131231200;
    public static final int hwradiobutton_unchecked_disable_translucent_bg = 2131231201;
    public static final int hwradiobutton_unchecked_translucent_bg = 2131231202;
    /**
     * Largest gap in the class: 2131231202 to 2131231614, so 411 values in between have no field
     * here. From this point the icsvg_public_ fields are grouped by icon name and are not
     * contiguous overall.
     */
    public static final int icsvg_public_about = 2131231614;
    public static final int icsvg_public_about_bold = 2131231615;
    public static final int icsvg_public_about_doublelayer_filled = 2131231616;
    public static final int icsvg_public_about_filled = 2131231617;
    public static final int icsvg_public_about_regular = 2131231618;
    public static final int icsvg_public_add = 2131231619;
    public static final int icsvg_public_add_bold = 2131231620;
    public static final int icsvg_public_add_filled = 2131231621;
    public static final int icsvg_public_add_norm = 2131231622;
    public static final int icsvg_public_add_norm_bold = 2131231623;
    public static final int icsvg_public_add_norm_doublelayer_filled = 2131231624;
    public static final int icsvg_public_add_norm_filled = 2131231625;
    public static final int icsvg_public_add_norm_regular = 2131231626;
    public static final int icsvg_public_add_regular = 2131231627;
    /**
     * A gap of 16 values separates 2131231627 from 2131231644. Within an icon family the values
     * are usually consecutive, but jumps between families vary.
     */
    public static final int icsvg_public_arrowdown = 2131231644;
    /**
     * "arrowdown12" sorts after "arrowdown" and before "arrowdown_bold" because the digit 1 comes
     * before the underscore in ASCII. The values are therefore 2131231644, 2131231645 and
     * 2131231648 respectively.
     */
    public static final int icsvg_public_arrowdown12 = 2131231645;
    public static final int icsvg_public_arrowdown12_bold = 2131231646;
    public static final int icsvg_public_arrowdown12_regular = 2131231647;
    public static final int icsvg_public_arrowdown_bold = 2131231648;
    public static final int icsvg_public_arrowdown_filled = 2131231649;
    public static final int icsvg_public_arrowdown_filled12 = 2131231650;
    public static final int icsvg_public_arrowdown_regular = 2131231651;
    public static final int icsvg_public_arrowup = 2131231652;
    public static final int icsvg_public_arrowup12 = 2131231653;
    public static final int icsvg_public_arrowup12_bold = 2131231654;
    public static final int icsvg_public_arrowup12_regular = 2131231655;
    public static final int icsvg_public_arrowup_bold = 2131231656;
    public static final int icsvg_public_arrowup_filled = 2131231657;
    public static final int icsvg_public_arrowup_filled12 = 2131231658;
    public static final int icsvg_public_arrowup_regular = 2131231659;
    public static final int icsvg_public_back = 2131231664;
    public static final int icsvg_public_back_bold = 2131231665;
    public static final int icsvg_public_back_filled = 2131231666;
    public static final int icsvg_public_back_regular = 2131231667;
    /**
     * Some icons have only one variant. biometrics_filled at 2131231668 has no plain, _bold or
     * _regular field, so code looking up a variant by name suffix must allow for it being absent.
     */
    public static final int icsvg_public_biometrics_filled = 2131231668;
    public static final int icsvg_public_bottom_home_filled = 2131231675;
    public static final int icsvg_public_bottom_todo_filled = 2131231679;
    public static final int icsvg_public_cancel = 2131231702;
    public static final int icsvg_public_cancel_bold = 2131231703;
    public static final int icsvg_public_cancel_filled = 2131231704;
    public static final int icsvg_public_cancel_regular = 2131231705;
    public static final int icsvg_public_checkbox_doublelayer_filled = 2131231707;
    public static final int icsvg_public_close = 2131231713;
    public static final int icsvg_public_close_bold = 2131231714;
    public static final int icsvg_public_close_doublelayer_filled = 2131231715;
    public static final int icsvg_public_close_filled = 2131231716;
    public static final int icsvg_public_close_regular = 2131231717;
    public static final int icsvg_public_cloud_download = 2131231718;
    public static final int icsvg_public_cloud_download_bold = 2131231719;
    public static final int icsvg_public_cloud_download_filled = 2131231720;
    public static final int icsvg_public_cloud_download_regular = 2131231721;
    public static final int icsvg_public_cloud_syncerror = 2131231722;
    public static final int icsvg_public_cloud_syncerror_bold = 2131231723;
    public static final int icsvg_public_cloud_syncerror_filled = 2131231724;
    public static final int icsvg_public_cloud_syncerror_regular = 2131231725;
    public static final int icsvg_public_cloud_updatecompleted = 2131231726;
    public static final int icsvg_public_cloud_updatecompleted_bold = 2131231727;
    public static final int icsvg_public_cloud_updatecompleted_filled = 2131231728;
    public static final int icsvg_public_cloud_updatecompleted_regular = 2131231729;
    public static final int icsvg_public_cloud_updateerror = 2131231730;
    public static final int icsvg_public_cloud_updateerror_bold = 2131231731;
    public static final int icsvg_public_cloud_updateerror_filled = 2131231732;
    public static final int icsvg_public_cloud_updateerror_regular = 2131231733;
    public static final int icsvg_public_cloud_updating = 2131231734;
    public static final int icsvg_public_cloud_updating_bold = 2131231735;
    public static final int icsvg_public_cloud_updating_filled = 2131231736;
    public static final int icsvg_public_cloud_updating_regular = 2131231737;
    /**
     * comfirm and confirm are separate families with different values: 2131231738 for comfirm and
     * 2131231750 for confirm. Switching a caller from one name to the other changes the int it
     * receives. confirm has only plain and _filled forms.
     */
    public static final int icsvg_public_comfirm = 2131231738;
    public static final int icsvg_public_comfirm_bold = 2131231739;
    public static final int icsvg_public_comfirm_filled = 2131231740;
    public static final int icsvg_public_comfirm_regular = 2131231741;
    public static final int icsvg_public_confirm = 2131231750;
    public static final int icsvg_public_confirm_filled = 2131231751;
    public static final int icsvg_public_defraudcall = 2131231764;
    public static final int icsvg_public_defraudcall_bold = 2131231765;
    public static final int icsvg_public_defraudcall_doublelayer_filled = 2131231766;
    public static final int icsvg_public_defraudcall_filled = 2131231767;
    public static final int icsvg_public_defraudcall_regular = 2131231768;
    public static final int icsvg_public_double_arrows = 2131231783;
    public static final int icsvg_public_double_arrows_bold = 2131231784;
    public static final int icsvg_public_double_arrows_filled = 2131231785;
    public static final int icsvg_public_double_arrows_regular = 2131231786;
    public static final int icsvg_public_download = 2131231787;
    public static final int icsvg_public_download_bold = 2131231788;
    public static final int icsvg_public_download_filled = 2131231789;
    public static final int icsvg_public_download_highlight_filled = 2131231790;
    public static final int icsvg_public_download_regular = 2131231791;
    /**
     * The edit_fullscreen family (2131231815 to 2131231818) is separate from the fullscreen family
     * further down (2131231888 onward). A similar name does not imply nearby values.
     */
    public static final int icsvg_public_edit_fullscreen = 2131231815;
    public static final int icsvg_public_edit_fullscreen_bold = 2131231816;
    public static final int icsvg_public_edit_fullscreen_filled = 2131231817;
    public static final int icsvg_public_edit_fullscreen_regular = 2131231818;
    public static final int icsvg_public_emoji = 2131231828;
    /**
     * emoji is 2131231828 but emoji_bold is 2131231833, a step of 5. By contrast, about to
     * about_bold is a step of 1 (2131231614 to 2131231615), so the offset between a base icon and
     * its variant is not fixed.
     */
    public static final int icsvg_public_emoji_bold = 2131231833;
    public static final int icsvg_public_emoji_filled = 2131231834;
    public static final int icsvg_public_emoji_regular = 2131231835;
    public static final int icsvg_public_eye = 2131231840;
    public static final int icsvg_public_eye_bold = 2131231841;
    public static final int icsvg_public_eye_filled = 2131231842;
    public static final int icsvg_public_eye_regular = 2131231843;
    public static final int icsvg_public_eyeconfortclosed = 2131231844;
    public static final int icsvg_public_eyeconfortclosed_bold = 2131231845;
    public static final int icsvg_public_eyeconfortclosed_filled = 2131231846;
    public static final int icsvg_public_eyeconfortclosed_regular = 2131231847;
    public static final int icsvg_public_face = 2131231848;
    public static final int icsvg_public_face_bold = 2131231849;
    public static final int icsvg_public_face_filled = 2131231850;
    public static final int icsvg_public_face_regular = 2131231851;
    public static final int icsvg_public_floating_window = 2131231868;
    public static final int icsvg_public_floating_window_bold = 2131231869;
    public static final int icsvg_public_floating_window_filled = 2131231870;
    public static final int icsvg_public_floating_window_regular = 2131231871;
    /**
     * fullscreen and fullscreen_right together take eight consecutive values, 2131231888 to
     * 2131231895. Each contributes plain, _bold, _filled and _regular in that ASCII order.
     */
    public static final int icsvg_public_fullscreen = 2131231888;
    public static final int icsvg_public_fullscreen_bold = 2131231889;
    public static final int icsvg_public_fullscreen_filled = 2131231890;
    public static final int icsvg_public_fullscreen_regular = 2131231891;
    public static final int icsvg_public_fullscreen_right = 2131231892;
    public static final int icsvg_public_fullscreen_right_bold = 2131231893;
    public static final int icsvg_public_fullscreen_right_filled = 2131231894;
    public static final int icsvg_public_fullscreen_right_regular = 2131231895;
    public static final int icsvg_public_help = 2131231913;
    public static final int icsvg_public_help_bold = 2131231914;
    public static final int icsvg_public_help_doublelayer_filled = 2131231915;
    public static final int icsvg_public_help_filled = 2131231916;
    public static final int icsvg_public_help_regular = 2131231917;
    /**
     * hneditor_remove_demibold sorts between help_regular (2131231917) and home (2131231927)
     * because "hn" comes before "ho". It sits at 2131231926, with a gap of 8 below it and none
     * above.
     */
    public static final int icsvg_public_hneditor_remove_demibold = 2131231926;
    public static final int icsvg_public_home = 2131231927;
    public static final int icsvg_public_home_bold = 2131231928;
    public static final int icsvg_public_home_filled = 2131231929;
    public static final int icsvg_public_home_regular = 2131231930;
    public static final int icsvg_public_honorcloud = 2131231931;
    public static final int icsvg_public_honorcloud_bold = 2131231932;
    public static final int icsvg_public_honorcloud_filled = 2131231933;
    public static final int icsvg_public_honorcloud_regular = 2131231934;
    public static final int icsvg_public_lock = 2131231951;
    public static final int icsvg_public_lock_bold = 2131231952;
    public static final int icsvg_public_lock_filled = 2131231953;
    public static final int icsvg_public_lock_regular = 2131231954;
    public static final int icsvg_public_logo = 2131231955;
    public static final int icsvg_public_logo_bold = 2131231956;
    public static final int icsvg_public_logo_filled = 2131231957;
    public static final int icsvg_public_logo_regular = 2131231958;
    /**
     * The more12, more24 and more_width families are contiguous: 12 values from 2131231979 to
     * 2131231990. The digits sort ahead of the underscore, so more12 and more24 come before
     * more_width.
     */
    public static final int icsvg_public_more12 = 2131231979;
    public static final int icsvg_public_more12_bold = 2131231980;
    public static final int icsvg_public_more12_filled = 2131231981;
    public static final int icsvg_public_more12_regular = 2131231982;
    public static final int icsvg_public_more24 = 2131231983;
    public static final int icsvg_public_more24_bold = 2131231984;
    public static final int icsvg_public_more24_filled = 2131231985;
    public static final int icsvg_public_more24_regular = 2131231986;
    public static final int icsvg_public_more_width = 2131231987;
    public static final int icsvg_public_more_width_bold = 2131231988;
    public static final int icsvg_public_more_width_filled = 2131231989;
    public static final int icsvg_public_more_width_regular = 2131231990;
    /**
     * After a gap from 2131231990 to 2131232035, the next family repeats the arrowdown layout. It
     * has plain, 12, 12_bold, 12_regular, _bold, _filled, _filled12 and _regular, spanning eight
     * consecutive values up to 2131232042.
     */
    public static final int icsvg_public_next = 2131232035;
    public static final int icsvg_public_next12 = 2131232036;
    public static final int icsvg_public_next12_bold = 2131232037;
    public static final int icsvg_public_next12_regular = 2131232038;
    public static final int icsvg_public_next_bold = 2131232039;
    public static final int icsvg_public_next_filled = 2131232040;
    public static final int icsvg_public_next_filled12 = 2131232041;
    public static final int icsvg_public_next_regular = 2131232042;
    public static final int icsvg_public_password = 2131232069;
    public static final int icsvg_public_password_bold = 2131232070;
    public static final int icsvg_public_password_filled = 2131232071;
    public static final int icsvg_public_password_regular = 2131232072;
    public static final int icsvg_public_previous = 2131232109;
    public static final int icsvg_public_previous12 = 2131232110;
    public static final int icsvg_public_previous12_bold = 2131232111;
    public static final int icsvg_public_previous12_regular = 2131232112;
    public static final int icsvg_public_previous_bold = 2131232113;
    public static final int icsvg_public_previous_filled = 2131232114;
    public static final int icsvg_public_previous_filled12 = 2131232115;
    public static final int icsvg_public_previous_regular = 2131232116;
    public static final int icsvg_public_privacy = 2131232117;
    /**
     * privacy is 2131232117 and privacy_filled is 2131232119, so 2131232118 between them has no
     * field in this class. Even two-member families can have internal gaps.
     */
    public static final int icsvg_public_privacy_filled = 2131232119;
    public static final int icsvg_public_remove = 2131232129;
    public static final int icsvg_public_remove_bold = 2131232130;
    public static final int icsvg_public_remove_doublelayer_filled = 2131232131;
    public static final int icsvg_public_remove_filled = 2131232132;
    public static final int icsvg_public_remove_regular = 2131232133;
    /**
     * The three safe_ families each have plain, _bold and _regular forms with no _filled, together
     * taking nine consecutive values, 2131232158 to 2131232166.
     */
    public static final int icsvg_public_safe_ai_face_swap = 2131232158;
    public static final int icsvg_public_safe_ai_face_swap_bold = 2131232159;
    public static final int icsvg_public_safe_ai_face_swap_regular = 2131232160;
    public static final int icsvg_public_safe_message_interception = 2131232161;
    public static final int icsvg_public_safe_message_interception_bold = 2131232162;
    public static final int icsvg_public_safe_message_interception_regular = 2131232163;
    public static final int icsvg_public_safe_telephone_interception = 2131232164;
    public static final int icsvg_public_safe_telephone_interception_bold = 2131232165;
    public static final int icsvg_public_safe_telephone_interception_regular = 2131232166;
    /**
     * security has five forms including _doublelayer_filled, which sorts before _filled. The
     * values run 2131232171 to 2131232175.
     */
    public static final int icsvg_public_security = 2131232171;
    public static final int icsvg_public_security_bold = 2131232172;
    public static final int icsvg_public_security_doublelayer_filled = 2131232173;
    public static final int icsvg_public_security_filled = 2131232174;
    public static final int icsvg_public_security_regular = 2131232175;
    public static final int icsvg_public_tips = 2131232281;
    public static final int icsvg_public_tips_bold = 2131232282;
    public static final int icsvg_public_tips_doublelayer_filled = 2131232283;
    public static final int icsvg_public_tips_filled = 2131232284;
    public static final int icsvg_public_tips_regular = 2131232285;
    public static final int icsvg_public_todo = 2131232286;
    public static final int icsvg_public_todo_bold = 2131232287;
    public static final int icsvg_public_todo_doublelayer_filled = 2131232288;
    public static final int icsvg_public_todo_filled = 2131232289;
    public static final int icsvg_public_todo_regular = 2131232290;
    public static final int icsvg_public_top = 2131232291;
    public static final int icsvg_public_top_bold = 2131232292;
    public static final int icsvg_public_top_filled = 2131232293;
    public static final int icsvg_public_top_regular = 2131232294;
    /**
     * unlock starts at 2131232299, skipping four values after top_regular at 2131232294. untop
     * follows straight on through 2131232306.
     */
    public static final int icsvg_public_unlock = 2131232299;
    public static final int icsvg_public_unlock_bold = 2131232300;
    public static final int icsvg_public_unlock_filled = 2131232301;
    public static final int icsvg_public_unlock_regular = 2131232302;
    public static final int icsvg_public_untop = 2131232303;
    public static final int icsvg_public_untop_bold = 2131232304;
    public static final int icsvg_public_untop_filled = 2131232305;
    public static final int icsvg_public_untop_regular = 2131232306;
    /**
     * Last icsvg_public_ field, and a single-variant entry like biometrics_filled. The next field
     * jumps from 2131232327 to 2131232350.
     */
    public static final int icsvg_public_vpn_filled = 2131232327;
    /**
     * The magic_ divider fields take eight consecutive values, 2131232350 to 2131232357. Each
     * divider has a plain and a _dark form.
     */
    public static final int magic_horizontal_bolded_divider = 2131232350;
    public static final int magic_horizontal_bolded_divider_dark = 2131232351;
    public static final int magic_horizontal_bolded_divider_no_padding = 2131232352;
    public static final int magic_horizontal_bolded_divider_no_padding_dark = 2131232353;
    public static final int magic_horizontal_divider = 2131232354;
    public static final int magic_horizontal_divider_dark = 2131232355;
    public static final int magic_horizontal_divider_nopadding = 2131232356;
    public static final int magic_horizontal_divider_nopadding_dark = 2131232357;
    /**
     * Unlike the divider block, these step irregularly: 2131232364, 2131232368, 2131232372,
     * 2131232373, 2131232374, 2131232378. The values between them are not declared here.
     */
    public static final int magicui_hovered = 2131232364;
    public static final int magicui_hovered_dark = 2131232368;
    public static final int magicui_hovered_linear = 2131232372;
    public static final int magicui_hovered_linear_dark = 2131232373;
    public static final int magicui_hovered_linear_translucent = 2131232374;
    public static final int magicui_hovered_translucent = 2131232378;
    /**
     * The notification_ fields are contiguous as 11 values, 2131232395 to 2131232405.
     * notify_panel_notification_icon_bg follows at 2131232409 after a gap of three.
     */
    public static final int notification_action_background = 2131232395;
    public static final int notification_bg = 2131232396;
    public static final int notification_bg_low = 2131232397;
    public static final int notification_bg_low_normal = 2131232398;
    public static final int notification_bg_low_pressed = 2131232399;
    public static final int notification_bg_normal = 2131232400;
    public static final int notification_bg_normal_pressed = 2131232401;
    public static final int notification_icon_background = 2131232402;
    public static final int notification_template_icon_bg = 2131232403;
    public static final int notification_template_icon_low_bg = 2131232404;
    public static final int notification_tile_bg = 2131232405;
    public static final int notify_panel_notification_icon_bg = 2131232409;
    /**
     * The two tooltip fields hold the highest values in the class. The whole table spans
     * 2131232447 - 2131230727 = 1720, so every value lies within 1721 consecutive integers.
     */
    public static final int tooltip_frame_dark = 2131232446;
    /**
     * Largest value, 2131232447, stays below Integer.MAX_VALUE (2147483647) by 16251200. All
     * fields are therefore positive ints, and none overflows its literal.
     */
    public static final int tooltip_frame_light = 2131232447;
}
