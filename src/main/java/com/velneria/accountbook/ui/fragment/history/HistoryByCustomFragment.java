/*
 * A history range page whose range the user sets with two date dialogs in sequence. It starts as
 * the last seven days and moves by the current range's own length. It fills the dateFrom and
 * dateTo fields that HistoryRangeFragment reads when it loads.
 */
package com.velneria.accountbook.ui.fragment.history;

import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.util.Calendar;

import kotlin.Unit;

/**
 * The history of a range the user picks (a tap on the range asks for its start, then its end);
 * the buttons move it by its own length.
 */
public final class HistoryByCustomFragment extends HistoryRangeFragment {
    public static final Factory Companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public HistoryByCustomFragment newInstance() {
            return new HistoryByCustomFragment();
        }
    }

    /** The last seven days. */
    @Override
    protected void toToday() {
        Calendar calendar = Calendar.getInstance();
        dateTo = DateUtil.formatDay(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        dateFrom = DateUtil.formatDay(calendar.getTime());
    }

    @Override
    protected void shift(int steps) {
        // The range length in milliseconds includes both end days. For example, a range where
        // dateTo is six days after dateFrom gives 6 + 1 = 7 days, so shift(-1) moves both ends
        // back seven days.
        long length = DateUtil.parseDate(dateTo).getTime() - DateUtil.parseDate(dateFrom).getTime() + 86_400_000L;
        // steps * length is computed as a long because length is long, so several steps do not
        // overflow int.
        dateFrom = DateUtil.formatDate(DateUtil.parseDate(dateFrom).getTime() + steps * length, "yyyy-MM-dd");
        dateTo = DateUtil.formatDate(DateUtil.parseDate(dateTo).getTime() + steps * length, "yyyy-MM-dd");
    }

    @Override
    protected void onRangeClicked() {
        DateChooserDialog start = new DateChooserDialog(getNonNullContext());
        start.setDialogTitle(getString(R.string.choose_star_date));
        start.setDate(dateFrom);
        // The end dialog is created only after a start day is picked, so cancelling the first
        // dialog leaves the range as it was.
        start.setOnDateSelected(from -> {
            DateChooserDialog end = new DateChooserDialog(getNonNullContext());
            end.setDialogTitle(getString(R.string.choose_end_date));
            end.setDate(dateTo);
            end.setOnDateSelected(to -> {
                // Text comparison of yyyy-MM-dd days matches date order. An end before the start
                // is ignored and the range stays unchanged.
                if (from.compareTo(to) <= 0) {
                    dateFrom = from;
                    dateTo = to;
                    load();
                }
                return Unit.INSTANCE;
            });
            end.show();
            return Unit.INSTANCE;
        });
        start.show();
    }
}
