/*
 * Reads MONEY_TYPE rows into MoneyType objects through DaoQueries.list with an inline mapper. The
 * rows come in no set order, since the query has no ORDER BY. The table is cleared through
 * DaoQueries.execute.
 */
package com.velneria.accountbook.data.dao;

import androidx.room.RoomDatabase;

import com.velneria.accountbook.model.DatabaseEntity.MoneyType;

import java.util.List;

/** Room-style DAO over MONEY_TYPE. */
public final class MoneyTypeDao_Impl implements MoneyTypeDao {
    private final RoomDatabase database;

    public MoneyTypeDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<MoneyType> findAll() {
        return DaoQueries.list(database, cursor -> {
            MoneyType type = new MoneyType();
            type.setId(DaoQueries.nullableLong(cursor, "_id"));
            // NAME and REMARK come back null when the cell is NULL.
            type.setName(DaoQueries.string(cursor, "NAME"));
            type.setRemark(DaoQueries.string(cursor, "REMARK"));
            return type;
        }, "SELECT * FROM MONEY_TYPE");
    }

    @Override
    public void deleteAll() {
        DaoQueries.execute(database, "DELETE FROM MONEY_TYPE");
    }
}
