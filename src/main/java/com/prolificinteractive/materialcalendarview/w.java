/*
 * Holds int identifiers, named for text appearances and widget styles, as public static final
 * fields of a final class. The thirteen fields initialised inline are compile-time constants,
 * which javac copies into any class that reads them. The three MaterialCalendarWidget fields are
 * assigned in the static block instead, so they are not constant expressions, and readers load
 * them from this class at run time.
 */
package com.prolificinteractive.materialcalendarview;

public final class w {

    public static final int TextAppearance_Compat_Notification = 2131820909;

    public static final int TextAppearance_Compat_Notification_Info = 2131820910;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131820911;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131820912;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820913;

    public static final int TextAppearance_Compat_Notification_Media = 2131820914;

    public static final int TextAppearance_Compat_Notification_Time = 2131820915;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131820916;

    public static final int TextAppearance_Compat_Notification_Title = 2131820917;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131820918;

    public static final int Widget_Compat_NotificationActionContainer = 2131821142;

    public static final int Widget_Compat_NotificationActionText = 2131821143;

    public static final int Widget_Support_CoordinatorLayout = 2131821246;

    public static final int TextAppearance_MaterialCalendarWidget_Date;

    public static final int TextAppearance_MaterialCalendarWidget_Header;

    public static final int TextAppearance_MaterialCalendarWidget_WeekDay;

    static {
        // These three assignments run once, when the class is initialised.
        TextAppearance_MaterialCalendarWidget_Date = 2131820927;
        TextAppearance_MaterialCalendarWidget_Header = 2131820928;
        TextAppearance_MaterialCalendarWidget_WeekDay = 2131820929;
    }
}
