/*
 * Defines the Room database for the account book, hands out one shared instance, and holds the
 * upgrade routines that the migration classes call into. Any schema older than 12 is rebuilt by
 * updateDatabase. It backs up the database file and copies each existing old table into a
 * temporary copy. It then drops the old tables, creates the version-12 tables, copies back the
 * columns that old and new tables share, and drops the copies. The steps must run in that order,
 * and versions 12 to 14 reuse only the backup step.
 */
package com.velneria.accountbook.data;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.documentfile.provider.DocumentFile;

import app.util.AppInfo;
import app.util.AppLogger;

import com.velneria.accountbook.data.dao.BalanceChangeNoteDao;
import com.velneria.accountbook.data.dao.BudgetHistoryDao;
import com.velneria.accountbook.data.dao.CategoryDao;
import com.velneria.accountbook.data.dao.MoneyTypeDao;
import com.velneria.accountbook.data.dao.PayAccountDao;
import com.velneria.accountbook.data.dao.RecordDao;
import com.velneria.accountbook.util.FileCopier;
import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.accountbook.backup.FileUriKt;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class AccountBookDatabase extends RoomDatabase {

    /**
     * Shared instance. It is volatile so that a thread reading it outside the lock in getDatabase
     * sees a fully built object.
     */
    private static volatile AccountBookDatabase INSTANCE;

    /**
     * Static holder whose methods build, cache and migrate the database; its private constructor
     * keeps this the only Companion.
     */
    public static final Companion Companion = new Companion();

    /**
     * Room generates the bodies of these accessors; each returns the DAO for its table.
     */
    public abstract RecordDao getRecordDao();

    public abstract PayAccountDao getPayAccountDao();

    public abstract BalanceChangeNoteDao getBalanceChangeNoteDao();

    public abstract MoneyTypeDao getMoneyTypeDao();

    public abstract CategoryDao getCategoryDao();

    public abstract BudgetHistoryDao getBudgetHistoryDao();


    public static final class Companion {


        /**
         * Double-checked locking. The unlocked first read avoids synchronizing once the instance
         * exists. The second read inside the lock stops two threads that both saw null from each
         * building a database. The file name is fixed, so the context only matters on the first
         * call.
         */
        public final AccountBookDatabase getDatabase(Context context) {
            AccountBookDatabase tempInstance = INSTANCE;
            if (tempInstance == null) {
                synchronized (this) {
                    tempInstance = INSTANCE;
                    if (tempInstance == null) {
                        tempInstance = buildDatabase(context, "AccountBook.db");
                        INSTANCE = tempInstance;
                    }
                }
            }
            return tempInstance;
        }

        /**
         * Builds a new database each time it is called and caches nothing; getDatabase is the path
         * that shares one instance. The application context is passed so the database does not
         * keep the caller, such as an activity, alive.
         */
        public final AccountBookDatabase buildDatabase(Context context, String dbName) {
            AccountBookDatabase database;
            RoomDatabase.Builder<AccountBookDatabase> builder = Room.databaseBuilder(
                    context.getApplicationContext()
                    , AccountBookDatabase.class
                    , dbName
            );

            // Lets DAO calls run on the UI thread; without this, Room throws when a query runs on
            // the main thread.
            builder.allowMainThreadQueries();
            // Each version from 1 to 11 jumps straight to 12 in a single step, so Room never
            // chains through intermediate versions. Only the step from 1 takes the context, which
            // it needs to resolve the colours of the default categories.
            builder.addMigrations(
                    new Migration1To12(context, 1, 12),
                    new Migration2To12(2, 12),
                    new Migration3To12(3, 12),
                    new Migration4To12(4, 12),
                    new Migration5To12(5, 12),
                    new Migration6To12(6, 12),
                    new Migration7To12(7, 12),
                    new Migration8To12(8, 12),
                    new Migration9To12(9, 12),
                    new Migration10To12(10, 12),
                    new Migration11To12(11, 12)
            );
            // From 12 onward, versions advance one step at a time, so a database at version 12
            // runs both of these to reach 14.
            builder.addMigrations(new Migration12To13(12, 13),new Migration13To14(13,14));
            // Seeds the default categories when a fresh database is created, and logs each open.
            builder.addCallback(new DatabaseCallback());
            database = builder.build();
            return database;
        }


        private Companion() {
        }

        /**
         * Drops the five tables that the rebuild replaces; IF EXISTS lets this run on schemas
         * where some of them were never created. It must come after generateTempTables, or the old
         * rows are gone.
         */
        private void dropOldTables(SupportSQLiteDatabase db) {
            AppLogger.info("old db update:DROP TABLE CATEGORY");
            db.execSQL("DROP TABLE IF EXISTS CATEGORY");
            AppLogger.info("old db update:DROP TABLE BALANCE_CHANGE_NOTE");
            db.execSQL("DROP TABLE IF EXISTS BALANCE_CHANGE_NOTE");
            AppLogger.info("old db update:DROP TABLE MONEY_TYPE");
            db.execSQL("DROP TABLE IF EXISTS MONEY_TYPE");
            AppLogger.info("old db update:DROP TABLE PAY_ACCOUNT");
            db.execSQL("DROP TABLE IF EXISTS PAY_ACCOUNT");
            AppLogger.info("old db update:DROP TABLE RECORD");
            db.execSQL("DROP TABLE IF EXISTS RECORD");
        }

        /**
         * Snapshots each of the five tables that exists into a temporary table with a _TEMP
         * suffix. A leftover copy is dropped first so that CREATE ... AS SELECT does not fail on a
         * name already taken. A table missing from the old schema gets no copy, and restoreData
         * then skips it.
         */
        private void generateTempTables(SupportSQLiteDatabase db) {
            List<String> allTableList = new ArrayList<>();
            // sqlite_master also lists indexes, views and triggers, but only exact table names are
            // checked below.
            Cursor cursorAllTable = db.query("SELECT name FROM sqlite_master");
            while (cursorAllTable.moveToNext()) {
                String table = cursorAllTable.getString(0);
                allTableList.add(table);
            }
            cursorAllTable.close();

            db.execSQL("DROP TABLE IF EXISTS CATEGORY_TEMP");
            if (allTableList.contains("CATEGORY")) {
                AppLogger.info("old db update:generateTempTable CATEGORY_TEMP");
                db.execSQL("CREATE TEMPORARY TABLE CATEGORY_TEMP AS SELECT * FROM CATEGORY");
            }
            db.execSQL("DROP TABLE IF EXISTS BALANCE_CHANGE_NOTE_TEMP");
            if (allTableList.contains("BALANCE_CHANGE_NOTE")) {
                AppLogger.info("old db update:generateTempTable BALANCE_CHANGE_NOTE_TEMP");
                db.execSQL("CREATE TEMPORARY TABLE BALANCE_CHANGE_NOTE_TEMP AS SELECT * FROM BALANCE_CHANGE_NOTE");
            }
            db.execSQL("DROP TABLE IF EXISTS MONEY_TYPE_TEMP");
            if (allTableList.contains("MONEY_TYPE")) {
                AppLogger.info("old db update:generateTempTable MONEY_TYPE_TEMP");
                db.execSQL("CREATE TEMPORARY TABLE MONEY_TYPE_TEMP AS SELECT * FROM MONEY_TYPE");
            }
            db.execSQL("DROP TABLE IF EXISTS PAY_ACCOUNT_TEMP");
            if (allTableList.contains("PAY_ACCOUNT")) {
                AppLogger.info("old db update:generateTempTable PAY_ACCOUNT_TEMP");
                db.execSQL("CREATE TEMPORARY TABLE PAY_ACCOUNT_TEMP AS SELECT * FROM PAY_ACCOUNT");
            }
            db.execSQL("DROP TABLE IF EXISTS RECORD_TEMP");
            if (allTableList.contains("RECORD")) {
                AppLogger.info("old db update:generateTempTable RECORD_TEMP");
                db.execSQL("CREATE TEMPORARY TABLE RECORD_TEMP AS SELECT * FROM RECORD");
            }


        }

        /**
         * Copies the rows of tableName_TEMP into the freshly created tableName using only the
         * columns both have, then drops the copy whether or not anything was inserted. Example: an
         * old RECORD without EXCEPT_BUDGET has every other shared column restored, and
         * EXCEPT_BUDGET is left null.
         */
        private void restoreTable(SupportSQLiteDatabase db, String tableName) {
            AppLogger.info("old db update:restoreTable " + tableName + " start");
            String resTable = tableName + "_TEMP";
            // 查询两个表中需要添加的列
            String columnsToAdd = getCommonColumns(db, tableName);

            // An empty column list would produce invalid SQL, so no insert runs when the two
            // tables share no column.
            boolean needUpdate = columnsToAdd.length() > 0;
            if (needUpdate) {
                AppLogger.info("old db update:restore " + tableName + " " + columnsToAdd);
                db.execSQL(
                        "INSERT INTO " + tableName + " (" + columnsToAdd + ") SELECT " + columnsToAdd + " FROM " + resTable);
            }
            AppLogger.info("old db update:DROP " + resTable);
            db.execSQL("DROP TABLE " + resTable);
            AppLogger.info("old db update:restoreTable " + tableName + " end");
        }

        /**
         * Reads the column names from zero-row queries on the new table and on its copy. It
         * returns the names found in both, backtick-quoted and comma-joined in the new table's
         * column order, e.g. `_id`,`NAME`,`REMARK` for MONEY_TYPE. The quoting matters because one
         * column is named FROM, a reserved word.
         */
        private String getCommonColumns(SupportSQLiteDatabase db, String tableName) {
            String addTableName = tableName + "_TEMP";
            // LIMIT 0 returns no rows but still reports the column names.
            String sqlStr = "SELECT * FROM " + tableName + " limit 0";
            Cursor cursor = db.query(sqlStr);

            Collection<String> properties = null;
            if (cursor != null && cursor.getColumnCount() > 0) {
                String[] colums = cursor.getColumnNames();
                properties = Arrays.asList(colums);
            }
            cursor.close();
            String sqlCustomStr = "SELECT * FROM " + addTableName + " limit 0";
            Cursor cursorCustom = db.query(sqlCustomStr);

            Collection<String> addProperties = null;
            if (cursorCustom != null && cursorCustom.getColumnCount() > 0) {
                String[] addColums = cursorCustom.getColumnNames();
                addProperties = Arrays.asList(addColums);
            }
            cursorCustom.close();
            List<String> newPropertiesList = new ArrayList<>(addProperties.size());
            if (null != properties) {
                for (String property : properties) {
                    if (addProperties.contains(property)) {
                        newPropertiesList.add("`" + property + "`");
                    }
                }
            }

            return TextUtils.join(",", newPropertiesList);
        }

        /**
         * Lists the temporary tables and restores each base table that has a copy. It reads
         * sqlite_temp_master because the copies were created as TEMPORARY tables.
         */
        private void restoreData(SupportSQLiteDatabase db) {
            List<String> tempTableList = new ArrayList<>();
            Cursor cursorAllTable = db.query("SELECT name FROM sqlite_temp_master");
            while (cursorAllTable.moveToNext()) {
                String table = cursorAllTable.getString(0);
                tempTableList.add(table);
            }
            cursorAllTable.close();
            if (tempTableList.contains("CATEGORY_TEMP")) {
                restoreTable(db, "CATEGORY");
            }
            if (tempTableList.contains("BALANCE_CHANGE_NOTE_TEMP")) {
                restoreTable(db, "BALANCE_CHANGE_NOTE");
            }
            if (tempTableList.contains("PAY_ACCOUNT_TEMP")) {
                restoreTable(db, "PAY_ACCOUNT");
            }
            if (tempTableList.contains("RECORD_TEMP")) {
                restoreTable(db, "RECORD");
            }
            if (tempTableList.contains("MONEY_TYPE_TEMP")) {
                restoreTable(db, "MONEY_TYPE");
            }
        }

        /**
         * Creates the version-12 schema for the five tables plus two OBJECT_ID indexes. The
         * statements have no IF NOT EXISTS, so the tables must already have been dropped, which is
         * why dropOldTables runs first.
         */
        private void createNewTables(SupportSQLiteDatabase db) {
            // 分类表
            AppLogger.info("old db update:CREATE TABLE CATEGORY");
            db.execSQL("CREATE TABLE \"CATEGORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CATEGORY_NAME\" TEXT NOT NULL ,\"CATEGORY_ICON_RID\" TEXT NOT NULL ,\"CATEGORY_COLOR\" INTEGER NOT NULL ,\"IS_ACTIVATE\" INTEGER NOT NULL ,\"SERIAL_NUMBER\" INTEGER NOT NULL ,\"USER_OBJECT_ID\" TEXT,\"OBJECT_ID\" TEXT,\"SYNCED\" INTEGER,\"REMARK\" TEXT,\"FROM\" TEXT,\"DEF_PAY_TYPE\" INTEGER,\"DEF_PAY_ACCOUNT_ID\" INTEGER)");
            db.execSQL("CREATE INDEX IDX_CATEGORY_OBJECT_ID ON CATEGORY (\"OBJECT_ID\" ASC)");
            // 资金帐户流水表
            AppLogger.info("old db update:CREATE TABLE BALANCE_CHANGE_NOTE");
            db.execSQL("CREATE TABLE \"BALANCE_CHANGE_NOTE\" (\"_id\" INTEGER PRIMARY KEY ,\"PAY_ACCOUNT_ID\" INTEGER NOT NULL ,\"DIFFERENCE\" REAL NOT NULL ,\"BALANCE\" REAL NOT NULL ,\"CREATE_AT\" INTEGER NOT NULL ,\"CHANGE_AT\" INTEGER NOT NULL ,\"RECORD_ID\" INTEGER,\"OTHER_BALANCE_CHANGE_NOTE_ID\" INTEGER,\"OTHER_PAY_ACCOUNT_ID\" INTEGER,\"REMARK\" TEXT,\"FROM\" TEXT)");
            // 币种表
            AppLogger.info("old db update:CREATE TABLE MONEY_TYPE");
            db.execSQL("CREATE TABLE \"MONEY_TYPE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"REMARK\" TEXT)");
            // 资金帐户表
            AppLogger.info("old db update:CREATE TABLE PAY_ACCOUNT");
            db.execSQL("CREATE TABLE \"PAY_ACCOUNT\" (\"_id\" INTEGER PRIMARY KEY ,\"NAME\" TEXT,\"COLOR\" INTEGER NOT NULL ,\"TYPE\" INTEGER NOT NULL ,\"ICON_PATH\" TEXT,\"FROM\" TEXT,\"REMARK\" TEXT,\"SERIAL_NUMBER\" INTEGER,\"MONEY_TYPE_ID\" INTEGER,\"HIDDEN\" INTEGER,\"INCLUSIVE\" INTEGER)");
            // 记录表-流水
            AppLogger.info("old db update:CREATE TABLE RECORD");
            db.execSQL("CREATE TABLE \"RECORD\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"MONEY\" REAL NOT NULL ,\"CREATE_DATE\" TEXT NOT NULL ,\"CREATE_TIME\" TEXT NOT NULL ,\"OUT_OR_IN\" INTEGER NOT NULL ,\"CATEGORY_ID\" INTEGER NOT NULL ,\"USER_OBJECT_ID\" TEXT,\"OBJECT_ID\" TEXT,\"CATEGORY_OBJECT_ID\" TEXT,\"SYNCED\" INTEGER,\"PAY_ACCOUNT_ID\" INTEGER,\"BALANCE_CHANGE_NOTE_ID\" INTEGER,\"REMARK\" TEXT,\"FROM\" TEXT,\"EXCEPT_BUDGET\" INTEGER)");
            db.execSQL("CREATE INDEX IDX_RECORD_OBJECT_ID ON \"RECORD\" (\"OBJECT_ID\" ASC)");
        }

        /**
         * Copies the database file before a migration changes it. With directory permission, the
         * copy goes into a subfolder of the chosen backup directory, reusing a file of the same
         * name if one exists. Otherwise it goes to the app's external cdb_backup folder. Any
         * exception is printed and swallowed, so a failed backup does not stop the migration.
         */
        void backupBeforeUpdate(SupportSQLiteDatabase db) {
            AppLogger.debug("backupBeforeUpdate start");
            try {
                Application app = AppInfo.getApplication();
                File dbFile = app.getDatabasePath("AccountBook.db");
                if (dbFile.isFile() && dbFile.exists()) {
                    // The version in the name is the one being upgraded from, so an upgrade from 5
                    // writes a file ending in _5.cdb, and each starting version keeps its own
                    // backup.
                    String backupFileName = "纯记账数据库版本升级前备份_" + db.getVersion() + ".cdb";
                    Uri dbUri = null;
                    if (BackupDirectoryManager.hasDirectoryPermission(app)) {
                        DocumentFile directory = BackupDirectoryManager.INSTANCE.getDirectory(app, "数据库升级前的备份");
                        DocumentFile file;
                        if (directory != null) {
                            file = directory.findFile(backupFileName);
                        } else {
                            file = null;
                        }
                        if (file == null) {
                            if (directory != null) {
                                file = directory.createFile("application/octet-stream", backupFileName);
                            } else {
                                file = null;
                            }
                        }
                        if (file != null) {
                            dbUri = file.getUri();
                        }
                    } else {
                        File dbBackup = new File(app.getExternalFilesDir("cdb_backup"), backupFileName);
                        dbBackup.createNewFile();
                        dbUri = FileUriKt.getFileUri(app, dbBackup);
                    }
                    boolean success = FileCopier.copyToUri(app, new FileInputStream(dbFile), dbUri);
                    AppLogger.debug("backupBeforeUpdate file:" + dbUri + " , success:" + success);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.debug("backupBeforeUpdate end");
        }


        /**
         * Rebuilds any pre-12 schema in the order backup, snapshot, drop, create, restore;
         * reordering loses data or makes the CREATE statements fail. db.getVersion() still reports
         * the starting version here, so the SERIAL_NUMBER default of 999 is applied only when
         * upgrading from 6 or later.
         */
        void updateDatabase(SupportSQLiteDatabase db) {
            backupBeforeUpdate(db);
            AppLogger.info("old db update:database update start ,version:" + db.getVersion());
            AppLogger.info("old db update:database beginTransaction,inTransaction：" + db.inTransaction());
            AppLogger.info("old db update:generateTempTables start");
            generateTempTables(db);
            AppLogger.info("old db update:generateTempTables end");
            AppLogger.info("old db update:dropAllOldTables start");
            dropOldTables(db);
            AppLogger.info("old db update:dropAllOldTables end");
            AppLogger.info("old db update:createNewTables start");
            createNewTables(db);
            AppLogger.info("old db update:createNewTables end");
            AppLogger.info("old db update:restoreData start");
            restoreData(db);
            AppLogger.info("old db update:restoreData end");
            //旧数据帐户顺序默认修改为999
            if (db.getVersion() >= 6)
                db.execSQL("UPDATE PAY_ACCOUNT SET SERIAL_NUMBER = 999 WHERE SERIAL_NUMBER ISNULL");
            AppLogger.info("old db update:database endTransaction,inTransaction：" + db.inTransaction());
            AppLogger.info("old db update:database update end ,version:" + db.getVersion());
        }

    }
}
