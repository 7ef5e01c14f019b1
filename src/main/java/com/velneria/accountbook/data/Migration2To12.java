/*
 * Room migration from version 2 straight to 12, which rebuilds the schema and restores the old
 * data through the shared updateDatabase routine.
 */
package com.velneria.accountbook.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration2To12 extends Migration {
    Migration2To12(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        AccountBookDatabase.Companion.updateDatabase(database);
    }
}
