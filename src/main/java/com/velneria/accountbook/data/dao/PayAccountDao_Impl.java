/*
 * Maps PayAccount objects to and from PAY_ACCOUNT rows through DaoQueries. read builds an account
 * from a cursor row. The insertion adapter, built once in the constructor, binds the eleven fields
 * for insert and insertAll. find builds its filters inside the SQL from two bound flags.
 */
package com.velneria.accountbook.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velneria.accountbook.model.DatabaseEntity.PayAccount;

import java.util.List;

/**
 * Room-style DAO over PAY_ACCOUNT. INSERT OR REPLACE writes a whole account, new (null id) or
 * changed.
 */
public final class PayAccountDao_Impl implements PayAccountDao {
    /**
     * SERIAL_NUMBER ascending, with _id breaking ties, so accounts with equal serials keep a fixed
     * order.
     */
    private static final String ORDER = " ORDER BY SERIAL_NUMBER, _id";
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PayAccount> insertionAdapter;

    public PayAccountDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PayAccount>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `PAY_ACCOUNT` (`_id`,`NAME`,`COLOR`,`TYPE`,`ICON_PATH`,`FROM`,`REMARK`,`SERIAL_NUMBER`,`MONEY_TYPE_ID`,`HIDDEN`,`INCLUSIVE`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PayAccount value) {
                // Arguments follow the column list in createQuery one for one; HIDDEN and
                // INCLUSIVE go in as 1, 0 or NULL.
                DaoQueries.bind(statement, value.getId(), value.getName(), value.getColor(), value.getType(),
                        value.getIconPath(), value.getFrom(), value.getRemark(), value.getSerialNumber(),
                        value.getMoneyTypeId(), value.getHidden(), value.getInclusive());
            }
        };
    }

    private static PayAccount read(Cursor cursor) {
        PayAccount account = new PayAccount();
        account.setId(DaoQueries.nullableLong(cursor, "_id"));
        account.setName(DaoQueries.string(cursor, "NAME"));
        // COLOR and TYPE are read with plain getInt, so a NULL cell becomes 0 rather than null.
        account.setColor(cursor.getInt(cursor.getColumnIndexOrThrow("COLOR")));
        account.setType(cursor.getInt(cursor.getColumnIndexOrThrow("TYPE")));
        account.setIconPath(DaoQueries.string(cursor, "ICON_PATH"));
        account.setFrom(DaoQueries.string(cursor, "FROM"));
        account.setRemark(DaoQueries.string(cursor, "REMARK"));
        account.setSerialNumber(DaoQueries.nullableInt(cursor, "SERIAL_NUMBER"));
        account.setMoneyTypeId(DaoQueries.nullableLong(cursor, "MONEY_TYPE_ID"));
        account.setHidden(DaoQueries.nullableBoolean(cursor, "HIDDEN"));
        account.setInclusive(DaoQueries.nullableBoolean(cursor, "INCLUSIVE"));
        return account;
    }

    @Override
    public List<PayAccount> findAll() {
        return DaoQueries.list(database, PayAccountDao_Impl::read, "SELECT * FROM PAY_ACCOUNT" + ORDER);
    }

    @Override
    public List<PayAccount> find(boolean includeNotInclusive, boolean includeHidden) {
        // Each flag is bound as 1 or 0, so passing true makes its test always pass. A NULL
        // INCLUSIVE counts as included and a NULL HIDDEN counts as shown. With both flags false,
        // an account with INCLUSIVE = 0 or HIDDEN = 1 is left out, while one with both columns
        // NULL is kept.
        return DaoQueries.list(database, PayAccountDao_Impl::read,
                "SELECT * FROM PAY_ACCOUNT WHERE (? OR IFNULL(INCLUSIVE, 1) = 1) AND (? OR IFNULL(HIDDEN, 0) = 0)" + ORDER,
                includeNotInclusive, includeHidden);
    }

    @Override
    public PayAccount findById(long id) {
        return DaoQueries.first(database, PayAccountDao_Impl::read, "SELECT * FROM PAY_ACCOUNT WHERE _id = ?", id);
    }

    @Override
    public PayAccount findByName(String name) {
        // When several accounts share a name, one of them is returned, and which one is not fixed.
        return DaoQueries.first(database, PayAccountDao_Impl::read, "SELECT * FROM PAY_ACCOUNT WHERE NAME = ? LIMIT 1", name);
    }

    @Override
    public int count() {
        return (int) DaoQueries.longValue(database, "SELECT COUNT(*) FROM PAY_ACCOUNT");
    }

    @Override
    public long insert(PayAccount payAccount) {
        // Runs in its own transaction and returns the row's id; a null id gets a new one from
        // SQLite.
        return DaoQueries.insert(database, insertionAdapter, payAccount);
    }

    @Override
    public void insertAll(List<PayAccount> payAccounts) {
        DaoQueries.insertAll(database, insertionAdapter, payAccounts);
    }

    @Override
    public void deleteById(long id) {
        // Deleting an id that has no row changes nothing and throws no error.
        DaoQueries.execute(database, "DELETE FROM PAY_ACCOUNT WHERE _id = ?", id);
    }

    @Override
    public void deleteAll() {
        DaoQueries.execute(database, "DELETE FROM PAY_ACCOUNT");
    }
}
