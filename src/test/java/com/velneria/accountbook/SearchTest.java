/*
 * Robolectric tests of the search screen opened from the main screen's drawer, run on a
 * 2000dp-tall screen. A first launch sets up the install, records are saved through the
 * repository, and a second launch gives the main screen that the search starts from. Results
 * arrive asynchronously, so every change to the query, the type spinner or the start date is
 * followed by an await on text that must appear or vanish.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.dialog.picker.date.DateChooserDialog;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Searching records by word, date range and type, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * Saves a record with no pay account.
     */
    static void record(String day, long category, double money, int outOrIn, String remark) {
        Screens.record(day, category, money, outOrIn, remark, null);
    }

    @Test
    public void wordRangeAndTypeNarrowTheResults() {
        // This launch only prepares the install so the repository can be used; its screen is
        // discarded.
        Screens.startApp();
        record("2026-01-05", 2, 50, 1, "pizza night");
        record("2026-02-05", 13, 10, 0, "pizza refund");
        record("2026-02-06", 3, 30, 1, "bus");
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_search);
        Activity search = Screens.follow(main);
        String texts = Screens.texts(search);
        assertTrue("no filter, no query", texts.contains("No matching records"));

        SearchView view = (SearchView) search.findViewById(R.id.menu_search);
        // Submit is true, so the query is sent as submitted, not only typed.
        view.setQuery("pizza", true);
        Screens.await("the search", () -> Screens.shows(search, "pizza night"));
        texts = Screens.texts(search);
        assertTrue(texts.contains("pizza night") && texts.contains("pizza refund"));
        assertFalse(texts.contains("bus"));
        // Totals cover only the matched rows: the refund saved with outOrIn 0 gives In 10.00, the
        // pizza night saved with 1 gives Out 50.00, and the bus record is excluded by the word.
        assertTrue(texts.contains("In 10.00") && texts.contains("Out 50.00"));

        ((Spinner) search.findViewById(R.id.spinner_type)).setSelection(1);
        Screens.await("the expenses", () -> !Screens.shows(search, "pizza refund"));
        texts = Screens.texts(search);
        assertTrue(texts.contains("pizza night"));
        assertFalse(texts.contains("pizza refund"));

        ((Spinner) search.findViewById(R.id.spinner_type)).setSelection(0);
        Screens.tap(search, R.id.tv_start_time);
        ((DateChooserDialog) ShadowDialog.getLatestDialog()).setDate("2026-02-01");
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.await("the range", () -> !Screens.shows(search, "pizza night"));
        texts = Screens.texts(search);
        assertTrue(texts.contains("pizza refund"));
        assertFalse(texts.contains("pizza night"));
    }

    /** A word given with the start is a change and a submit: two first pages, then the next ones in turn. */
    @Test
    public void pagesFollowOnAfterTwoFirstPages() {
        Screens.startApp();
        // Twenty-five matching records with distinct amounts; the id set can reach 25 only once
        // every one has been loaded, since repeats add nothing to it.
        for (int i = 1; i <= 25; i++) {
            record("2026-01-05", 2, i, 1, "tea " + i);
        }
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_search);
        Activity search = Screens.follow(main);
        ((SearchView) search.findViewById(R.id.menu_search)).setQuery("tea", true);
        RecyclerView list = search.findViewById(R.id.list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        Set<Long> shown = new HashSet<>();
        // scrolled down as a reader does, page after page
        Screens.await("every page", () -> {
            // Each round scrolls to the current last item and rebuilds the id set from the
            // adapter's data, skipping items that are not records, until 25 ids are present or 10
            // s pass.
            list.scrollToPosition(adapter.getItemCount() - 1);
            shown.clear();
            for (Object item : adapter.getData()) {
                if (item instanceof Record) {
                    shown.add(((Record) item).getId());
                }
            }
            return shown.size() == 25;
        });
    }
}
