/*
 * Stores and reads monthly budget rows in BUDGET_HISTORY through Room. The four single-row finders
 * share one ordering (MONTH, then UPDATE_AT, then _id) and differ only in their month filter and
 * sort direction; each returns null when nothing matches, and findAll returns every row in that
 * same order. The month is bound as a string, so the filters and the ordering rely on month values
 * that sort in calendar order. Writes each run in a transaction: insertAll replaces clashing rows
 * and deleteAll empties the table.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO over the BUDGET_HISTORY table. Every reader maps rows by column name, so a
 * renamed column must be changed in the SQL strings and in the getColumnIndexOrThrow lookups.
 */
public final class BudgetHistoryDao_Impl implements BudgetHistoryDao {
    /**
     * The Room database every method queries and every write runs its transaction on.
     */
    private final RoomDatabase database;

    /**
     * Built once in the constructor; both insertAll overloads pass their rows to it, and it writes
     * each one through the INSERT OR REPLACE statement with the binds below.
     */
    private final EntityInsertionAdapter<BudgetHistory> insertionAdapter;

    /**
     * One delete statement reused across deleteAll calls; each acquire must be paired with a
     * release, which deleteAll does in its finally block.
     */
    private final SharedSQLiteStatement deleteStatement;

    /**
     * Sets up the insert adapter and the shared delete statement; no SQL runs here, only later
     * when a method uses them.
     */
    public BudgetHistoryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BudgetHistory>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes an id of 0 as NULL instead of 0. With OR REPLACE, a nonzero
                // id that clashes with an existing _id or other unique value replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `BUDGET_HISTORY` (`_id`,`MONTH`,`BUDGET`,`CREATE_AT`,`UPDATE_AT`,`REMARK`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BudgetHistory value) {
                // Bind indices follow the column order in createQuery. Month and remark may be
                // null and are bound as NULL. Budget and the two timestamps are primitives and are
                // always bound.
                statement.bindLong(1, value.getId());
                if (value.getMonth() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMonth());
                }
                statement.bindDouble(3, value.getBudget());
                statement.bindLong(4, value.getCreateAt());
                statement.bindLong(5, value.getUpdateAt());
                if (value.getRemark() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getRemark());
                }
            }
        };
        // 更新适配器，创建后未被使用
        new EntityDeletionOrUpdateAdapter<BudgetHistory>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `BUDGET_HISTORY` SET `_id` = ?,`MONTH` = ?,`BUDGET` = ?,`CREATE_AT` = ?,`UPDATE_AT` = ?,`REMARK` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BudgetHistory value) {
                statement.bindLong(1, value.getId());
                if (value.getMonth() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMonth());
                }
                statement.bindDouble(3, value.getBudget());
                statement.bindLong(4, value.getCreateAt());
                statement.bindLong(5, value.getUpdateAt());
                if (value.getRemark() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getRemark());
                }
                statement.bindLong(7, value.getId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every budget history row goes.
                final String query = "DELETE FROM BUDGET_HISTORY";
                return query;
            }
        };
    }

    /**
     * Returns the newest budget row whatever its month, or null when the table is empty.
     */
    @Override
    public BudgetHistory findLatest() {
        // The latest month wins, then the most recently updated row, then the highest _id; for
        // example, with months A before B where B has two rows updated at 5 and 9, the result is
        // B's row updated at 9.
        final String sql = "SELECT * FROM BUDGET_HISTORY ORDER BY MONTH DESC,UPDATE_AT DESC,_id DESC LIMIT 1 ";
        // The second argument is the number of ? placeholders, here none; the pooled statement is
        // given back by release in the finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Throws if called inside a suspending transaction, where a blocking query on this thread
        // is not allowed.
        database.assertNotSuspendingTransaction();
        // Everything read after this call sits inside the try, so the finally block closes the
        // cursor and releases the statement even if mapping throws.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Indices are resolved once from the column names; if SELECT * lacks one of them,
            // getColumnIndexOrThrow throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(cursor, "MONTH");
            final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(cursor, "BUDGET");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_AT");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_AT");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            final Cursor _tmpCursor = cursor;
            final BudgetHistory _result;
            // No row means null, never an empty BudgetHistory.
            if (_tmpCursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _tmpCursor.getLong(_cursorIndexOfId);
                final String _tmpMonth;
                _tmpMonth = _tmpCursor.getString(_cursorIndexOfMonth);
                final double _tmpBudget;
                _tmpBudget = _tmpCursor.getDouble(_cursorIndexOfBudget);
                final long _tmpCreateAt;
                _tmpCreateAt = _tmpCursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpUpdateAt;
                _tmpUpdateAt = _tmpCursor.getLong(_cursorIndexOfUpdateAt);
                final String _tmpRemark;
                _tmpRemark = _tmpCursor.getString(_cursorIndexOfRemark);
                // Arguments follow the BudgetHistory constructor order of id, month, budget,
                // createAt, updateAt, remark; a NULL MONTH or REMARK comes back from getString as
                // null.
                _result = new BudgetHistory(_tmpId,_tmpMonth,_tmpBudget,_tmpCreateAt,_tmpUpdateAt,_tmpRemark);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every exit from the try block, including an exception from a getter, so the
            // pooled statement is returned and the cursor does not stay open.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Gives the budget in force for monthStart: the newest row whose MONTH is not after it. With
     * rows for months A and C, asking for a month B between them returns A's row, asking for C
     * returns C's row, and asking for a month before A returns null.
     */
    @Override
    public BudgetHistory findLatestUntilMonth(String monthStart) {
        final String sql = "SELECT * FROM BUDGET_HISTORY WHERE MONTH <= ? ORDER BY MONTH DESC,UPDATE_AT DESC,_id DESC LIMIT 1 ";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // A null month binds NULL, and MONTH <= NULL is never true in SQL, so the query finds no
        // row and the method returns null.
        if (monthStart == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, monthStart);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(cursor, "MONTH");
            final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(cursor, "BUDGET");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_AT");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_AT");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            final Cursor _tmpCursor = cursor;
            final BudgetHistory _result;
            if (_tmpCursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _tmpCursor.getLong(_cursorIndexOfId);
                final String _tmpMonth;
                _tmpMonth = _tmpCursor.getString(_cursorIndexOfMonth);
                final double _tmpBudget;
                _tmpBudget = _tmpCursor.getDouble(_cursorIndexOfBudget);
                final long _tmpCreateAt;
                _tmpCreateAt = _tmpCursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpUpdateAt;
                _tmpUpdateAt = _tmpCursor.getLong(_cursorIndexOfUpdateAt);
                final String _tmpRemark;
                _tmpRemark = _tmpCursor.getString(_cursorIndexOfRemark);
                _result = new BudgetHistory(_tmpId,_tmpMonth,_tmpBudget,_tmpCreateAt,_tmpUpdateAt,_tmpRemark);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Both overloads feed every row to the adapter inside one transaction; if any insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, so none of the rows are
     * kept.
     */
    @Override
    public void insertAll(Iterable<BudgetHistory> balanceChangeNotes) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each row is bound and executed in turn within the open transaction; an empty
            // iterable commits nothing.
            insertionAdapter.insert(balanceChangeNotes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Java picks this overload for a List argument as the more specific type; it does exactly what
     * the Iterable version does.
     */
    @Override
    public void insertAll(List<BudgetHistory> balanceChangeNotes) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(balanceChangeNotes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches the month exactly; when several rows share that month, the ORDER BY picks the latest
     * updated one, then the highest _id. A null month matches nothing, so the result is null.
     */
    @Override
    public BudgetHistory findByMonth(String monthStart) {
        final String sql = "SELECT * FROM BUDGET_HISTORY WHERE MONTH = ? ORDER BY MONTH DESC,UPDATE_AT DESC,_id DESC LIMIT 1 ";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        if (monthStart == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, monthStart);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(cursor, "MONTH");
            final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(cursor, "BUDGET");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_AT");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_AT");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            final Cursor _tmpCursor = cursor;
            final BudgetHistory _result;
            if (_tmpCursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _tmpCursor.getLong(_cursorIndexOfId);
                final String _tmpMonth;
                _tmpMonth = _tmpCursor.getString(_cursorIndexOfMonth);
                final double _tmpBudget;
                _tmpBudget = _tmpCursor.getDouble(_cursorIndexOfBudget);
                final long _tmpCreateAt;
                _tmpCreateAt = _tmpCursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpUpdateAt;
                _tmpUpdateAt = _tmpCursor.getLong(_cursorIndexOfUpdateAt);
                final String _tmpRemark;
                _tmpRemark = _tmpCursor.getString(_cursorIndexOfRemark);
                _result = new BudgetHistory(_tmpId,_tmpMonth,_tmpBudget,_tmpCreateAt,_tmpUpdateAt,_tmpRemark);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Reads every row into memory at once; the cursor is closed before the list is returned.
     */
    @Override
    public List<BudgetHistory> findAll() {
        // Newest month first, ties broken the same way as the single-row queries.
        final String sql = "SELECT * FROM BUDGET_HISTORY  ORDER BY MONTH DESC,UPDATE_AT DESC,_id DESC ";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(cursor, "MONTH");
            final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(cursor, "BUDGET");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_AT");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_AT");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            // Sized from the row count so the list does not grow while filling. An empty table
            // returns an empty list, not null.
            final List<BudgetHistory> _result = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and stops when the rows run out.
            while (cursor.moveToNext()) {
                final BudgetHistory _item;
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                final String _tmpMonth;
                _tmpMonth = cursor.getString(_cursorIndexOfMonth);
                final double _tmpBudget;
                _tmpBudget = cursor.getDouble(_cursorIndexOfBudget);
                final long _tmpCreateAt;
                _tmpCreateAt = cursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpUpdateAt;
                _tmpUpdateAt = cursor.getLong(_cursorIndexOfUpdateAt);
                final String _tmpRemark;
                _tmpRemark = cursor.getString(_cursorIndexOfRemark);
                _item = new BudgetHistory(_tmpId,_tmpMonth,_tmpBudget,_tmpCreateAt,_tmpUpdateAt,_tmpRemark);
                // Rows are added in cursor order, so the list keeps the order set by ORDER BY.
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Mirrors findLatestUntilMonth with MONTH >= ? and ascending order: it returns the first
     * budget row at or after monthStart. Within that month it takes the earliest updated row, then
     * the lowest _id, which is the opposite tie-break to the other finders. With rows for months A
     * and C, asking for B returns C's row; asking after C returns null.
     */
    @Override
    public BudgetHistory findEarliestFrom(String monthStart) {
        final String sql = "SELECT * FROM BUDGET_HISTORY WHERE MONTH >= ? ORDER BY MONTH ASC,UPDATE_AT ASC,_id ASC LIMIT 1 ";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // A null month matches no row, since MONTH >= NULL is never true, so the result is null.
        if (monthStart == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, monthStart);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(cursor, "MONTH");
            final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(cursor, "BUDGET");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_AT");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "UPDATE_AT");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            final Cursor _tmpCursor = cursor;
            final BudgetHistory _result;
            if (_tmpCursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _tmpCursor.getLong(_cursorIndexOfId);
                final String _tmpMonth;
                _tmpMonth = _tmpCursor.getString(_cursorIndexOfMonth);
                final double _tmpBudget;
                _tmpBudget = _tmpCursor.getDouble(_cursorIndexOfBudget);
                final long _tmpCreateAt;
                _tmpCreateAt = _tmpCursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpUpdateAt;
                _tmpUpdateAt = _tmpCursor.getLong(_cursorIndexOfUpdateAt);
                final String _tmpRemark;
                _tmpRemark = _tmpCursor.getString(_cursorIndexOfRemark);
                _result = new BudgetHistory(_tmpId,_tmpMonth,_tmpBudget,_tmpCreateAt,_tmpUpdateAt,_tmpRemark);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Removes every budget row in one transaction; this DAO has no delete for a single month.
     */
    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after
        // endTransaction, so it can be reused by the next call.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
            // The count of removed rows it returns is not used, so an empty table is not an error.
            _stmt.executeUpdateDelete();
            // Marks the delete for commit; if executeUpdateDelete throws, this is skipped and
            // endTransaction rolls the delete back.
            database.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether or not the delete worked, and only then releases the
            // statement.
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }
}
