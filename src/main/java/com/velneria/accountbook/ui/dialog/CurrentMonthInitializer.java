/*
 * Yields the current accounting month as a yyyy-MM string through a Kotlin no-argument function
 * that reads the stored first day on each call.
 */
package com.velneria.accountbook.ui.dialog;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.util.DateUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Current accounting month as yyyy-MM; before the configured first day it is the previous month.
final class CurrentMonthInitializer extends Lambda<String> implements Function0<String> {
    public static final CurrentMonthInitializer INSTANCE = new CurrentMonthInitializer();

    CurrentMonthInitializer() {
        super(0);
    }

    @Override
    public final String invoke() {
        final int monthStart = AppPrefs.getFirstDay();
        final String yearAndMonth = DateUtils.formatDate("yyyy-MM");
        // With first day 10, day 5 of a month gives the previous month and day 10 gives the
        // current one.
        return DateUtils.currentDayOfMonth() < monthStart?DateUtils.formatMonthOffset(-1, "yyyy-MM"):yearAndMonth;
    }
}
