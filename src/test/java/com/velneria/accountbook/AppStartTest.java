package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;

import java.util.List;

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
