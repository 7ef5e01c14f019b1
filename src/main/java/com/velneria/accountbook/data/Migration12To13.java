/*
 * Migration from 12 to 13: backs up the database file, then drops the two OBJECT_ID indexes that
 * the version-12 rebuild created on CATEGORY and RECORD.
 */
package com.velneria.accountbook.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration12To13 extends Migration {
    Migration12To13(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        AccountBookDatabase.Companion.backupBeforeUpdate(database);
        database.execSQL("DROP INDEX "+"IDX_CATEGORY_OBJECT_ID;");
        database.execSQL("DROP INDEX "+"IDX_RECORD_OBJECT_ID;");
    }
}
