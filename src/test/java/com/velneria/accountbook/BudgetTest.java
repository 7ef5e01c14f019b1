/*
 * Checks the month's budget from the home header and the budget history. The history marks an
 * overspent month and opens its statement. Moving the accounting month's first day shifts which
 * records the header counts. Each scenario stores records through Screens, then starts the app
 * again so the header is built with those records, and drives the budget and first-day dialogs by
 * their positive buttons.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import com.google.android.material.textfield.TextInputLayout;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.ui.activity.StatementActivity;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The month's budget from the home header, the budget history, and the accounting month's first day. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /** Spends, sets the month's budget from the home header, sees what is left there and opens the history. */
    private static Activity budgetHistory(double spent, String budget, String left) {
        // The first start installs the app; the record is stored between the two starts, so the
        // second start shows it.
        Screens.startApp();
        Screens.record(DateUtil.getToday(), 2L, spent, 1, null, null);

        Activity main = Screens.startApp();
        Screens.tap(main, R.id.budget_balance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.text_input_layout)).getEditText().setText(budget);
        dialog.findViewById(R.id.btn_positive).performClick();
        TextView shown = main.findViewById(R.id.budget_balance_num);
        // What is left is the budget less the month's expenses, with two decimals: 1000 - 250
        // gives 750.00, and 100 - 120.5 gives -20.50.
        Screens.await(left + " left", () -> left.contentEquals(shown.getText()));

        Screens.tap(main, R.id.ll_set_budget);
        return Screens.follow(main);
    }

    @Test
    public void budgetLessExpensesShowsOnTheHomeHeaderAndInTheHistory() {
        // The month's budget of 1000 is listed in the history with two decimals, and a surplus has
        // no mark.
        Activity history = budgetHistory(250, "1000", "750.00");
        Screens.await("the month's budget", () -> Screens.shows(history, "1000.00"));
        assertFalse(Screens.shows(history, "Over budget"));
    }

    @Test
    public void overspentMonthIsMarkedInTheHistoryAndOpensItsStatement() {
        Activity history = budgetHistory(120.5, "100", "-20.50");
        Screens.await("the mark", () -> Screens.shows(history, "Over budget"));
        // Tapping the mark starts StatementActivity, which is read back as the next started
        // activity.
        Screens.tapText(history, "Over budget");
        assertEquals(StatementActivity.class.getName(),
                Shadows.shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newMonthStartDayMovesTheHomeHeaderToThatMonth() {
        Screens.startApp();
        Calendar day = Calendar.getInstance();
        // The new start day is today, or the 2nd when today is the 1st, so today always falls in a
        // month that begins on firstDay. For example, on the 15th the start day is 15 and
        // yesterday, the 14th, is left out. On the 1st the start day is 2 and yesterday, the last
        // day of the month before, is brought in.
        int firstDay = day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DAY_OF_MONTH, -1);
        // yesterday is in the month that starts on the 1st exactly when it is not in the new one
        boolean yesterdayInMonth = day.get(Calendar.DAY_OF_MONTH) < firstDay;
        Screens.record(DateUtil.getToday(), 2L, 40, 1, null, null);
        Screens.record(DateUtil.formatDay(day.getTime()), 2L, 7, 1, null, null);

        Activity main = Screens.startApp();
        TextView out = main.findViewById(R.id.text_out_sum);
        // Before the change, the month starts on the 1st: on the 15th both records count (47.00);
        // on the 1st only today's does (40.00).
        assertEquals(yesterdayInMonth ? "47.00" : "40.00", out.getText().toString());
        Screens.tap(main, R.id.ll_set_first_day);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_first_day)).setText(String.valueOf(firstDay));
        dialog.findViewById(R.id.btn_positive).performClick();
        // Lets the header refresh after the dialog closes, before the total is read again.
        Screens.idle();
        assertEquals(yesterdayInMonth ? "40.00" : "47.00", out.getText().toString());

        // a budget for this month; a start day after every day of it makes the month before the
        // current one, and that month has no budget
        Screens.tap(main, R.id.budget_balance);
        Dialog budget = ShadowDialog.getLatestDialog();
        ((TextInputLayout) budget.findViewById(R.id.text_input_layout)).getEditText().setText("1000");
        budget.findViewById(R.id.btn_positive).performClick();
        TextView label = main.findViewById(R.id.budget_balance);
        // Once a budget exists, the header's label switches to the surplus text.
        Screens.await("the budget", () -> main.getString(R.string.surplus_budget).contentEquals(label.getText()));
        Screens.tap(main, R.id.ll_set_first_day);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_first_day)).setText("32");
        dialog.findViewById(R.id.btn_positive).performClick();
        Screens.idle();
        // With no budget in that month, the label goes back to the plain balance text.
        assertEquals(main.getString(R.string.sum_balance), label.getText().toString());
    }
}
