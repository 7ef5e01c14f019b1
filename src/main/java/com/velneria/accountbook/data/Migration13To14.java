/*
 * Migration from 13 to 14: after a file backup, it adds the BUDGET_HISTORY table. It first drops
 * any existing table of that name so the CREATE cannot fail on a leftover, which also discards any
 * rows already in such a table. Every column except REMARK is NOT NULL.
 */
package com.velneria.accountbook.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration13To14 extends Migration {
    Migration13To14(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        AccountBookDatabase.Companion.backupBeforeUpdate(database);
        database.execSQL("DROP TABLE IF EXISTS BUDGET_HISTORY");
        database.execSQL("CREATE TABLE \"BUDGET_HISTORY\" " +
                "(\"_id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "\"MONTH\" TEXT NOT NULL," +
                "\"BUDGET\" REAL NOT NULL," +
                "\"CREATE_AT\" INTEGER NOT NULL," +
                "\"UPDATE_AT\" INTEGER NOT NULL," +
                "\"REMARK\" TEXT)");
    }
}
