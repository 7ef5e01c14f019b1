/*
 * Holds integer IDs for drawable resources as public static final int fields, which other classes
 * read by name. No two fields share a value, and the values rise in declaration order under the
 * common 0x7f08 upper half. Some fields get their value inline and the rest get it in the static
 * block, so the ascending run interleaves the two groups. Nothing here changes after class
 * initialization; there are no methods and no mutable state.
 */
package app.resources;

/**
 * The class is final, has no instance members and is only a holder of static values. Callers use
 * fields such as DrawableRes.abc_ic_clear_material and never create an instance.
 */
public final class DrawableRes {

    /**
     * This field is a blank final, so it takes no value here. It gets 0x7f080006 in the static
     * block below. Because it is not a compile-time constant, any read of it from another class
     * runs this class's initializer first, and it cannot be a case label in a switch.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * A field with an initializer like this one is a constant variable. The compiler copies
     * 0x7f080007 into every class that reads it, so changing the value here only takes effect in
     * callers after they are recompiled.
     */
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * The inline 0x7f08000b follows 0x7f08000a, which the static block assigns to
     * abc_btn_check_material_anim. The two kinds of declaration therefore fill one gap-free run
     * here, and any new value must fit that shared order.
     */
    public static final int abc_btn_check_to_on_mtrl_000            = 0x7f08000b;
    public static final int abc_btn_check_to_on_mtrl_015            = 0x7f08000c;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000            = 0x7f080011;
    public static final int abc_btn_radio_to_on_mtrl_015            = 0x7f080012;
    /**
     * These two IDs are consecutive, 0x7f080013 and 0x7f080014, even though the numeric suffixes
     * in their names jump from 00001 to 00012. The suffix has no arithmetic link to the value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001         = 0x7f080013;
    public static final int abc_btn_switch_to_on_mtrl_00012         = 0x7f080014;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    /**
     * The inline 0x7f080018 sits between 0x7f080017 and 0x7f080019, both assigned in the static
     * block. Reordering the declarations changes nothing at run time, because each value is
     * written out explicitly rather than counted.
     */
    public static final int abc_control_background_material         = 0x7f080018;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp      = 0x7f08001c;
    public static final int abc_ic_clear_material                   = 0x7f08001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material           = 0x7f08001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material           = 0x7f080022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material              = 0x7f080026;
    public static final int abc_ic_star_black_16dp                  = 0x7f080027;
    public static final int abc_ic_star_black_36dp                  = 0x7f080028;
    public static final int abc_ic_star_black_48dp                  = 0x7f080029;
    public static final int abc_ic_star_half_black_16dp             = 0x7f08002a;
    public static final int abc_ic_star_half_black_36dp             = 0x7f08002b;
    public static final int abc_ic_star_half_black_48dp             = 0x7f08002c;
    public static final int abc_ic_voice_search_api_material        = 0x7f08002d;
    public static final int abc_item_background_holo_dark           = 0x7f08002e;
    public static final int abc_item_background_holo_light          = 0x7f08002f;
    public static final int abc_list_divider_material               = 0x7f080030;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo                   = 0x7f080032;
    public static final int abc_list_longpressed_holo               = 0x7f080033;
    public static final int abc_list_pressed_holo_dark              = 0x7f080034;
    public static final int abc_list_pressed_holo_light             = 0x7f080035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080037;
    public static final int abc_list_selector_disabled_holo_dark    = 0x7f080038;
    public static final int abc_list_selector_disabled_holo_light   = 0x7f080039;
    public static final int abc_list_selector_holo_dark             = 0x7f08003a;
    public static final int abc_list_selector_holo_light            = 0x7f08003b;
    /**
     * Here a run of six blank finals begins; all of them are assigned in the static block,
     * 0x7f08003c through 0x7f080040 plus 0x7f080046 onward. Adding a blank final here without a
     * matching assignment below is a compile error.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha     = 0x7f080041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080043;
    public static final int abc_scrubber_primary_mtrl_alpha         = 0x7f080044;
    public static final int abc_scrubber_track_mtrl_alpha           = 0x7f080045;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha            = 0x7f08004e;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * After 0x7f08005b the next value is 0x7f080067, a gap of eleven unused numbers. An ID cannot
     * be derived from a field's position, for example by adding an index to 0x7f080000.
     */
    public static final int abc_vector_test                         = 0x7f08005b;
    public static final int btn_checkbox_checked_mtrl               = 0x7f080067;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080068;
    public static final int btn_checkbox_unchecked_mtrl             = 0x7f080069;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08006a;
    public static final int btn_radio_off_mtrl                      = 0x7f08006b;
    public static final int btn_radio_off_to_on_mtrl_animation      = 0x7f08006c;
    public static final int btn_radio_on_mtrl                       = 0x7f08006d;
    public static final int btn_radio_on_to_off_mtrl_animation      = 0x7f08006e;
    /**
     * The values jump again, from 0x7f08006e to 0x7f0800ca, and then run without gaps through
     * 0x7f0800d5.
     */
    public static final int notification_action_background          = 0x7f0800ca;
    public static final int notification_bg                         = 0x7f0800cb;
    public static final int notification_bg_low                     = 0x7f0800cc;
    public static final int notification_bg_low_normal              = 0x7f0800cd;
    public static final int notification_bg_low_pressed             = 0x7f0800ce;
    public static final int notification_bg_normal                  = 0x7f0800cf;
    public static final int notification_bg_normal_pressed          = 0x7f0800d0;
    public static final int notification_icon_background            = 0x7f0800d1;
    public static final int notification_template_icon_bg           = 0x7f0800d2;
    public static final int notification_template_icon_low_bg       = 0x7f0800d3;
    public static final int notification_tile_bg                    = 0x7f0800d4;
    public static final int notify_panel_notification_icon_bg       = 0x7f0800d5;
    /**
     * The last two fields use 0x7f0800e7 and 0x7f0800e8, the highest values in this class. Both
     * are inline constants, so callers hold copies of them.
     */
    public static final int tooltip_frame_dark                      = 0x7f0800e7;
    public static final int tooltip_frame_light                     = 0x7f0800e8;

