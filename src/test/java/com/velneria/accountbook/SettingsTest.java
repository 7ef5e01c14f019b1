/*
 * Robolectric tests of the interface settings screen, reached from the main screen's drawer
 * through the general settings screen. Each test changes one setting there and checks its effect
 * on the stored preference, on the next launched screen, or on the main activity still alive
 * behind the settings.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.chaojiwudi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interface settings: the theme and the switches that change the home list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * The drawer item opens the settings screen, and tapping its interface row opens the interface
     * settings; each is built from the intent the screen before it started.
     */
    private static Activity interfaceSettings(Activity main) {
        Screens.drawer(main, R.id.nav_setting);
        Activity settings = Screens.follow(main);
        Screens.tap(settings, R.id.tv_interface_setting);
        return Screens.follow(settings);
    }

    @Test
    public void chosenThemeIsStoredAndAppliedOnTheNextScreen() {
        Activity main = Screens.startApp();
        Activity ui = interfaceSettings(main);
        Screens.tap(ui, R.id.tv_theme_setting);
        Activity picker = Screens.follow(ui);
        Screens.tapText(picker, picker.getString(R.string.theme_red));
        // The stored choice is checked first; the next launch must then resolve colorPrimary to
        // the red colour resource.
        assertEquals(R.style.AppTheme_Red, ThemeUtils.getThemeResId());

        Activity next = Screens.startApp();
        assertEquals(ContextCompat.getColor(next, R.color.Red), ThemeUtils.getThemeColor(next, R.attr.colorPrimary));
    }

    @Test
    public void payAccountSwitchChangesTheHomeList() {
        Screens.startApp();
        // The record is tied to the second pay account that call returns; the home list is
        // expected to show it as "Debit card".
        Screens.record(DateUtil.getToday(), 2L, 9, 1, null, AccountRepository.getInstance().getPayAccounts(true, true).get(1).getId());

        Activity main = Screens.startApp();
        Screens.await("Debit card", () -> Screens.shows(main, "Debit card"));
        Activity ui = interfaceSettings(main);
        ((Switch) ui.findViewById(R.id.switch_show_pay_account)).setChecked(false);
        // No await here: the main screen must already have updated once the queued work has run.
        Screens.idle();
        assertFalse(Screens.texts(main).contains("Debit card"));
    }

    @Test
    public void transfersOnTheHomeListKeepItsRecords() {
        Screens.startApp();
        for (int i = 1; i <= 5; i++) {
            Screens.record(DateUtil.getToday(), 2L, i, 1, "item" + i, null);
        }
        Activity main = Screens.startApp();
        Activity ui = interfaceSettings(main);
        ((Switch) ui.findViewById(R.id.switch_transfer_on_home)).setChecked(true);
        // Turning this switch on brings up a dialog whose positive button confirms it; the
        // preference and the home list are then awaited separately.
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.await("the setting", AppPrefs::isShowTransferOnHome);
        Screens.await("the records", () -> Screens.shows(main, "item5") && Screens.shows(main, "item3"));
        assertFalse(Screens.shows(main, "No records yet"));
    }
}
