/*
 * Holds integer IDs for string resources under the 0x7f10 upper half, ordered like the other
 * resource holders. Inline fields become compile-time constants, and the blank finals are set in
 * the static block when the class initializes.
 */
package app.resources;

public final class StringRes {

    public static final int abc_action_bar_home_description     = 0x7f10000c;
    /**
     * This blank final takes 0x7f10000d in the static block, which fills the number between the
     * two inline neighbours.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 0x7f10000e;
    public static final int abc_action_mode_done                = 0x7f10000f;
    public static final int abc_activity_chooser_view_see_all   = 0x7f100010;
    public static final int abc_activitychooserview_choose_application = 0x7f100011;
    public static final int abc_capital_off                     = 0x7f100012;
    public static final int abc_capital_on                      = 0x7f100013;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint                     = 0x7f10001e;
    public static final int abc_searchview_description_clear    = 0x7f10001f;
    public static final int abc_searchview_description_query    = 0x7f100020;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit   = 0x7f100022;
    public static final int abc_searchview_description_voice    = 0x7f100023;
    public static final int abc_shareactionprovider_share_with  = 0x7f100024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;
    public static final int abc_toolbar_collapse_description    = 0x7f100026;
    /**
     * The values skip from 0x7f100026 to 0x7f1001c3 here. IDs must not be computed from a field's
     * position.
     */
    public static final int search_menu_title                   = 0x7f1001c3;
    public static final int status_bar_notification_info_overflow = 0x7f1001f3;

    // Assigned at class init so these values are not inlined as compile-time constants.
    static {
        // All twelve blank finals are assigned here, once each. Omitting one or repeating one is a
        // compile error.
        abc_action_bar_up_description     = 0x7f10000d;
        abc_menu_alt_shortcut_label       = 0x7f100014;
        abc_menu_ctrl_shortcut_label      = 0x7f100015;
        abc_menu_delete_shortcut_label    = 0x7f100016;
        abc_menu_enter_shortcut_label     = 0x7f100017;
        abc_menu_function_shortcut_label  = 0x7f100018;
        abc_menu_meta_shortcut_label      = 0x7f100019;
        abc_menu_shift_shortcut_label     = 0x7f10001a;
        abc_menu_space_shortcut_label     = 0x7f10001b;
        abc_menu_sym_shortcut_label       = 0x7f10001c;
        abc_prepend_shortcut_label        = 0x7f10001d;
        abc_searchview_description_search = 0x7f100021;
    }

}
