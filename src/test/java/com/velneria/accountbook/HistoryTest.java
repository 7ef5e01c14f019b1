/*
 * Checks the history screen reached from the drawer. It stores two expenses on different days of
 * the current month and asserts the day page's list, totals and calendar dots. It then moves to
 * the other day with the date dialog, typed in through DateChooserDialog.setDate. hasDot walks the
 * view tree looking for a calendar cell that shows a given day number and carries a DotSpan.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** History by day, month, year and range, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * Passes the fixed arguments of Screens.record that every record in this test shares; only
     * day, amount and remark vary.
     */
    static void expense(String day, double money, String remark) {
        Screens.record(day, 2L, money, 1, remark, null);
    }

    @Test
    public void dayPageMarksRecordDaysAndMovesToThePickedDate() {
        // Starts the app once so records can be stored; the second start below opens a main screen
        // that loads them.
        Screens.startApp();
        // The first eight characters are the year-month prefix with its trailing dash.
        String month = DateUtil.getToday().substring(0, 8);
        // Picks day 03 of this month, or day 04 when today is the 3rd, so the two records always
        // fall on different days of the same month.
        String other = DateUtil.getToday().endsWith("-03") ? month + "04" : month + "03";
        expense(DateUtil.getToday(), 30, "bus");
        expense(other, 50, "pizza");
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_history);
        Activity history = Screens.follow(main);
        String texts = Screens.texts(history);
        // day page: today's record; month page: both, with the month's expense
        assertTrue(texts.contains("bus"));
        // 30 + 50: the month total counts both expenses.
        assertTrue(texts.contains("Out 80.00"));

        MaterialCalendarView calendar = history.findViewById(R.id.calendarView);
        // parseInt drops a leading zero, e.g. "05" becomes "5", to match the calendar cell's text.
        String today = String.valueOf(Integer.parseInt(DateUtil.getToday().substring(8)));
        assertTrue(hasDot(calendar, today));
        // the calendar's title opens the date dialog
        Screens.tapText(history, new SimpleDateFormat("MMMM yyyy").format(new Date()));
        DateChooserDialog dialog = (DateChooserDialog) ShadowDialog.getLatestDialog();
        dialog.setDate(other);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The selected calendar date must now be the picked day.
        assertEquals(other, DateUtil.formatDay(calendar.getSelectedDate().getDate()));
        Screens.idle();
        // the day page itself lists the day's records and totals (the month page shows pizza too)
        View dayPage = (View) calendar.getParent();
        Screens.await("pizza", () -> Screens.shows(dayPage, "pizza"));
        assertEquals("50.00", ((TextView) dayPage.findViewById(R.id.today_out)).getText().toString());
        // The other record's day is dotted as well.
        assertTrue(hasDot(calendar, String.valueOf(Integer.parseInt(other.substring(8)))));
    }

    /** Whether a shown day cell with this number carries the record dot. */
    private static boolean hasDot(View view, String day) {
        // Matches a TextView whose text is exactly the day number and which is styled text, since
        // only a Spanned can carry a DotSpan.
        if (view instanceof TextView && day.contentEquals(((TextView) view).getText().toString())
                && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            if (text.getSpans(0, text.length(), DotSpan.class).length > 0) {
                return true;
            }
        }
        // Depth-first search: the first dotted match anywhere in the tree ends it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasDot(((ViewGroup) view).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        return false;
    }
}
