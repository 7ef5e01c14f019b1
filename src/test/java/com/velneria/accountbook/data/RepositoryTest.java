/*
 * Checks AccountRepository against a Robolectric database whose tables are cleared before each
 * test, with Screens.forgetInstall run after each. Two helpers build a record or a balance-change
 * note, save it through the repository and hand it back so a test can use its id. The tests then
 * assert several things. They check the bounds of an accounting month that starts on a chosen day
 * and the sums over those bounds. They check the three kinds of sum that split records by the
 * exceptBudget flag and the balances built from notes, including a linked transfer pair and a
 * deleted record. They also check how the budget for a month is read from the saved budget
 * entries.
 */
package com.velneria.accountbook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velneria.accountbook.Screens;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.util.DateUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: accounting-month sums, balances, budgets, deleting a record. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    private final AccountRepository repo = AccountRepository.getInstance();

    @Before
    public void emptyDatabase() {
        // Every test saves its own rows and then asserts exact totals, so rows left by an earlier
        // test would change every sum and balance.
        repo.getDatabase().clearAllTables();
    }

    @After
    public void forgetInstall() {
        Screens.forgetInstall();
    }

    /**
     * Time and category are fixed (12:00:00, category 1), so records differ only in date, amount,
     * direction and budget flag. exceptBudget may be null, which the budget test counts the same
     * as false.
     */
    private Record record(String date, double money, int outOrIn, Boolean exceptBudget) {
        Record record = new Record();
        record.setMoney(money);
        record.setCreateDate(date);
        record.setCreateTime("12:00:00");
        record.setOutOrIn(outOrIn);
        record.setCategoryId(1L);
        record.setExceptBudget(exceptBudget);
        repo.saveRecord(record);
        return record;
    }

    /**
     * The difference moves the account's balance by that amount. recordId ties the note to a
     * record, and null means a note that stands alone.
     */
    private BalanceChangeNote note(long account, double difference, Long recordId) {
        BalanceChangeNote note = new BalanceChangeNote();
        note.setPayAccountId(account);
        note.setDifference(difference);
        note.setRecordId(recordId);
        repo.saveBalanceChangeNote(note);
        return note;
    }

    @Test
    public void monthSumFollowsTheFirstDayOfTheMonth() {
        // These records sit on both sides of the 25th. The month holding 10 January 2027 runs from
        // 25 December to 24 January, so the 24 December record (1) and the 25 January record
        // (1000) fall outside it.
        record("2026-12-24", 1, AccountRepository.TYPE_OUT, null);
        record("2026-12-25", 10, AccountRepository.TYPE_OUT, null);
        record("2027-01-10", 100, AccountRepository.TYPE_OUT, null);
        record("2027-01-12", 5000, AccountRepository.TYPE_IN, null);
        record("2027-01-25", 1000, AccountRepository.TYPE_OUT, null);

        Calendar today = new GregorianCalendar(2027, Calendar.JANUARY, 10);
        // monthStart(25, 0, today) gives the start of the month that holds today. monthStart(25,
        // -1, today) gives the following start, 2027-01-25, and one day back from that is this
        // month's last day.
        String from = DateUtil.formatDay(DateUtil.monthStart(25, 0, today).getTime());
        Calendar next = DateUtil.monthStart(25, -1, today);
        next.add(Calendar.DAY_OF_MONTH, -1);
        String to = DateUtil.formatDay(next.getTime());
        assertEquals("2026-12-25", from);
        assertEquals("2027-01-24", to);
        // Out is 10 + 100 = 110 and in is 5000. Type 1 counts every record whatever its budget
        // flag.
        assertEquals(110, repo.sum(from, to, AccountRepository.TYPE_OUT, 1), 0);
        assertEquals(5000, repo.sum(from, to, AccountRepository.TYPE_IN, 1), 0);
        // the 26th belongs to the month that began on the 25th
        assertEquals("2027-01-25", DateUtil.formatDay(DateUtil.monthStart(25, 0, new GregorianCalendar(2027, Calendar.JANUARY, 26)).getTime()));
        // a first day past the month's end is its last day
        assertEquals("2027-02-28", DateUtil.formatDay(DateUtil.monthStart(31, 0, new GregorianCalendar(2027, Calendar.MARCH, 5)).getTime()));
    }

    @Test
    public void budgetTypeSplitsCountedAndExcludedRecords() {
        record("2027-01-02", 30, AccountRepository.TYPE_OUT, null);
        record("2027-01-03", 20, AccountRepository.TYPE_OUT, false);
        record("2027-01-04", 7, AccountRepository.TYPE_OUT, true);
        // Type 1 sums all three (57). Type 2 sums those not excluded from the budget, null and
        // false alike (30 + 20 = 50). Type 3 sums only those with exceptBudget true (7).
        assertEquals(57, repo.sum("2027-01-01", "2027-01-31", AccountRepository.TYPE_OUT, 1), 0);
        assertEquals(50, repo.sum("2027-01-01", "2027-01-31", AccountRepository.TYPE_OUT, 2), 0);
        assertEquals(7, repo.sum("2027-01-01", "2027-01-31", AccountRepository.TYPE_OUT, 3), 0);
    }

    @Test
    public void balanceFollowsRecordsAndTransfers() {
        Record lunch = record("2027-01-02", 30, AccountRepository.TYPE_OUT, null);
        // Account 1 gets +100 on its own, -30 tied to the lunch record and -20.25 sent to account
        // 2.
        note(1, 100, null);
        note(1, -30, lunch.getId());
        BalanceChangeNote out = note(1, -20.25, null);
        BalanceChangeNote in = note(2, 20.25, null);
        // Each half of the transfer must hold the other's id, and both ids exist only after the
        // first saves. So the link is set afterwards and both notes are saved again together.
        out.setOtherBalanceChangeNoteId(in.getId());
        in.setOtherBalanceChangeNoteId(out.getId());
        repo.saveBalanceChangeNotes(out, in);
        // Account 1 holds 100 - 30 - 20.25 = 49.75, and account 2 holds only the incoming 20.25.
        assertEquals(49.75, repo.getBalance(1), 1e-9);
        assertEquals(20.25, repo.getBalance(2), 1e-9);
        assertEquals(in.getId(), repo.getBalanceChangeNote(out.getId()).getOtherBalanceChangeNoteId());

        // After deleteRecord and clearRecordReferences the -30 note tied to the lunch no longer
        // counts, leaving 100 - 20.25 = 79.75.
        repo.deleteRecord(lunch.getId());
        repo.clearRecordReferences(lunch.getId());
        assertNull(repo.findRecord(lunch.getId()));
        assertEquals(79.75, repo.getBalance(1), 1e-9);
    }

    @Test
    public void budgetOfAMonthComesFromItsHistory() {
        // 1000 is saved from 2026-11 and 500 for 2027-01 with the flag true. 2026-10 precedes
        // every entry and gives 0, while 2026-12 takes the latest earlier entry, 1000.
        repo.saveBudget("2026-11", 1000, false);
        repo.saveBudget("2027-01", 500, true);
        assertEquals(0, repo.budgetOf("2026-10"), 0);
        assertEquals(1000, repo.budgetOf("2026-12"), 0);
        assertEquals(500, repo.budgetOf("2027-01"), 0);
        // only that month: the months after keep the budget they had
        assertEquals(1000, repo.budgetOf("2027-02"), 0);
        // Saving the same month again replaces its value, so 500 becomes 800.
        repo.saveBudget("2027-01", 800, false);
        assertEquals(800, repo.budgetOf("2027-01"), 0);
    }
}
