/*
 * A history range page for one accounting month whose month begins on the user's first-day setting
 * from AppPrefs. The range is kept as a count of months back from the current month and recomputed
 * into dateFrom and dateTo whenever that count changes.
 */
package com.velneria.accountbook.ui.fragment.history;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.util.DateUtil;

import java.util.Calendar;

/**
 * The history of an accounting month (from the first day of month set by the user).
 */
public final class HistoryByMonthFragment extends HistoryRangeFragment {
    public static final Factory Companion = new Factory();
    /**
     * 0 is the current month; larger values are earlier. shift(-1) raises it by one, and shift(1)
     * can make it negative, meaning later months.
     */
    private int monthsBack;

    public static final class Factory {
        private Factory() {
        }

        public HistoryByMonthFragment newInstance() {
            return new HistoryByMonthFragment();
        }
    }

    @Override
    protected void toToday() {
        monthsBack = 0;
        range();
    }

    @Override
    protected void shift(int steps) {
        monthsBack -= steps;
        range();
    }

    private void range() {
        Calendar today = Calendar.getInstance();
        int firstDay = AppPrefs.getFirstDay();
        dateFrom = DateUtil.formatDay(DateUtil.monthStart(firstDay, monthsBack, today).getTime());
        // The range ends one day before the next month's start, so adjacent months meet with no
        // gap or overlap.
        Calendar end = DateUtil.monthStart(firstDay, monthsBack - 1, today);
        end.add(Calendar.DAY_OF_MONTH, -1);
        dateTo = DateUtil.formatDay(end.getTime());
    }
}
