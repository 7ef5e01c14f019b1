/*
 * Implements the note DAO on a RoomDatabase by handing SQL text and bind arguments to DaoQueries,
 * with read turning one cursor row into a BalanceChangeNote by column name. Every query method
 * maps its rows through read, so the column names there must match both the SELECT * result and
 * the insert statement. All writes go through the one EntityInsertionAdapter built in the
 * constructor. Deletes and the sum are single SQL statements with no row mapping.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;

import java.util.List;

/**
 * Room-style DAO over BALANCE_CHANGE_NOTE. INSERT OR REPLACE writes a whole note, new or changed.
 */
public final class BalanceChangeNoteDao_Impl implements BalanceChangeNoteDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<BalanceChangeNote> insertionAdapter;

    public BalanceChangeNoteDao_Impl(RoomDatabase database) {
        this.database = database;
        // createQuery and bind must list the eleven columns in the same order; bind passes the
        // getters to DaoQueries.bind in exactly that order.
        this.insertionAdapter = new EntityInsertionAdapter<BalanceChangeNote>(database) {
            @Override
            public String createQuery() {
                // FROM is quoted with backticks because it is an SQL keyword and would not parse
                // as a bare column name.
                return "INSERT OR REPLACE INTO `BALANCE_CHANGE_NOTE` (`_id`,`PAY_ACCOUNT_ID`,`DIFFERENCE`,`BALANCE`,`CREATE_AT`,`CHANGE_AT`,`RECORD_ID`,`OTHER_BALANCE_CHANGE_NOTE_ID`,`OTHER_PAY_ACCOUNT_ID`,`REMARK`,`FROM`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BalanceChangeNote value) {
                DaoQueries.bind(statement, value.getId(), value.getPayAccountId(), value.getDifference(), value.getBalance(),
                        value.getCreateAt(), value.getChangeAt(), value.getRecordId(), value.getOtherBalanceChangeNoteId(),
                        value.getOtherPayAccountId(), value.getRemark(), value.getFrom());
            }
        };
    }

    /**
     * Maps the row the cursor currently points at; callers move the cursor. Columns are found by
     * name, so their order in SELECT * does not matter. The four id columns go through
     * DaoQueries.nullableLong and the two text columns through DaoQueries.string, while the
     * account id, amounts and times use the cursor getters directly.
     */
    static BalanceChangeNote read(Cursor cursor) {
        BalanceChangeNote note = new BalanceChangeNote();
        note.setId(DaoQueries.nullableLong(cursor, "_id"));
        note.setPayAccountId(cursor.getLong(cursor.getColumnIndexOrThrow("PAY_ACCOUNT_ID")));
        note.setDifference(cursor.getDouble(cursor.getColumnIndexOrThrow("DIFFERENCE")));
        note.setBalance(cursor.getDouble(cursor.getColumnIndexOrThrow("BALANCE")));
        note.setCreateAt(cursor.getLong(cursor.getColumnIndexOrThrow("CREATE_AT")));
        note.setChangeAt(cursor.getLong(cursor.getColumnIndexOrThrow("CHANGE_AT")));
        note.setRecordId(DaoQueries.nullableLong(cursor, "RECORD_ID"));
        note.setOtherBalanceChangeNoteId(DaoQueries.nullableLong(cursor, "OTHER_BALANCE_CHANGE_NOTE_ID"));
        note.setOtherPayAccountId(DaoQueries.nullableLong(cursor, "OTHER_PAY_ACCOUNT_ID"));
        note.setRemark(DaoQueries.string(cursor, "REMARK"));
        note.setFrom(DaoQueries.string(cursor, "FROM"));
        return note;
    }

    @Override
    public BalanceChangeNote findById(long id) {
        return DaoQueries.first(database, BalanceChangeNoteDao_Impl::read, "SELECT * FROM BALANCE_CHANGE_NOTE WHERE _id = ?", id);
    }

    @Override
    public List<BalanceChangeNote> findAll() {
        return DaoQueries.list(database, BalanceChangeNoteDao_Impl::read, "SELECT * FROM BALANCE_CHANGE_NOTE");
    }

    @Override
    public List<BalanceChangeNote> findTransfers() {
        // RECORD_ID IS NULL keeps only notes with no linked record; a note with any record id,
        // including 0, is left out.
        return DaoQueries.list(database, BalanceChangeNoteDao_Impl::read, "SELECT * FROM BALANCE_CHANGE_NOTE WHERE RECORD_ID IS NULL");
    }

    @Override
    public List<BalanceChangeNote> findByAccountPage(long payAccountId, int limit, int offset) {
        // Ties on CHANGE_AT fall back to _id descending so the order between calls is fixed and
        // pages neither repeat nor skip rows; for example limit 20 and offset 40 return the third
        // page of 20.
        return DaoQueries.list(database, BalanceChangeNoteDao_Impl::read,
                "SELECT * FROM BALANCE_CHANGE_NOTE WHERE PAY_ACCOUNT_ID = ? ORDER BY CHANGE_AT DESC, _id DESC LIMIT ? OFFSET ?",
                payAccountId, limit, offset);
    }

    @Override
    public double sumByAccount(long payAccountId) {
        // TOTAL gives 0.0 for an account with no notes, where SUM would give NULL, and it always
        // yields a floating-point value.
        return DaoQueries.doubleValue(database, "SELECT TOTAL(DIFFERENCE) FROM BALANCE_CHANGE_NOTE WHERE PAY_ACCOUNT_ID = ?", payAccountId);
    }

    @Override
    public long insert(BalanceChangeNote note) {
        return DaoQueries.insert(database, insertionAdapter, note);
    }

    @Override
    public void insertAll(List<BalanceChangeNote> notes) {
        DaoQueries.insertAll(database, insertionAdapter, notes);
    }

    @Override
    public void deleteById(long id) {
        DaoQueries.execute(database, "DELETE FROM BALANCE_CHANGE_NOTE WHERE _id = ?", id);
    }

    @Override
    public void deleteByAccount(long payAccountId) {
        DaoQueries.execute(database, "DELETE FROM BALANCE_CHANGE_NOTE WHERE PAY_ACCOUNT_ID = ?", payAccountId);
    }

    @Override
    public void deleteByRecord(long recordId) {
        DaoQueries.execute(database, "DELETE FROM BALANCE_CHANGE_NOTE WHERE RECORD_ID = ?", recordId);
    }

    @Override
    public void deleteAll() {
        DaoQueries.execute(database, "DELETE FROM BALANCE_CHANGE_NOTE");
    }
}
