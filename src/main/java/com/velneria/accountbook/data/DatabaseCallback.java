/*
 * Room lifecycle hook: when a database is first created it inserts the sixteen default categories,
 * and it logs the version each time the database is opened.
 */
package com.velneria.accountbook.data;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.util.AppLogger;

final class DatabaseCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        super.onCreate(db);
        AppLogger.debug("AccountBookDatabase onCreate ,version"+db.getVersion());
        // A new database starts with the default categories
        Migration1To12.insertDefaultCategories(db, app.util.AppInfo.getApplication());

    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        super.onOpen(db);
        AppLogger.debug("AccountBookDatabase onOpen ,version"+db.getVersion());
    }
}
