/*
 * Counts the days from one yyyy-MM-dd day to another; the result is negative when to comes
 * earlier.
 */
package com.velneria.accountbook.util;

import java.util.Date;

/**
 * Days between two days (yyyy-MM-dd); 0 when one is no day.
 */
public final class DateSpan {
    private DateSpan() {
    }

    public static int daysBetween(String from, String to) {
        Date start = DateUtil.parseDate(from);
        Date end = DateUtil.parseDate(to);
        if (start == null || end == null) {
            return 0;
        }
        // Rounding instead of truncating keeps a 23-hour or 25-hour daylight-saving day counting
        // as one day.
        return (int) Math.round((end.getTime() - start.getTime()) / 86_400_000d);
    }
}
