/*
 * Robolectric tests of AccountBookDatabase, built under a named file in the test app's database
 * folder. One test writes one entity of each kind through its DAO and reads them back, including a
 * balance sum and a budget lookup by month. The other writes a version-6 file with raw SQL and
 * checks that opening it migrates the file to version 14 with its rows kept. Each database is
 * closed before forgetInstall, which also closes the repository's own database.
 */
package com.velneria.accountbook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.velneria.accountbook.Screens;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.DatabaseEntity.Record;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;

/** The entities go through the hand-written DAOs and back; old database files migrate to 14. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The application and database are set up anew for each test.
     */
    private Application app;
    private AccountBookDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own "test.db" in the new app's folders.
        db = AccountBookDatabase.Companion.buildDatabase(app, "test.db");
    }

    @After
    public void tearDown() {
        db.close();
        Screens.forgetInstall();
    }

    @Test
    public void entitiesReadBackEqual() {
        Record record = new Record();
        // Ids are set by hand so each row can be found by id; the note below points back at record
        // 7 and at account 5.
        record.setId(7L);
        record.setMoney(12.5);
        record.setCreateDate("2026-12-01");
        record.setCreateTime("10:00:00");
        record.setOutOrIn(1);
        record.setCategoryId(30L);
        // A null pay account must read back as null, not as 0.
        record.setPayAccountId(null);
        record.setRemark("lunch");
        record.setExceptBudget(true);
        db.getRecordDao().insertAll(Collections.singletonList(record));

        Category category = new Category();
        category.setCategoryId(30L);
        category.setCategoryName("Food");
        category.setCategoryIcon("file:///android_asset/0.png");
        // 0xFF00FF00 is a negative int, and it must come back unchanged.
        category.setCategoryColor(0xFF00FF00);
        category.setIsActivate(true);
        category.setSerialNumber(2);
        db.getCategoryDao().insert(category);

        PayAccount account = new PayAccount();
        account.setId(5L);
        account.setName("Cash");
        account.setType(0);
        account.setHidden(false);
        // Inclusive is never set here, yet it must read back as true.
        db.getPayAccountDao().insert(account);

        BalanceChangeNote note = new BalanceChangeNote();
        note.setId(9L);
        note.setPayAccountId(5L);
        note.setDifference(-12.5);
        note.setRecordId(7L);
        db.getBalanceChangeNoteDao().insert(note);

        // A budget of 1000 for the month "2026-12".
        db.getBudgetHistoryDao().insertAll(Collections.singletonList(new BudgetHistory(0, "2026-12", 1000, 1, 2, null)));

        Record back = db.getRecordDao().findById(7L);
        assertEquals(12.5, back.getMoney(), 0);
        assertEquals("2026-12-01", back.getCreateDate());
        assertEquals(Integer.valueOf(1), back.getOutOrIn());
        assertNull(back.getPayAccountId());
        assertEquals("lunch", back.getRemark());
        assertTrue(back.getExceptBudget());
        assertEquals("Food", db.getCategoryDao().findById(30L).getCategoryName());
        assertEquals(Integer.valueOf(0xFF00FF00), db.getCategoryDao().findById(30L).getCategoryColor());
        assertEquals("Cash", db.getPayAccountDao().findById(5L).getName());
        assertTrue("no INCLUSIVE counts as included", db.getPayAccountDao().findById(5L).getInclusive());
        assertEquals(Long.valueOf(7L), db.getBalanceChangeNoteDao().findById(9L).getRecordId());
        // The only note for account 5 has a difference of -12.5, so that is the whole sum.
        assertEquals(-12.5, db.getBalanceChangeNoteDao().sumByAccount(5L), 0);
        // The lookup takes the latest budget at or before the month: "2027-03" finds the "2026-12"
        // row, while "2026-11" comes before every row and gives null.
        assertEquals(1000, db.getBudgetHistoryDao().findLatestUntilMonth("2027-03").getBudget(), 0);
        assertNull(db.getBudgetHistoryDao().findLatestUntilMonth("2026-11"));
    }

    @Test
    public void versionSixFileReachesFourteenWithItsRows() {
        // The file is opened directly through SQLiteDatabase, so its parent folder is created
        // first.
        File file = app.getDatabasePath("old.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The layout written here is what the test treats as version 6; no budget history table is
        // created, and after migration its DAO must find no rows.
        old.execSQL("CREATE TABLE CATEGORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORY_NAME TEXT NOT NULL, CATEGORY_ICON_RID TEXT NOT NULL, CATEGORY_COLOR INTEGER NOT NULL, IS_ACTIVATE INTEGER NOT NULL, SERIAL_NUMBER INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, MONEY REAL NOT NULL, CREATE_DATE TEXT NOT NULL, CREATE_TIME TEXT NOT NULL, OUT_OR_IN INTEGER NOT NULL, CATEGORY_ID INTEGER NOT NULL, REMARK TEXT)");
        old.execSQL("CREATE TABLE PAY_ACCOUNT (_id INTEGER PRIMARY KEY, NAME TEXT, COLOR INTEGER NOT NULL, TYPE INTEGER NOT NULL)");
        old.execSQL("INSERT INTO CATEGORY VALUES (1, 'Other', 'file:///android_asset/other.png', 1, 1, 1)");
        old.execSQL("INSERT INTO RECORD VALUES (1, 8.5, '2019-05-01', '08:00:00', 1, 1, 'bus')");
        old.execSQL("INSERT INTO PAY_ACCOUNT VALUES (2, 'Bank', 3, 1)");
        // setVersion writes SQLite's user_version, which the builder compares with 14, so opening
        // the file runs the migrations from 6 upward.
        old.setVersion(6);
        old.close();

        AccountBookDatabase migrated = AccountBookDatabase.Companion.buildDatabase(app, "old.db");
        try {
            List<Record> records = migrated.getRecordDao().findAll();
            assertEquals(1, records.size());
            assertEquals("bus", records.get(0).getRemark());
            assertEquals(8.5, records.get(0).getMoney(), 0);
            assertEquals("Other", migrated.getCategoryDao().findById(1L).getCategoryName());
            // PAY_ACCOUNT had no serial number column in the old layout; after migration the row
            // must hold 999.
            assertEquals(Integer.valueOf(999), migrated.getPayAccountDao().findById(2L).getSerialNumber());
            assertTrue(migrated.getBudgetHistoryDao().findAll().isEmpty());
            assertEquals(14, migrated.getOpenHelper().getReadableDatabase().getVersion());
        } finally {
            migrated.close();
        }
    }
}
