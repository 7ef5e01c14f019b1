/*
 * Formats and parses yyyy-MM-dd days and HH:mm:ss times, and finds the bounds of accounting
 * months. monthStart does the month arithmetic on a copy of a given Calendar. The first-day
 * methods format its result for the current time, and the last-day methods take the day before the
 * start of the following month.
 */
package com.velneria.accountbook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings (yyyy-MM-dd, HH:mm:ss) and the accounting month: with first day d, a month runs from
 * day d to the day before d in the month after (d past a month's end means its last day). On a day
 * before d the current accounting month is the one that began the month before.
 */
public final class DateUtil {
    private static final String DAY = "yyyy-MM-dd";

    private DateUtil() {
    }

    public static String getToday() {
        return formatDay(new Date());
    }

    public static String today() {
        return getToday();
    }

    public static String getTimeNow() {
        return formatDate(System.currentTimeMillis(), "HH:mm:ss");
    }

    public static String getCurrentTime() {
        return getTimeNow();
    }

    public static String formatDate(long millis, String pattern) {
        // Makes a new SimpleDateFormat on each call, because one instance can't be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDay(Date date) {
        return new SimpleDateFormat(DAY, Locale.getDefault()).format(date);
    }

    /** Null when the text is no yyyy-MM-dd day. */
    public static Date parseDate(String day) {
        try {
            // Catching NullPointerException makes a null day return null as well.
            return new SimpleDateFormat(DAY, Locale.getDefault()).parse(day);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            // Unlike parseDate(String), a mismatch here throws, with the text as the message.
            throw new IllegalArgumentException(text, e);
        }
    }

    /** The first day of the current accounting month. */
    public static String getLastDay(int firstDay) {
        return getLastDay(firstDay, 0);
    }

    /** The first day of the accounting month monthsBack months before the current one. */
    public static String getLastDay(int firstDay, int monthsBack) {
        return formatDay(monthStart(firstDay, monthsBack, Calendar.getInstance()).getTime());
    }

    public static String getMonthStart(int firstDay) {
        return getLastDay(firstDay, 0);
    }

    /** The last day of the current accounting month. */
    public static String getMonthEnd(int firstDay) {
        return getPreviousMonthEnd(firstDay, 0);
    }

    public static String getThisMonthLastDay(int firstDay) {
        return getMonthEnd(firstDay);
    }

    /** The last day of the accounting month monthsBack months before the current one. */
    public static String getPreviousMonthEnd(int firstDay, int monthsBack) {
        // monthsBack - 1 asks monthStart for the following accounting month. With firstDay 1 and
        // monthsBack 0 that month starts on the 1st of next month, and the day before it is this
        // month's last day.
        Calendar end = monthStart(firstDay, monthsBack - 1, Calendar.getInstance());
        end.add(Calendar.DAY_OF_MONTH, -1);
        return formatDay(end.getTime());
    }

    /** The start of the accounting month monthsBack months before the one that holds today. */
    public static Calendar monthStart(int firstDay, int monthsBack, Calendar today) {
        // Working on a clone set to midnight leaves the caller's Calendar untouched.
        Calendar start = (Calendar) today.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int day = today.get(Calendar.DAY_OF_MONTH);
        // Day 1 exists in every month, so the month shift can't clamp. The real first day is set
        // afterwards against the target month's length.
        start.set(Calendar.DAY_OF_MONTH, 1);
        // A day before this month's first day belongs to the accounting month that began last
        // month. With firstDay 25 on the 10th, 10 < 25 adds one month back and gives the 25th of
        // last month. With firstDay 31 in a 30-day month, the 30th already starts a month.
        if (day < Math.min(firstDay, today.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            monthsBack++;
        }
        start.add(Calendar.MONTH, -monthsBack);
        start.set(Calendar.DAY_OF_MONTH, Math.min(firstDay, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return start;
    }
}
