/*
 * Robolectric test of the month statement, opened by tapping the main screen's expense total.
 * Three expenses saved today in categories 2, 3 and 4 sum to 100, so each amount equals its
 * percentage share, and the pie entries must add up to the same 100. Tapping one category's amount
 * then opens its detail screen.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The month's statement by category, its pie and a category's detail. */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * Saves an expense (outOrIn 1) dated today, with no remark and no pay account, so all of them
     * fall in the current month.
     */
    static void expense(long category, double money) {
        Screens.record(DateUtil.getToday(), category, money, 1, null, null);
    }

    @Test
    public void monthStatementListsCategoriesWithSharesAndOpensTheDetail() {
        Screens.startApp();
        expense(2, 50);
        expense(3, 30);
        expense(4, 20);
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.text_out);
        Activity statement = Screens.follow(main);
        String texts = Screens.texts(statement);
        assertTrue(texts.contains("Out 100.00, in 0.00, net -100.00"));
        // the average per record: 100 over 3 expenses, and 0.00 with no income
        assertTrue(texts.contains(", each 33.33"));
        assertTrue(texts.contains(", each 0.00"));
        // Each row reads name, count, amount and share, in the order 50, 30, 20: 50 of 100 gives
        // 50.00%, 30 gives 30.00%, 20 gives 20.00%.
        assertTrue(texts.contains("吃喝饮食\n1 records\n50.00\n50.00%\n交通出行\n1 records\n30.00\n30.00%\n通讯费用\n1 records\n20.00\n20.00%"));

        // Every PieChart in the window is collected; those without data are skipped, and their
        // entries together must be exactly three, summing to 100 within 0.01.
        List<PieChart> charts = new ArrayList<>();
        find(statement.getWindow().getDecorView(), charts);
        float sum = 0;
        int entries = 0;
        for (PieChart chart : charts) {
            if (chart.getData() != null) {
                for (PieEntry entry : chart.getData().getDataSet().getValues()) {
                    sum += entry.getValue();
                    entries++;
                }
            }
        }
        assertEquals(3, entries);
        assertEquals(100f, sum, 0.01f);

        // Only the amount "30.00" matches exactly; the share reads "30.00%" and is not a match, so
        // the tap lands on the 30.00 category's row.
        Screens.tapText(statement, "30.00");
        String detail = Screens.texts(Screens.follow(statement));
        assertTrue(detail.contains("交通出行\nExpense"));
        assertTrue(detail.contains("-30.00"));
    }

    /**
     * Depth-first collection with no visibility check, unlike the helpers in Screens, so charts
     * that are not visible are counted too.
     */
    private static void find(View view, List<PieChart> charts) {
        if (view instanceof PieChart) {
            charts.add((PieChart) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), charts);
            }
        }
    }
}