    // Assigned at class init so these values are not inlined as compile-time constants.
    static {
        // Every blank final above must be assigned exactly once in this block. Leaving one out, or
        // assigning one twice, stops the class from compiling. The order of the assignments does
        // not matter, because no assignment reads another field.
        abc_ab_share_pack_mtrl_alpha              = 0x7f080006;
        abc_btn_borderless_material               = 0x7f080008;
        abc_btn_check_material                    = 0x7f080009;
        abc_btn_check_material_anim               = 0x7f08000a;
        abc_btn_colored_material                  = 0x7f08000d;
        abc_btn_default_mtrl_shape                = 0x7f08000e;
        abc_btn_radio_material                    = 0x7f08000f;
        abc_btn_radio_material_anim               = 0x7f080010;
        abc_cab_background_internal_bg            = 0x7f080015;
        abc_cab_background_top_material           = 0x7f080016;
        abc_cab_background_top_mtrl_alpha         = 0x7f080017;
        abc_dialog_material_background            = 0x7f080019;
        abc_edit_text_material                    = 0x7f08001a;
        abc_ic_ab_back_material                   = 0x7f08001b;
        abc_ic_commit_search_api_mtrl_alpha       = 0x7f08001e;
        abc_ic_menu_copy_mtrl_am_alpha            = 0x7f080020;
        abc_ic_menu_cut_mtrl_alpha                = 0x7f080021;
        abc_ic_menu_paste_mtrl_am_alpha           = 0x7f080023;
        abc_ic_menu_selectall_mtrl_alpha          = 0x7f080024;
        abc_ic_menu_share_mtrl_alpha              = 0x7f080025;
        abc_list_divider_mtrl_alpha               = 0x7f080031;
        abc_menu_hardkey_panel_mtrl_mult          = 0x7f08003c;
        abc_popup_background_mtrl_mult            = 0x7f08003d;
        abc_ratingbar_indicator_material          = 0x7f08003e;
        abc_ratingbar_material                    = 0x7f08003f;
        abc_ratingbar_small_material              = 0x7f080040;
        abc_seekbar_thumb_material                = 0x7f080046;
        abc_seekbar_tick_mark_material            = 0x7f080047;
        abc_seekbar_track_material                = 0x7f080048;
        abc_spinner_mtrl_am_alpha                 = 0x7f080049;
        abc_spinner_textfield_background_material = 0x7f08004a;
        abc_switch_thumb_material                 = 0x7f08004b;
        abc_switch_track_mtrl_alpha               = 0x7f08004c;
        abc_tab_indicator_material                = 0x7f08004d;
        abc_text_cursor_material                  = 0x7f08004f;
        abc_text_select_handle_left_mtrl_dark     = 0x7f080050;
        abc_text_select_handle_left_mtrl_light    = 0x7f080051;
        abc_text_select_handle_middle_mtrl_dark   = 0x7f080052;
        abc_text_select_handle_middle_mtrl_light  = 0x7f080053;
        abc_text_select_handle_right_mtrl_dark    = 0x7f080054;
        abc_text_select_handle_right_mtrl_light   = 0x7f080055;
        abc_textfield_activated_mtrl_alpha        = 0x7f080056;
        abc_textfield_default_mtrl_alpha          = 0x7f080057;
        abc_textfield_search_activated_mtrl_alpha = 0x7f080058;
        abc_textfield_search_default_mtrl_alpha   = 0x7f080059;
        // This is the final assignment and the largest value set here, 0x7f08005a. The inline
        // abc_vector_test takes the next number, 0x7f08005b.
        abc_textfield_search_material             = 0x7f08005a;
    }

}
