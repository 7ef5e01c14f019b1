/*
 * A history range page for one calendar year. The year held in a field is turned into dateFrom and
 * dateTo spanning 01-01 to 12-31.
 */
package com.velneria.accountbook.ui.fragment.history;

import java.util.Calendar;
import java.util.Locale;

/**
 * The history of a calendar year.
 */
public final class HistoryByYearFragment extends HistoryRangeFragment {
    public static final Factory Companion = new Factory();
    private int year;

    public static final class Factory {
        private Factory() {
        }

        public HistoryByYearFragment newInstance() {
            return new HistoryByYearFragment();
        }
    }

    @Override
    protected void toToday() {
        year = Calendar.getInstance().get(Calendar.YEAR);
        range();
    }

    @Override
    protected void shift(int steps) {
        // Adding steps moves one year per step; for example, steps -1 turns 2 into 1.
        year += steps;
        range();
    }

    private void range() {
        // Locale.US keeps the digits ASCII so the text matches the yyyy-MM-dd form the repository
        // and dialogs use, and %04d pads the year to four digits.
        dateFrom = String.format(Locale.US, "%04d-01-01", year);
        dateTo = String.format(Locale.US, "%04d-12-31", year);
    }
}
