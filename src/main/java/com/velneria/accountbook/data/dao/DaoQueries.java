/*
 * Supplies the shared steps the DAOs call. bind numbers the arguments into SQL placeholders, list
 * runs a pooled query and maps each row through a RowMapper, and first, longValue and doubleValue
 * narrow that list to one value. The nullable readers turn NULL columns into null instead of 0.
 * execute, insert and insertAll each wrap a write in its own transaction that is ended in a
 * finally block, so a thrown exception leaves it rolled back.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The query steps the hand-written DAOs share: bind the arguments (null, booleans as 0/1, whole
 * numbers, reals, text), run on the database, map every row.
 */
public final class DaoQueries {
    /**
     * Turns the cursor's current row into one object. list calls it once per row and moves the
     * cursor itself, so a mapper must not move it.
     */
    interface RowMapper<T> {
        T map(Cursor cursor);
    }

    private DaoQueries() {
    }

    /**
     * Placeholders are numbered from 1, so args[0] binds parameter 1. Boolean is tested before
     * Number, and Double/Float before the general Number case. For example, true binds 1, 2.5f
     * binds the real 2.5, and Integer 7 binds the whole number 7 through longValue.
     */
    static void bind(SupportSQLiteProgram program, Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                // Anything else, a String included, is bound as text via toString.
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    static <T> List<T> list(RoomDatabase database, RowMapper<T> mapper, String sql, Object... args) {
        // The query object is acquired with the argument count and handed back by the release in
        // finally, after the cursor has been closed.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        bind(statement, args);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // getCount sizes the list up front. The cursor starts before the first row, so an
            // empty result gives an empty list, never null.
            List<T> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(mapper.map(cursor));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /** The first row, or null when there is none. */
    static <T> T first(RoomDatabase database, RowMapper<T> mapper, String sql, Object... args) {
        // Every row the SQL returns is mapped and only the first is kept, so the SQL itself should
        // cap the rows, as findByName's LIMIT 1 does.
        List<T> rows = list(database, mapper, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static long longValue(RoomDatabase database, String sql, Object... args) {
        // Reads column 0 of the first row. A NULL value and an empty result both give 0, so COUNT
        // and IFNULL(MAX) queries never yield null.
        Long value = first(database, cursor -> cursor.isNull(0) ? 0L : cursor.getLong(0), sql, args);
        return value == null ? 0L : value;
    }

    static double doubleValue(RoomDatabase database, String sql, Object... args) {
        // Works like longValue but reads a real; a NULL value or no row gives 0.0.
        Double value = first(database, cursor -> cursor.isNull(0) ? 0d : cursor.getDouble(0), sql, args);
        return value == null ? 0d : value;
    }

    static Long nullableLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // getColumnIndexOrThrow throws when the SELECT lacks the column, and a NULL cell maps to
        // null instead of the 0 that getLong would give.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Integer nullableInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    static Boolean nullableBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Any nonzero integer reads as true, so 1 is true and 0 is false.
        return cursor.isNull(index) ? null : cursor.getInt(index) != 0;
    }

    static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** An UPDATE or DELETE in its own transaction; Room's observers see the change when it ends. */
    public static int execute(RoomDatabase database, String sql, Object... args) {
        database.assertNotSuspendingTransaction();
        // The statement is compiled and bound before the transaction begins. The count of changed
        // rows is returned, for example 3 for a DELETE that removed three rows.
        SupportSQLiteStatement statement = database.compileStatement(sql);
        bind(statement, args);
        database.beginTransaction();
        try {
            int changed = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return changed;
        } finally {
            database.endTransaction();
        }
    }

    /** Inserts (or replaces) each row through the adapter in one transaction. */
    static <T> void insertAll(RoomDatabase database, androidx.room.EntityInsertionAdapter<T> adapter, Iterable<? extends T> rows) {
        database.assertNotSuspendingTransaction();
        // If any row fails, setTransactionSuccessful is never reached, and endTransaction rolls
        // back every row already written in this call.
        database.beginTransaction();
        try {
            adapter.insert(rows);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    static <T> long insert(RoomDatabase database, androidx.room.EntityInsertionAdapter<T> adapter, T row) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the rowid of the written row; for INSERT OR REPLACE with an existing _id,
            // that is the same id.
            long id = adapter.insertAndReturnId(row);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }
}
