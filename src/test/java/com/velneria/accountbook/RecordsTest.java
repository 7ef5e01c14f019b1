/*
 * Covers records and transfers from the main screen. An expense is typed as a sum on the keypad
 * and a transfer is keyed in between the first two accounts. Each time the test checks what is
 * stored and the resulting balances. Two more tests open the detail of an existing record or
 * transfer, edit or delete it, and check the database afterwards. Accounts are picked by calling
 * the picker sheet's item listener directly, and transfer notes are built by note() and saved
 * through the repository, not through the screen.
 */
package com.velneria.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.ui.dialog.PayAccountPickerSheet;
import com.velneria.accountbook.ui.fragment.TransferAccountFragment;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.chaojiwudi.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding, editing and deleting records and transfers, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    @Test
    public void expenseTypedAsSumIsStoredAndLowersTheAccount() {
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.fab);
        Activity add = Screens.follow(main);
        // Keys 1, 2, +, 3, ., 5 type "12+3.5", which the keypad evaluates to 15.5 on done.
        for (int key : new int[]{R.id.key_1, R.id.key_2, R.id.add, R.id.key_3, R.id.decimal, R.id.key_5}) {
            Screens.tap(add, key);
        }
        Screens.tap(add, R.id.done);
        assertTrue(add.isFinishing());

        AccountRepository repository = AccountRepository.getInstance();
        List<Record> records = repository.getDatabase().getRecordDao().findAll();
        assertEquals(1, records.size());
        assertEquals(15.5, records.get(0).getMoney(), 0);
        // An expense is stored with out-or-in 1.
        assertEquals(Integer.valueOf(1), records.get(0).getOutOrIn());
        // With no account chosen, the record goes to the first listed account, whose balance drops
        // from 0 to −15.5.
        PayAccount cash = repository.getPayAccounts(true, true).get(0);
        assertEquals(records.get(0).getPayAccountId(), cash.getId());
        assertEquals(-15.5, repository.getBalance(cash.getId()), 0);
        Screens.await("-15.50", () -> Screens.shows(main, "-15.50"));
    }

    @Test
    public void transferStoresTwoLinkedNotes() {
        Activity main = Screens.startApp();
        Screens.tap(main, R.id.fab);
        FragmentActivity add = (FragmentActivity) Screens.follow(main);
        ((TabLayout) add.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Screens.idle();
        TransferAccountFragment transfer = null;
        for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TransferAccountFragment) {
                transfer = (TransferAccountFragment) fragment;
            }
        }
        View page = transfer.requireView();
        // Row 0 is the source and row 1 the target account, matching accounts 0 and 1 checked
        // below.
        pickAccount(transfer, page, R.id.tv_transfer_out, 0);
        pickAccount(transfer, page, R.id.tv_transfer_in, 1);
        // Keys 2, 0, ., 2, 5 type 20.25, and done saves the transfer.
        for (int key : new int[]{R.id.key_2, R.id.key_0, R.id.decimal, R.id.key_2, R.id.key_5, R.id.done}) {
            page.findViewById(key).performClick();
            Screens.idle();
        }

        AccountRepository repository = AccountRepository.getInstance();
        List<PayAccount> accounts = repository.getPayAccounts(true, true);
        List<BalanceChangeNote> notes = repository.getDatabase().getBalanceChangeNoteDao().findAll();
        assertEquals(2, notes.size());
        // The two notes must point at each other through their other-note ids.
        assertEquals(notes.get(0).getId(), notes.get(1).getOtherBalanceChangeNoteId());
        assertEquals(notes.get(1).getId(), notes.get(0).getOtherBalanceChangeNoteId());
        // The source account loses exactly what the target gains.
        assertEquals(-20.25, repository.getBalance(accounts.get(0).getId()), 0);
        assertEquals(20.25, repository.getBalance(accounts.get(1).getId()), 0);
    }

    /** Taps the account field and the sheet's row. */
    private static void pickAccount(Fragment fragment, View page, int field, int row) {
        page.findViewById(field).performClick();
        Screens.idle();
        // The sheet is shown in the fragment's child manager under the transfer fragment's simple
        // class name as its tag.
        PayAccountPickerSheet sheet = (PayAccountPickerSheet) fragment.getChildFragmentManager()
                .findFragmentByTag(TransferAccountFragment.class.getSimpleName());
        RecyclerView list = sheet.requireView().findViewById(R.id.list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Calls the list's listener directly with a null view, so the listener must rely on the
        // position alone.
        adapter.getOnItemClickListener().onItemClick(adapter, null, row);
        Screens.idle();
    }

    @Test
    public void recordDetailEditsAndDeletes() {
        Screens.startApp();
        AccountRepository repository = AccountRepository.getInstance();
        // Stored before the second start, so the main screen lists it as "−42.00".
        Record record = Screens.record(DateUtil.getToday(), 2L, 42, 1, null, null);

        Activity main = Screens.startApp();
        Screens.tapText(main, "-42.00");
        Activity detail = Screens.follow(main);
        Screens.await("42.00", () -> Screens.shows(detail, "42.00"));
        Screens.menu(detail, R.id.update);
        Activity edit = Screens.follow(detail);
        ((TextView) edit.findViewById(R.id.money)).setText("");
        Screens.tap(edit, R.id.key_5);
        Screens.tap(edit, R.id.done);
        List<Record> records = repository.getDatabase().getRecordDao().findAll();
        assertEquals(1, records.size());
        // The same id shows the edit updated the record instead of adding a new one.
        assertEquals(record.getId(), records.get(0).getId());
        assertEquals(5, records.get(0).getMoney(), 0);

        // The detail screen is still open after the edit and deletes the record from there.
        Screens.menu(detail, R.id.delete);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(repository.getDatabase().getRecordDao().findAll().isEmpty());
    }

    @Test
    public void transferDetailDeletesBothNotes() {
        Screens.startApp();
        // Transfers appear on the home list only with this setting on, so their amount can be
        // tapped.
        AppPrefs.setShowTransferOnHome(true);
        AccountRepository repository = AccountRepository.getInstance();
        List<PayAccount> accounts = repository.getPayAccounts(true, true);
        // Fixed ids 101 and 102 let each note name the other before either is saved.
        BalanceChangeNote out = note(101L, accounts.get(0), accounts.get(1), -20.25);
        BalanceChangeNote in = note(102L, accounts.get(1), accounts.get(0), 20.25);
        out.setOtherBalanceChangeNoteId(102L);
        in.setOtherBalanceChangeNoteId(101L);
        repository.saveBalanceChangeNotes(in, out);

        Activity main = Screens.startApp();
        Screens.tapText(main, "-20.25");
        Activity detail = Screens.follow(main);
        Screens.texts(detail);
        Screens.menu(detail, R.id.delete);
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting from one side of the transfer must remove both linked notes.
        assertTrue(repository.getDatabase().getBalanceChangeNoteDao().findAll().isEmpty());
    }

    private static BalanceChangeNote note(long id, PayAccount account, PayAccount other, double difference) {
        BalanceChangeNote note = new BalanceChangeNote();
        note.setId(id);
        note.setPayAccountId(account.getId());
        note.setOtherPayAccountId(other.getId());
        note.setDifference(difference);
        // The balance equals the difference, as if each account started the transfer at zero; both
        // timestamps are the current time.
        note.setBalance(difference);
        note.setChangeAt(System.currentTimeMillis());
        note.setCreateAt(System.currentTimeMillis());
        return note;
    }
}
