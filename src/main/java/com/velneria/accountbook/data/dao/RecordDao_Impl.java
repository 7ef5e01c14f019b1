/*
 * Maps Record objects to and from RECORD rows through DaoQueries. read turns a cursor row into a
 * record, and the insertion adapter binds fifteen fields for insertAll. Every list query appends
 * ORDER, so results come newest first. Deletes by id, category, account or all go through
 * DaoQueries.execute, each in its own transaction.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velneria.accountbook.model.DatabaseEntity.Record;

import java.util.List;

/**
 * Room-style DAO over RECORD. INSERT OR REPLACE writes a whole record, new or changed.
 */
public final class RecordDao_Impl implements RecordDao {
    /**
     * Dates and then times are compared as stored values, descending. _id DESC breaks ties, so
     * records sharing a date and time still have a fixed order, which page needs so rows neither
     * repeat nor go missing between pages.
     */
    static final String ORDER = " ORDER BY CREATE_DATE DESC, CREATE_TIME DESC, _id DESC";
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Record> insertionAdapter;

    public RecordDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Record>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `RECORD` (`_id`,`MONEY`,`CREATE_DATE`,`CREATE_TIME`,`OUT_OR_IN`,`CATEGORY_ID`,`USER_OBJECT_ID`,`OBJECT_ID`,`CATEGORY_OBJECT_ID`,`SYNCED`,`PAY_ACCOUNT_ID`,`BALANCE_CHANGE_NOTE_ID`,`REMARK`,`FROM`,`EXCEPT_BUDGET`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Record value) {
                // Values follow the fifteen columns of createQuery in order. MONEY goes in as a
                // real when it is a Double or Float, and SYNCED and EXCEPT_BUDGET go in as 1, 0 or
                // NULL.
                DaoQueries.bind(statement, value.getId(), value.getMoney(), value.getCreateDate(), value.getCreateTime(),
                        value.getOutOrIn(), value.getCategoryId(), value.getUserObjectId(), value.getObjectId(),
                        value.getCategoryObjectId(), value.getSynced(), value.getPayAccountId(),
                        value.getBalanceChangeNoteId(), value.getRemark(), value.getFrom(), value.getExceptBudget());
            }
        };
    }

    static Record read(Cursor cursor) {
        Record record = new Record();
        record.setId(DaoQueries.nullableLong(cursor, "_id"));
        // MONEY is read with plain getDouble, so a NULL amount becomes 0.0.
        record.setMoney(cursor.getDouble(cursor.getColumnIndexOrThrow("MONEY")));
        record.setCreateDate(DaoQueries.string(cursor, "CREATE_DATE"));
        record.setCreateTime(DaoQueries.string(cursor, "CREATE_TIME"));
        record.setOutOrIn(DaoQueries.nullableInt(cursor, "OUT_OR_IN"));
        record.setCategoryId(DaoQueries.nullableLong(cursor, "CATEGORY_ID"));
        record.setUserObjectId(DaoQueries.string(cursor, "USER_OBJECT_ID"));
        record.setObjectId(DaoQueries.string(cursor, "OBJECT_ID"));
        record.setCategoryObjectId(DaoQueries.string(cursor, "CATEGORY_OBJECT_ID"));
        record.setSynced(DaoQueries.nullableBoolean(cursor, "SYNCED"));
        record.setPayAccountId(DaoQueries.nullableLong(cursor, "PAY_ACCOUNT_ID"));
        record.setBalanceChangeNoteId(DaoQueries.nullableLong(cursor, "BALANCE_CHANGE_NOTE_ID"));
        record.setRemark(DaoQueries.string(cursor, "REMARK"));
        record.setFrom(DaoQueries.string(cursor, "FROM"));
        record.setExceptBudget(DaoQueries.nullableBoolean(cursor, "EXCEPT_BUDGET"));
        return record;
    }

    @Override
    public Record findById(long id) {
        return DaoQueries.first(database, RecordDao_Impl::read, "SELECT * FROM RECORD WHERE _id = ?", id);
    }

    @Override
    public List<Record> findAll() {
        return DaoQueries.list(database, RecordDao_Impl::read, "SELECT * FROM RECORD" + ORDER);
    }

    @Override
    public List<Record> findByDate(String date) {
        return DaoQueries.list(database, RecordDao_Impl::read, "SELECT * FROM RECORD WHERE CREATE_DATE = ?" + ORDER, date);
    }

    @Override
    public List<Record> page(Long categoryId, int limit, int offset) {
        // categoryId is bound twice, once for each placeholder. A null makes the first test true
        // and returns all records, while 5 keeps only category 5. With limit 20 and offset 40, the
        // third page of twenty is returned.
        return DaoQueries.list(database, RecordDao_Impl::read,
                "SELECT * FROM RECORD WHERE (? IS NULL OR CATEGORY_ID = ?)" + ORDER + " LIMIT ? OFFSET ?",
                categoryId, categoryId, limit, offset);
    }

    @Override
    public long count() {
        // Returned as a long, unlike the int counts of the category and account DAOs.
        return DaoQueries.longValue(database, "SELECT COUNT(*) FROM RECORD");
    }

    @Override
    public List<Record> query(String where, Object... args) {
        // where is pasted between the table name and ORDER, so it must not hold its own ORDER BY
        // or LIMIT, and an empty string returns every record. Its placeholders are filled from
        // args in order.
        return DaoQueries.list(database, RecordDao_Impl::read, "SELECT * FROM RECORD " + where + ORDER, args);
    }

    @Override
    public void insertAll(List<Record> records) {
        // All records are written in one transaction, so an error leaves none of this call's rows
        // written.
        DaoQueries.insertAll(database, insertionAdapter, records);
    }

    @Override
    public void deleteById(long id) {
        DaoQueries.execute(database, "DELETE FROM RECORD WHERE _id = ?", id);
    }

    @Override
    public void deleteByCategory(long categoryId) {
        DaoQueries.execute(database, "DELETE FROM RECORD WHERE CATEGORY_ID = ?", categoryId);
    }

    @Override
    public void deleteByAccount(long payAccountId) {
        DaoQueries.execute(database, "DELETE FROM RECORD WHERE PAY_ACCOUNT_ID = ?", payAccountId);
    }

    @Override
    public void deleteAll() {
        DaoQueries.execute(database, "DELETE FROM RECORD");
    }
}
