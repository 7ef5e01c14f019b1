package com.velneria.accountbook;


import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The month's budget from the home header, and the budget history. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void budgetLessExpensesShowsOnTheHomeHeaderAndInTheHistory() {
        Screens.startApp();
        Screens.record(DateUtil.getToday(), 2L, 250, 1, null, null);

        Activity main = Screens.startApp();
        Screens.tap(main, R.id.budget_balance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.text_input_layout)).getEditText().setText("1000");
        dialog.findViewById(R.id.btn_positive).performClick();
        TextView left = main.findViewById(R.id.budget_balance_num);
        Screens.await("750.00 left", () -> "750.00".contentEquals(left.getText()));

        Screens.tap(main, R.id.ll_set_budget);
        Activity history = Screens.follow(main);
        Screens.await("the month's budget", () -> Screens.shows(history, "1000.00"));
    }
}
