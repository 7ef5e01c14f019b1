/*
 * Follows one pay account from the drawer through its life. It is added with an opening balance of
 * 100, shown in the assets total, edited down to 80, and left out of the total. Finally it is
 * deleted together with its balance-change notes. Screen checks wait on Screens.await, while the
 * stored state is read straight from AccountRepository and its balance-change note DAO. The
 * manager and detail screens stay open behind later screens, so their refreshed text is checked
 * after changes made elsewhere.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pay accounts from the drawer: add with an opening balance, change it, leave the total, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PayAccountsTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void accountWithOpeningBalanceThroughItsLife() {
        Activity main = Screens.startApp();
        Screens.drawer(main, R.id.nav_pay_account);
        Activity manager = Screens.follow(main);
        Screens.tap(manager, R.id.btn_add);
        Activity add = Screens.follow(manager);
        ((EditText) add.findViewById(R.id.et_name)).setText("Wallet");
        ((EditText) add.findViewById(R.id.et_balance)).setText("100");
        Screens.menu(add, R.id.save);
        // The manager screen is still open and must refresh its total once the save completes.
        Screens.await("the new account", () -> Screens.shows(manager, "Counted in assets: 100.00"));
        Screens.await("Wallet", () -> Screens.shows(manager, "Wallet"));

        Screens.tapText(manager, "Wallet");
        Activity detail = Screens.follow(manager);
        Screens.await("100.00", () -> Screens.shows(detail, "100.00"));
        AccountRepository repository = AccountRepository.getInstance();
        PayAccount wallet = null;
        // Looks the account up by name to get its id; if several match, the last one wins.
        for (PayAccount account : repository.getPayAccounts(true, true)) {
            if ("Wallet".equals(account.getName())) {
                wallet = account;
            }
        }

        Screens.menu(detail, R.id.edit);
        Activity edit = Screens.follow(detail);
        ((EditText) edit.findViewById(R.id.et_balance)).setText("80");
        Screens.menu(edit, R.id.save);
        List<Double> differences = new ArrayList<>();
        for (BalanceChangeNote note : notesOf(wallet.getId())) {
            differences.add(note.getDifference());
        }
        // The opening balance leaves a +100 note, and the edit to 80 leaves a difference of 80 −
        // 100 = −20.
        assertTrue(differences.contains(100d) && differences.contains(-20d));
        assertEquals(80, repository.getBalance(wallet.getId()), 0);
        // the detail reloads the account after the edit; a late reload would tick the box again
        Screens.await("80.00", () -> Screens.shows(detail, "80.00"));

        ((CheckBox) detail.findViewById(R.id.cb_inclusive)).setChecked(false);
        // Unticking the box must drop the account's 80 from the manager's assets total.
        Screens.await("the total without it", () -> Screens.shows(manager, "Counted in assets: 0.00"));

        Screens.menu(detail, R.id.delete);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the account must remove its notes as well as the account itself.
        assertTrue(notesOf(wallet.getId()).isEmpty());
        for (PayAccount account : repository.getPayAccounts(true, true)) {
            assertFalse("Wallet".equals(account.getName()));
        }
    }

    /**
     * Filters every stored note in memory by its pay account id, because the test reads them
     * through findAll.
     */
    private static List<BalanceChangeNote> notesOf(long accountId) {
        List<BalanceChangeNote> notes = new ArrayList<>();
        for (BalanceChangeNote note : AccountRepository.getInstance().getDatabase().getBalanceChangeNoteDao().findAll()) {
            if (note.getPayAccountId() == accountId) {
                notes.add(note);
            }
        }
        return notes;
    }
}
