/*
 * Manages categories through the drawer's category manager. The tests add a category with a colour
 * and an icon, reorder by dragging, open a category's detail and delete from it, delete several
 * from the manager, and pick a built-in icon after a custom one. Categories with records are only
 * disabled and keep their records, while the others are removed. The detail test swaps RxJava's io
 * scheduler for a blocked single thread to reproduce the order seen on a phone, and the @After
 * hook puts the default back. A temporary folder served by FolderProvider holds the custom icons.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.CategoryListDrawableModel;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.util.ColorPalette;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Managing categories from the drawer: add, sort, detail, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoriesTest {
    /**
     * Serves as the root of FolderProvider in the custom icon test, and is removed after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetInstall() {
        // The io scheduler handler is global RxJava state, so the one set in the detail test must
        // be cleared before the next test runs.
        RxJavaPlugins.setIoSchedulerHandler(null);
        Screens.forgetInstall();
    }

    @Test
    public void newCategoryIsStoredAndListedAmongTheEnabled() {
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_category);
        Activity manager = Screens.follow(main);
        Screens.tap(manager, R.id.btn_add_category);
        Activity add = Screens.follow(manager);
        ((EditText) add.findViewById(R.id.category_name)).setText("  Books ");
        View colours = add.findViewById(R.id.color_picker1);
        // A tap at the picker's right edge chooses the last of the primary colours, as the colour
        // assertion below shows.
        touch(colours, colours.getWidth() - 1);
        // the icon hides the icon sheet, and shows it again; an icon picked there is saved
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(add.findViewById(R.id.bottom_sheet));
        Screens.tap(add, R.id.category_icon);
        // The first tap on the icon hides the sheet and the second shows it collapsed again.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        Screens.tap(add, R.id.category_icon);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        RecyclerView icons = firstList(add.findViewById(R.id.bottom_sheet));
        // The icon source of item 2 is read from the adapter before the tap, so it can be compared
        // with what is saved.
        String icon = ((CategoryListDrawableModel) ((BaseQuickAdapter<?, ?>) icons.getAdapter()).getItem(2)).getIconSrc();
        icons.findViewHolderForAdapterPosition(2).itemView.performClick();
        Screens.menu(add, R.id.save);
        assertTrue(add.isFinishing());

        Category books = AccountRepository.getInstance().getCategoryByName("Books");
        assertNotNull(books);
        assertTrue(books.getIsActivate());
        int[] primaries = ColorPalette.getPrimaryColors(add);
        // Boxed with Integer.valueOf so that assertEquals compares the colour as an object.
        assertEquals(Integer.valueOf(primaries[primaries.length - 1]), books.getCategoryColor());
        assertEquals(icon, books.getCategoryIcon());
        // The manager started the add screen for a result; Robolectric does not deliver it, so the
        // test hands back RESULT_OK to make the manager refresh its list.
        Shadows.shadowOf(manager).receiveResult(Shadows.shadowOf(manager).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        Screens.idle();
        Screens.await("Books\n", () -> Screens.shows(manager, "Books\n"));
    }

    @Test
    public void dragStoresTheNewOrder() {
        Screens.startApp();
        // The change comes between the two starts: the first start installs the app, and the
        // second one is used by the test.
        AppPrefs.INSTANCE.setTourCategoryManager(false);
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_category);
        Activity manager = Screens.follow(main);
        // selecting, which stops dragging, ends with a change of tab
        Screens.menu(manager, R.id.menu_edit);
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Screens.idle();
        // The first child of the pager is the list for the first tab, the one selected last.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) manager.findViewById(R.id.vp)).getChildAt(0);
        BaseItemDraggableAdapter<?, ?> adapter = (BaseItemDraggableAdapter<?, ?>) list.getAdapter();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // The first item is moved past the second and then onto the third; the order is stored
        // only when the drag ends.
        adapter.onItemDragStart(first);
        adapter.onItemDragMoving(first, list.findViewHolderForAdapterPosition(1));
        adapter.onItemDragMoving(first, third);
        adapter.onItemDragEnd(first);
        Screens.idle();
        // categories 1, 2, 3 are now in the order 2, 3, 1
        AccountRepository repository = AccountRepository.getInstance();
        assertEquals(Integer.valueOf(1), repository.getCategoryById(2L).getSerialNumber());
        assertEquals(Integer.valueOf(2), repository.getCategoryById(3L).getSerialNumber());
        assertEquals(Integer.valueOf(3), repository.getCategoryById(1L).getSerialNumber());
    }

    @Test
    public void detailShowsTheTotalAndDeletingACategoryWithRecordsDisablesIt() {
        Screens.startApp();
        Screens.record(DateUtil.getToday(), 3L, 12.5, 1, "tea", null);

        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_category);
        Activity manager = Screens.follow(main);
        Category category = AccountRepository.getInstance().getCategoryById(3L);
        Screens.tapText(manager, category.getCategoryName());
        // As on a phone, the record table's first change reaches the screen before the first page:
        // the background queries wait until it has, then run in order.
        ExecutorService io = Executors.newSingleThreadExecutor();
        CountDownLatch reached = new CountDownLatch(1);
        io.execute(() -> {
            try {
                reached.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Every RxJava io scheduler now runs on that blocked executor.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        Activity detail = Screens.follow(manager);
        // A real 300 ms pause plus idling the main looper lets the first change reach the screen
        // before any query runs.
        SystemClock.sleep(300);
        Screens.idle();
        reached.countDown();
        Screens.await("12.50", () -> Screens.shows(detail, "12.50"));
        // After shutdown the queued tasks still finish, so isTerminated means every query has run.
        io.shutdown();
        // the record list, not only the header's total
        Screens.await("the record", () -> io.isTerminated() && Screens.shows(detail, "tea"));
        Screens.menu(detail, R.id.delete);
        // Category 3 has a record, so the delete only disables it, and the one record remains.
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccountRepository.getInstance().getCategoryById(3L).getIsActivate());
        assertEquals(1, AccountRepository.getInstance().getDatabase().getRecordDao().findAll().size());
    }

    @Test
    public void managerDeleteDisablesCategoriesWithRecordsAndDeletesTheOthers() {
        Screens.startApp();
        Screens.record(DateUtil.getToday(), 3L, 12.5, 1, null, null);
        AppPrefs.INSTANCE.setTourCategoryManager(false);
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_category);
        Activity manager = Screens.follow(main);
        AccountRepository repository = AccountRepository.getInstance();
        // The first menu tap starts selection and the second, once two categories are selected,
        // asks to delete them.
        Screens.menu(manager, R.id.menu_edit);
        Screens.tapText(manager, repository.getCategoryById(3L).getCategoryName());
        Screens.tapText(manager, repository.getCategoryById(4L).getCategoryName());
        Screens.menu(manager, R.id.menu_edit);
        assertTrue(Screens.dialogShows("only disabled and keep them"));
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(repository.getCategoryById(3L).getIsActivate());
        // Category 4 had no records, so it is deleted and the lookup gives null.
        assertNull(repository.getCategoryById(4L));
        assertEquals(1, repository.getDatabase().getRecordDao().findAll().size());
    }

    @Test
    public void builtInIconChosenAgainAfterACustomOne() throws Exception {
        // FolderProvider serves the temporary folder under its authority, so a tree URI can reach
        // the icon.
        FolderProvider.root = folder.getRoot();
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY);
        File custom = folder.newFolder("customIcon");
        // One picture in the customIcon folder supplies the second, custom list.
        Screens.picture(new File(custom, "image1.png"));
        Activity main = Screens.startApp();
        // the folder granted earlier, as the export does
        main.grantUriPermission(main.getPackageName(), FolderProvider.tree(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        AppPrefs.setDirectoryUri(FolderProvider.tree());
        Screens.drawer(main, R.id.nav_category);
        Activity manager = Screens.follow(main);
        Screens.tap(manager, R.id.btn_add_category);
        Activity add = Screens.follow(manager);
        // The two taps hide the sheet and then show it again, as in the first test.
        Screens.tap(add, R.id.category_icon);
        Screens.tap(add, R.id.category_icon);
        List<RecyclerView> lists = new ArrayList<>();
        lists(add.findViewById(R.id.bottom_sheet), lists);
        // Lists are collected depth-first in child order, so the built-in list is found before the
        // custom one.
        RecyclerView builtIn = lists.get(0);
        RecyclerView customs = lists.get(1);
        // Waits until the custom list has loaded its icon and laid out a holder for it.
        Screens.await("the custom icon", () -> customs.getAdapter().getItemCount() > 0 && customs.findViewHolderForAdapterPosition(0) != null);
        // Built-in, then custom, then built-in again: the last tap must select the built-in icon
        // once more after a custom one was chosen.
        tapFirst(builtIn);
        tapFirst(customs);
        tapFirst(builtIn);
        assertTrue(((CategoryListDrawableModel) ((BaseQuickAdapter<?, ?>) builtIn.getAdapter()).getItem(0)).isSelected());
    }

    /** Taps the list's first item once the list has laid out its last change. */
    private static void tapFirst(RecyclerView list) {
        // Idling the main looper for 100 ms lets pending layout run; without it the holder at
        // position 0 can be null.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Adds the view if it is a RecyclerView and then searches its children too, so nested lists
     * are found as well.
     */
    private static void lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        }
        // The instanceof check in the condition stops the loop for views that are not ViewGroups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            lists(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView it meets, or null when the tree has
     * none.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = firstList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** A finger lifted at x on the view. */
    private static void touch(View view, float x) {
        // A down and an up at the same time and place, at y 1 with no meta state, give a single
        // tap at x.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        Screens.idle();
    }
}
