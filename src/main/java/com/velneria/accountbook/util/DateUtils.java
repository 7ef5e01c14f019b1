/*
 * Formats a Date with a caller's pattern and parses text back, returning null instead of throwing
 * on a mismatch or on null text. The remaining methods apply the same formatting to now, or to now
 * shifted by a number of months.
 */
package com.velneria.accountbook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting and parsing of java.util.Date with a pattern (yyyy-MM-dd when none is given).
 */
public final class DateUtils {
    private DateUtils() {
    }

    public static String format(Date date, String pattern) {
        // Makes a new formatter on each call, since SimpleDateFormat instances must not be shared
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Null when the text doesn't match the pattern. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date parse(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    /** Now, in the pattern. */
    public static String formatDate(String pattern) {
        return format(new Date(), pattern);
    }

    public static int currentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The date that many months from now, in the pattern. */
    public static String formatMonthOffset(int months, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps to the target month's length, so one month after a 31st lands on the
        // 30th, or on February's last day.
        calendar.add(Calendar.MONTH, months);
        return format(calendar.getTime(), pattern);
    }
}
