/*
 * Maps Category objects to and from CATEGORY rows, with every query and write going through
 * DaoQueries. Reads turn each cursor row into a category with read. Writes bind the thirteen
 * fields through the insertion adapter inside a transaction. The adapter is built once in the
 * constructor and reused by both insert and insertAll.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velneria.accountbook.model.DatabaseEntity.Category;

import java.util.List;

/**
 * Room-style DAO over CATEGORY. INSERT OR REPLACE writes a whole category, new or changed.
 */
public final class CategoryDao_Impl implements CategoryDao {
    /**
     * Sorts by SERIAL_NUMBER and breaks ties on _id, so categories with equal serials keep a fixed
     * order; SQLite puts NULL serials first in ascending order.
     */
    private static final String ORDER = " ORDER BY SERIAL_NUMBER, _id";
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Category> insertionAdapter;

    public CategoryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Category>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CATEGORY` (`_id`,`CATEGORY_NAME`,`CATEGORY_ICON_RID`,`CATEGORY_COLOR`,`IS_ACTIVATE`,`SERIAL_NUMBER`,`USER_OBJECT_ID`,`OBJECT_ID`,`SYNCED`,`REMARK`,`FROM`,`DEF_PAY_TYPE`,`DEF_PAY_ACCOUNT_ID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Category value) {
                // Argument order must match the column list in createQuery one to one, because
                // DaoQueries.bind numbers them from 1: the id is parameter 1 and
                // DEF_PAY_ACCOUNT_ID is parameter 13. A null id binds NULL, which lets SQLite
                // assign a new rowid.
                DaoQueries.bind(statement, value.getCategoryId(), value.getCategoryName(), value.getCategoryIcon(),
                        value.getCategoryColor(), value.getIsActivate(), value.getSerialNumber(), value.getUserObjectId(),
                        value.getObjectId(), value.getSynced(), value.getRemark(), value.getFrom(),
                        value.getDefPayType(), value.getDefPayAccountId());
            }
        };
    }

    /**
     * Reads columns by name, so it depends on SELECT * returning every CATEGORY column; a missing
     * column makes getColumnIndexOrThrow throw. Nullable columns come back as null rather than 0
     * or false.
     */
    static Category read(Cursor cursor) {
        Category category = new Category();
        category.setCategoryId(DaoQueries.nullableLong(cursor, "_id"));
        category.setCategoryName(DaoQueries.string(cursor, "CATEGORY_NAME"));
        category.setCategoryIcon(DaoQueries.string(cursor, "CATEGORY_ICON_RID"));
        category.setCategoryColor(DaoQueries.nullableInt(cursor, "CATEGORY_COLOR"));
        category.setIsActivate(DaoQueries.nullableBoolean(cursor, "IS_ACTIVATE"));
        category.setSerialNumber(DaoQueries.nullableInt(cursor, "SERIAL_NUMBER"));
        category.setUserObjectId(DaoQueries.string(cursor, "USER_OBJECT_ID"));
        category.setObjectId(DaoQueries.string(cursor, "OBJECT_ID"));
        category.setSynced(DaoQueries.nullableBoolean(cursor, "SYNCED"));
        category.setRemark(DaoQueries.string(cursor, "REMARK"));
        category.setFrom(DaoQueries.string(cursor, "FROM"));
        category.setDefPayType(DaoQueries.nullableInt(cursor, "DEF_PAY_TYPE"));
        category.setDefPayAccountId(DaoQueries.nullableLong(cursor, "DEF_PAY_ACCOUNT_ID"));
        return category;
    }

    @Override
    public List<Category> findAll() {
        return DaoQueries.list(database, CategoryDao_Impl::read, "SELECT * FROM CATEGORY" + ORDER);
    }

    @Override
    public List<Category> findByActivate(boolean activate) {
        // activate is bound as 1 or 0, the same form IS_ACTIVATE is written in, so a row whose
        // IS_ACTIVATE is NULL matches neither true nor false.
        return DaoQueries.list(database, CategoryDao_Impl::read, "SELECT * FROM CATEGORY WHERE IS_ACTIVATE = ?" + ORDER, activate);
    }

    @Override
    public Category findById(long id) {
        return DaoQueries.first(database, CategoryDao_Impl::read, "SELECT * FROM CATEGORY WHERE _id = ?", id);
    }

    @Override
    public Category findByName(String name) {
        // When several categories share a name, LIMIT 1 returns one of them, and with no ORDER BY
        // which one is not fixed.
        return DaoQueries.first(database, CategoryDao_Impl::read, "SELECT * FROM CATEGORY WHERE CATEGORY_NAME = ? LIMIT 1", name);
    }

    @Override
    public int maxSerial() {
        // MAX gives NULL on an empty table or when every serial is NULL; IFNULL turns that into 0.
        return (int) DaoQueries.longValue(database, "SELECT IFNULL(MAX(SERIAL_NUMBER), 0) FROM CATEGORY");
    }

    @Override
    public int count() {
        return (int) DaoQueries.longValue(database, "SELECT COUNT(*) FROM CATEGORY");
    }

    @Override
    public long insert(Category category) {
        // Returns the rowid SQLite reports for the written row. With INSERT OR REPLACE, an
        // existing _id has its old row replaced whole, so fields left null on the object become
        // NULL in the table.
        return DaoQueries.insert(database, insertionAdapter, category);
    }

    @Override
    public void insertAll(List<Category> categories) {
        // All categories are written in one transaction, so a failure part way through leaves none
        // of them written.
        DaoQueries.insertAll(database, insertionAdapter, categories);
    }

    @Override
    public void deleteById(long id) {
        DaoQueries.execute(database, "DELETE FROM CATEGORY WHERE _id = ?", id);
    }

    @Override
    public void deleteAll() {
        DaoQueries.execute(database, "DELETE FROM CATEGORY");
    }
}
