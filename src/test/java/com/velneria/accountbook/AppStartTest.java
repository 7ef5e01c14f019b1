package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric creates ChunjizhangApplication as a phone would; this
 * prints what the start left in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void launcherShowsTheIntroThenTheMainScreen() {
        Activity main = Screens.startApp();
        assertTrue(main instanceof MainActivity);
        String texts = Screens.texts(main);
        assertTrue(texts.contains("No records yet"));
        // user centre: 16 default categories, 4 pay accounts
        assertTrue(texts.contains("16\nCategories\n4\nPay accounts"));
    }

    @Test
    public void firstStartSeedsThePayAccountsOnce() {
        ChunjizhangApplication app = (ChunjizhangApplication) RuntimeEnvironment.getApplication();
        List<PayAccount> accounts = AccountRepository.getInstance().getPayAccounts(true, true);
        for (PayAccount account : accounts) {
            System.out.println("pay account: " + account.getName() + " (type " + account.getType() + "), balance " + account.getBalance());
        }
        assertEquals(4, accounts.size());
        assertFalse(AppPrefs.isFirstRun());

        app.onCreate();
        assertEquals(4, AccountRepository.getInstance().getPayAccounts(true, true).size());
    }
}
