/*
 * Builds a DecimalFormat with US symbols on each call, so the decimal point is always "." and the
 * group separator is always ",". The default form reads the grouping setting from AppPrefs on
 * every call.
 */
package com.velneria.accountbook.util;

import com.velneria.accountbook.backup.AppPrefs;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Money as text: two decimals, thousands grouped when the user's setting asks for it, or a
 * pattern of the caller's.
 */
public final class MoneyFormatter {
    private MoneyFormatter() {
    }

    public static NumberFormat getNumberFormat(boolean grouping) {
        DecimalFormat format = new DecimalFormat(grouping ? "#,##0.00" : "0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds half up, away from zero, instead of DecimalFormat's default half-even. For
        // example, 1234.5 prints as "1,234.50" with grouping and "1234.50" without.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static String format(double money) {
        return format(money, AppPrefs.isGroupingUsed());
    }

    /** NaN, such as an average over no records, shows as 0.00. */
    public static String format(double money, boolean grouping) {
        return getNumberFormat(grouping).format(Double.isNaN(money) ? 0 : money);
    }

    /** With a DecimalFormat pattern; null means the default form. */
    public static String format(double money, String pattern) {
        if (pattern == null) {
            return format(money);
        }
        // This form keeps DecimalFormat's default half-even rounding, and NaN is not replaced with
        // 0 here.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(money);
    }
}
