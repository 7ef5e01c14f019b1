/*
 * Robolectric tests of WithClockAppWidget, its configure activity, and the shortcut actions that
 * FlashActivity handles. The widget is registered with Robolectric's AppWidgetManager shadow, and
 * its rendered views are read back after the app changes data. Shortcut intents go to a fresh
 * FlashActivity after startApp has finished the intro; only the intent it starts is inspected,
 * without opening it.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.ui.activity.FlashActivity;
import com.velneria.accountbook.ui.activity.HistoryActivity;
import com.velneria.accountbook.ui.activity.SecurityLockActivity;
import com.velneria.accountbook.ui.activity.StatementActivity;
import com.velneria.accountbook.ui.activity.WithClockAppWidgetConfigureActivity;
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity;
import com.velneria.accountbook.ui.widget.WithClockAppWidget;
import com.velneria.chaojiwudi.R;

import uz.shift.colorpicker.LineColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget with its configure screen, and the app shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void widgetShowsTheNewTotalsAfterARecordIsAdded() {
        Activity main = Screens.startApp();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(main));
        // createWidget returns the new widget's id, which is later used to read that widget's
        // current views.
        int id = widgets.createWidget(WithClockAppWidget.class, R.layout.with_clock_app_widget);
        Screens.tap(main, R.id.fab);
        Activity add = Screens.follow(main);
        // Keying 8 and then done saves the amount 8 through the add screen; the widget's out text
        // must then equal the expenditure string formatted with "8.00".
        Screens.tap(add, R.id.key_8);
        Screens.tap(add, R.id.done);
        TextView out = widgets.getViewFor(id).findViewById(R.id.widget_out);
        assertEquals(main.getString(R.string.expenditure, "8.00"), out.getText().toString());
    }

    @Test
    public void configureStoresTheChosenColourForItsWidget() {
        Activity main = Screens.startApp();
        int id = Shadows.shadowOf(AppWidgetManager.getInstance(main)).createWidget(WithClockAppWidget.class, R.layout.with_clock_app_widget);
        Activity configure = Robolectric.buildActivity(WithClockAppWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        View primaries = configure.findViewById(R.id.color_picker1);
        // A down and an up at (1, 1) make a tap at the first picker's top-left corner; whatever
        // colour the second picker holds after the looper runs is the value that must be stored.
        long now = SystemClock.uptimeMillis();
        primaries.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        primaries.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle();
        int chosen = ((LineColorPicker) configure.findViewById(R.id.color_picker2)).getColor();
        // Tapping btn_add must set RESULT_OK and store the "_bg" colour under this id; id + 1 has
        // nothing stored, so the lookup returns its default of -1.
        Screens.tap(configure, R.id.btn_add);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(configure).getResultCode());
        assertEquals(chosen, WithClockAppWidgetConfigureActivity.loadPref(configure, id, "_bg", 0));
        assertEquals(-1, WithClockAppWidgetConfigureActivity.loadPref(configure, id + 1, "_bg", -1));
    }

    private static Intent shortcut(String action) {
        // startApp runs first, so the intro is finished and the shortcut's intent leads straight
        // to its target.
        Screens.startApp();
        Activity flash = Robolectric.buildActivity(FlashActivity.class,
                new Intent("com.velneria.accountbook.action." + action)).setup().get();
        Screens.idle();
        return Shadows.shadowOf(flash).getNextStartedActivity();
    }

    @Test
    public void eachShortcutOpensItsScreenAndThePasswordComesFirst() {
        assertEquals(AddRecordAndTransferAccountActivity.class.getName(), shortcut("ADD_ONE").getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), shortcut("HISTORY").getComponent().getClassName());
        assertEquals(StatementActivity.class.getName(), shortcut("STATISTICS").getComponent().getClassName());

        // With a launcher password set, the same shortcut starts the lock screen, which carries
        // the intended screen in its "nextIntent" extra.
        AppPrefs.setLauncherPassword("0125");
        Intent locked = shortcut("HISTORY");
        assertEquals(SecurityLockActivity.class.getName(), locked.getComponent().getClassName());
        Intent next = locked.getParcelableExtra("nextIntent");
        assertTrue(next.getComponent().getClassName().endsWith("HistoryActivity"));
    }
}
