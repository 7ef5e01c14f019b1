/*
 * Test helpers that drive the app through Robolectric as a user would. startApp builds the
 * launcher activity and clicks through intro buttons until an activity is started, then open
 * builds that activity from its Intent; follow does the same for whatever a screen started last.
 * Every tap, menu choice, drawer choice and dialog button ends with idle, so the main looper's
 * queued work has run before the test reads the screen. Screen text is read by walking the visible
 * view tree depth-first. forgetInstall must run after each test, because several statics outlive
 * the per-test application.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.activity.FlashActivity;
import com.velneria.chaojiwudi.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.util.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app the way a user does: from the launcher, by taps, into the screens they open. */
public final class Screens {
    private Screens() {
    }

    /**
     * Robolectric gives each test a new app and files, but static singletons and cached preferences
     * live on (the event bus, the file provider's folders, AppPrefs keeping the first app's "config"
     * store): this closes the database and clears them, so the next test starts as a new install.
     */
    public static void forgetInstall() {
        // The database is closed first, so the next test's repository can open its new file; the
        // reflective resets follow.
        AccountRepository.getInstance().closeDatabase();
        try {
            // The private "prefs" field of PrefsStore is read off the AppPrefs instance and
            // cleared with commit, which writes synchronously before the next test starts.
            Field prefs = PrefsStore.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(AppPrefs.INSTANCE)).edit().clear().commit();
            // Nulling EventBus's static defaultInstance means the next request for the default bus
            // builds a new one, with none of this test's subscribers.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // FileProvider caches its path settings in the static sCache map; clearing it stops
            // the next test from reusing roots resolved against the previous app's folders.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access fails the test at once rather than leaving state
            // behind for the next one.
            throw new AssertionError(e);
        }
    }

    /** Starts the local WebDAV and update server of .ci/webdav (it stops one already running). */
    public static void startServer() throws Exception {
        // The script runs from the test's working directory and shares its output; a non-zero exit
        // status fails here, before any test relies on the server.
        assertEquals(0, new ProcessBuilder(".ci/webdav").inheritIO().start().waitFor());
    }

    /** Saves a record at 10:00 of the day, as the add screen would. */
    public static Record record(String day, long category, double money, int outOrIn, String remark, Long payAccountId) {
        // The record is built field by field and saved through the repository directly, without
        // any screen; payAccountId may be null, as most callers pass it.
        Record record = new Record();
        record.setMoney(money);
        record.setOutOrIn(outOrIn);
        record.setCategoryId(category);
        record.setCreateDate(day);
        record.setCreateTime("10:00:00");
        record.setRemark(remark);
        record.setPayAccountId(payAccountId);
        AccountRepository.getInstance().saveRecord(record);
        return record;
    }

    /** Writes a small picture, as a gallery or a folder holds one, into the file. */
    public static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 ARGB bitmap is written as PNG; try-with-resources closes the stream before
            // the file is returned.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the launcher, taps through the intro and returns the screen it opens. */
    public static Activity startApp() {
        // setup runs create, start and resume, and idle then runs any work the launcher posted
        // before the test checks for a started screen.
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        idle();
        Intent next = Shadows.shadowOf(flash).getNextStartedActivity();
        // At most ten intro steps are tried: each round clicks the last visible button in the
        // window, runs the looper, and checks again whether an activity was started.
        for (int i = 0; i < 10 && next == null; i++) {
            Button button = lastButton(flash.getWindow().getDecorView());
            assertNotNull("intro button", button);
            button.performClick();
            idle();
            next = Shadows.shadowOf(flash).getNextStartedActivity();
        }
        return open(next);
    }

    /** Opens the screen that the activity started last. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's record, so a second follow on
        // the same screen sees the next started screen, not the same one.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The class is looked up from the intent's component name, so only explicit intents
            // can be opened; the intent is passed on so the new screen receives its extras.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the view with that id in the activity and runs the queued main-thread work, so the
     * click's effect is visible on return.
     */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the row or button that shows the text, as a finger on it would. */
    public static void tapText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // When the text sits in a plain TextView inside a clickable row, the click goes to the
        // nearest clickable ancestor, as a touch on the row would.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the string; hidden
     * subtrees are skipped, and the match is exact, so "30.00" does not match "30.00%" or
     * "-30.00".
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the menu item, as a tap on the action bar does. */
    public static void menu(Activity activity, int id) {
        // The activity's handler is called directly with a menu item that carries only the id, so
        // the menu need not be inflated or shown.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** Chooses the item of the main screen's drawer. */
    public static void drawer(Activity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Whether a dialog that is up shows the text. */
    public static boolean dialogShows(String text) {
        // Every dialog shown so far is checked, but only those still showing count; the text may
        // be a substring of any visible text in the dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                StringBuilder sb = new StringBuilder();
                collect(dialog.getWindow().getDecorView(), sb);
                if (sb.toString().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a button of the dialog on top. */
    public static void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Both AndroidX and platform alert dialogs are handled; which is a DialogInterface button
        // constant such as BUTTON_POSITIVE.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Chooses a line of the list dialog on top. */
    public static void dialogItem(int index) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The clicked view is passed as null, and the row id is taken to equal its index.
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    /** Lets the main thread and the background work run until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time because worker threads run in real time: each round
        // checks the condition, runs the main looper, then sleeps 20 ms. The closing idle runs
        // main-thread work posted by the step that met the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Runs the main looper's pending tasks, so work posted by a click or a lifecycle step has
     * happened before the caller reads views.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts of the screen, one per line, and prints them. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        System.out.println("--- " + activity.getClass().getSimpleName() + "\n" + sb);
        return sb.toString();
    }

    /** Whether the screen shows the text now (without printing it). */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether the view or one inside it shows the text now. */
    public static boolean shows(View view, String text) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().contains(text);
    }

    /**
     * Appends every visible, non-empty TextView's text plus a newline in depth-first order, so a
     * test can match several texts in sequence with embedded newlines; Buttons are TextViews, so
     * their labels appear too.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * Children are searched from last to first, so the visible button found is the one latest in
     * layout order; a Button is returned without looking inside it.
     */
    private static Button lastButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                Button button = lastButton(group.getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
