/*
 * Sets up the Room database for the account book: six tables for balance change notes, categories,
 * money types, pay accounts, records and budget history, at schema version 14. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates, drops, validates and opens the schema, then
 * passes that helper to the configured SQLite open-helper factory. onOpen stores the live
 * connection and starts the invalidation tracker, which the DAOs rely on. Each DAO getter builds
 * its DAO on first use and returns the same instance afterwards. clearAllTables empties every
 * table in one transaction and then compacts the file.
 */
package com.velneria.accountbook.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velneria.accountbook.data.dao.BalanceChangeNoteDao;
import com.velneria.accountbook.data.dao.BudgetHistoryDao;
import com.velneria.accountbook.data.dao.CategoryDao;
import com.velneria.accountbook.data.dao.MoneyTypeDao;
import com.velneria.accountbook.data.dao.PayAccountDao;
import com.velneria.accountbook.data.dao.RecordDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AccountBookDatabase_Impl extends AccountBookDatabase {
  /**
   * Each DAO field starts null and is assigned at most once by its getter. Being volatile lets the
   * unlocked first check in the getter see a fully built object.
   */
  private volatile RecordDao recordDao;

  private volatile CategoryDao categoryDao;

  private volatile PayAccountDao payAccountDao;

  private volatile BalanceChangeNoteDao balanceChangeNoteDao;

  private volatile MoneyTypeDao moneyTypeDao;

  private volatile BudgetHistoryDao budgetHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(14) carries the schema version. The two strings after the delegate are identity
    // hashes that RoomOpenHelper checks against room_master_table. The first one must equal the
    // value written in createAllTables.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
          // Every table except BUDGET_HISTORY declares `_id` as a nullable INTEGER PRIMARY KEY, so
          // SQLite assigns a rowid when an insert leaves it null. `FROM` is an SQL keyword, which
          // is why every name is backtick-quoted. onValidateSchema must mirror these exact types
          // and NOT NULL flags.
          db.execSQL("CREATE TABLE IF NOT EXISTS `BALANCE_CHANGE_NOTE` (`_id` INTEGER, `PAY_ACCOUNT_ID` INTEGER NOT NULL, `DIFFERENCE` REAL NOT NULL, `BALANCE` REAL NOT NULL, `CREATE_AT` INTEGER NOT NULL, `CHANGE_AT` INTEGER NOT NULL, `RECORD_ID` INTEGER, `OTHER_BALANCE_CHANGE_NOTE_ID` INTEGER, `OTHER_PAY_ACCOUNT_ID` INTEGER, `REMARK` TEXT, `FROM` TEXT, PRIMARY KEY(`_id`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `CATEGORY` (`_id` INTEGER, `CATEGORY_NAME` TEXT NOT NULL, `CATEGORY_ICON_RID` TEXT NOT NULL, `CATEGORY_COLOR` INTEGER NOT NULL, `IS_ACTIVATE` INTEGER NOT NULL, `SERIAL_NUMBER` INTEGER NOT NULL, `USER_OBJECT_ID` TEXT, `OBJECT_ID` TEXT, `SYNCED` INTEGER, `REMARK` TEXT, `FROM` TEXT, `DEF_PAY_TYPE` INTEGER, `DEF_PAY_ACCOUNT_ID` INTEGER, PRIMARY KEY(`_id`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `MONEY_TYPE` (`_id` INTEGER, `NAME` TEXT, `REMARK` TEXT, PRIMARY KEY(`_id`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `PAY_ACCOUNT` (`_id` INTEGER, `NAME` TEXT, `COLOR` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, `ICON_PATH` TEXT, `FROM` TEXT, `REMARK` TEXT, `SERIAL_NUMBER` INTEGER, `MONEY_TYPE_ID` INTEGER, `HIDDEN` INTEGER, `INCLUSIVE` INTEGER, PRIMARY KEY(`_id`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `RECORD` (`_id` INTEGER, `MONEY` REAL NOT NULL, `CREATE_DATE` TEXT NOT NULL, `CREATE_TIME` TEXT NOT NULL, `OUT_OR_IN` INTEGER NOT NULL, `CATEGORY_ID` INTEGER NOT NULL, `USER_OBJECT_ID` TEXT, `OBJECT_ID` TEXT, `CATEGORY_OBJECT_ID` TEXT, `SYNCED` INTEGER, `PAY_ACCOUNT_ID` INTEGER, `BALANCE_CHANGE_NOTE_ID` INTEGER, `REMARK` TEXT, `FROM` TEXT, `EXCEPT_BUDGET` INTEGER, PRIMARY KEY(`_id`))");
          // BUDGET_HISTORY alone uses AUTOINCREMENT NOT NULL, so SQLite never reuses its ids after
          // deletes. This is also why its validation entry marks _id as not null.
          db.execSQL("CREATE TABLE IF NOT EXISTS `BUDGET_HISTORY` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `MONTH` TEXT NOT NULL, `BUDGET` REAL NOT NULL, `CREATE_AT` INTEGER NOT NULL, `UPDATE_AT` INTEGER NOT NULL, `REMARK` TEXT)");
          db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at a single row. That row
          // holds the identity hash that later opens compare against.
          db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29363b1e6ad39576122c5917568491a2')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
          // IF EXISTS lets this succeed on a partly created schema. Callbacks are told about the
          // destructive migration only after all six tables are gone.
          db.execSQL("DROP TABLE IF EXISTS `BALANCE_CHANGE_NOTE`");
          db.execSQL("DROP TABLE IF EXISTS `CATEGORY`");
          db.execSQL("DROP TABLE IF EXISTS `MONEY_TYPE`");
          db.execSQL("DROP TABLE IF EXISTS `PAY_ACCOUNT`");
          db.execSQL("DROP TABLE IF EXISTS `RECORD`");
          db.execSQL("DROP TABLE IF EXISTS `BUDGET_HISTORY`");
          // The null check skips notification when no callback list is set. The size is read once,
          // before the loop starts.
          if (AccountBookDatabase_Impl.this.mCallbacks != null) {
            int size = AccountBookDatabase_Impl.this.mCallbacks.size();

            for (int i = 0; i < size; i++) {
              RoomDatabase.Callback callback = AccountBookDatabase_Impl.this.mCallbacks.get(i);

              callback.onDestructiveMigration(db);
            }
          }
        }

        @Override
        protected void onCreate(SupportSQLiteDatabase db) {
          // Runs after the tables have been created on a fresh database. It only forwards the
          // event to the registered callbacks.
          if (AccountBookDatabase_Impl.this.mCallbacks != null) {
            int size = AccountBookDatabase_Impl.this.mCallbacks.size();

            for (int i = 0; i < size; i++) {
              RoomDatabase.Callback callback = AccountBookDatabase_Impl.this.mCallbacks.get(i);

              callback.onCreate(db);
            }
          }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
          // The connection and the invalidation tracker are set before any callback runs, so
          // callbacks already see a database that tracks the six tables.
          AccountBookDatabase_Impl.this.mDatabase = db;
          AccountBookDatabase_Impl.this.internalInitInvalidationTracker(db);
          if (AccountBookDatabase_Impl.this.mCallbacks != null) {
            int size = AccountBookDatabase_Impl.this.mCallbacks.size();

            for (int i = 0; i < size; i++) {
              RoomDatabase.Callback callback = AccountBookDatabase_Impl.this.mCallbacks.get(i);

              callback.onOpen(db);
            }
          }
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
          // Removes FTS sync triggers before migration steps run.
          DBUtil.dropFtsSyncTriggers(db);
        }

        // Compares each table's schema on disk with the one the entities expect.
        @Override
        protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
          // Column arguments are name, declared type, notNull, primary-key position, default value
          // and origin. For example, _id is INTEGER, notNull false, position 1, matching `_id`
          // INTEGER with PRIMARY KEY(`_id`) in createAllTables. The map capacity of 11 equals the
          // column count.
          HashMap<String, TableInfo.Column> columnsBalanceChangeNote = new HashMap<>(11);
          columnsBalanceChangeNote.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
          columnsBalanceChangeNote.put("PAY_ACCOUNT_ID", new TableInfo.Column("PAY_ACCOUNT_ID", "INTEGER", true, 0, null, 1));
          columnsBalanceChangeNote.put("DIFFERENCE", new TableInfo.Column("DIFFERENCE", "REAL", true, 0, null, 1));
          columnsBalanceChangeNote.put("BALANCE", new TableInfo.Column("BALANCE", "REAL", true, 0, null, 1));
          columnsBalanceChangeNote.put("CREATE_AT", new TableInfo.Column("CREATE_AT", "INTEGER", true, 0, null, 1));
          columnsBalanceChangeNote.put("CHANGE_AT", new TableInfo.Column("CHANGE_AT", "INTEGER", true, 0, null, 1));
          columnsBalanceChangeNote.put("RECORD_ID", new TableInfo.Column("RECORD_ID", "INTEGER", false, 0, null, 1));
          columnsBalanceChangeNote.put("OTHER_BALANCE_CHANGE_NOTE_ID", new TableInfo.Column("OTHER_BALANCE_CHANGE_NOTE_ID", "INTEGER", false, 0, null, 1));
          columnsBalanceChangeNote.put("OTHER_PAY_ACCOUNT_ID", new TableInfo.Column("OTHER_PAY_ACCOUNT_ID", "INTEGER", false, 0, null, 1));
          columnsBalanceChangeNote.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          columnsBalanceChangeNote.put("FROM", new TableInfo.Column("FROM", "TEXT", false, 0, null, 1));
          // These sets must list every foreign key and index the table has; here both are empty.
          HashSet<TableInfo.ForeignKey> foreignKeysBalanceChangeNote = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesBalanceChangeNote = new HashSet<>(0);
          TableInfo infoBalanceChangeNote = new TableInfo("BALANCE_CHANGE_NOTE", columnsBalanceChangeNote, foreignKeysBalanceChangeNote, indicesBalanceChangeNote);
          // TableInfo.read builds the same description from the schema on disk. equals then
          // compares it field by field with the expected one.
          TableInfo existingBalanceChangeNote = TableInfo.read(db, "BALANCE_CHANGE_NOTE");
          // Validation stops at the first mismatching table. The message shows both the expected
          // and the found description, so only that table is reported.
          if (!infoBalanceChangeNote.equals(existingBalanceChangeNote))
            return new RoomOpenHelper.ValidationResult(false, "BALANCE_CHANGE_NOTE(com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote).\n Expected:\n" + infoBalanceChangeNote + "\n" + " Found:\n" + existingBalanceChangeNote);
          // CATEGORY has 13 columns. CATEGORY_NAME, CATEGORY_ICON_RID, CATEGORY_COLOR, IS_ACTIVATE
          // and SERIAL_NUMBER are NOT NULL, as in its CREATE statement.
          HashMap<String, TableInfo.Column> columnsCategory = new HashMap<>(13);
          columnsCategory.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
          columnsCategory.put("CATEGORY_NAME", new TableInfo.Column("CATEGORY_NAME", "TEXT", true, 0, null, 1));
          columnsCategory.put("CATEGORY_ICON_RID", new TableInfo.Column("CATEGORY_ICON_RID", "TEXT", true, 0, null, 1));
          columnsCategory.put("CATEGORY_COLOR", new TableInfo.Column("CATEGORY_COLOR", "INTEGER", true, 0, null, 1));
          columnsCategory.put("IS_ACTIVATE", new TableInfo.Column("IS_ACTIVATE", "INTEGER", true, 0, null, 1));
          columnsCategory.put("SERIAL_NUMBER", new TableInfo.Column("SERIAL_NUMBER", "INTEGER", true, 0, null, 1));
          columnsCategory.put("USER_OBJECT_ID", new TableInfo.Column("USER_OBJECT_ID", "TEXT", false, 0, null, 1));
          columnsCategory.put("OBJECT_ID", new TableInfo.Column("OBJECT_ID", "TEXT", false, 0, null, 1));
          columnsCategory.put("SYNCED", new TableInfo.Column("SYNCED", "INTEGER", false, 0, null, 1));
          columnsCategory.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          columnsCategory.put("FROM", new TableInfo.Column("FROM", "TEXT", false, 0, null, 1));
          columnsCategory.put("DEF_PAY_TYPE", new TableInfo.Column("DEF_PAY_TYPE", "INTEGER", false, 0, null, 1));
          columnsCategory.put("DEF_PAY_ACCOUNT_ID", new TableInfo.Column("DEF_PAY_ACCOUNT_ID", "INTEGER", false, 0, null, 1));
          HashSet<TableInfo.ForeignKey> foreignKeysCategory = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesCategory = new HashSet<>(0);
          TableInfo infoCategory = new TableInfo("CATEGORY", columnsCategory, foreignKeysCategory, indicesCategory);
          TableInfo existingCategory = TableInfo.read(db, "CATEGORY");
          if (!infoCategory.equals(existingCategory))
            return new RoomOpenHelper.ValidationResult(false, "CATEGORY(com.velneria.accountbook.model.DatabaseEntity.Category).\n Expected:\n" + infoCategory + "\n" + " Found:\n" + existingCategory);
          // MONEY_TYPE has three columns, and NAME and REMARK may be null.
          HashMap<String, TableInfo.Column> columnsMoneyType = new HashMap<>(3);
          columnsMoneyType.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
          columnsMoneyType.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
          columnsMoneyType.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          HashSet<TableInfo.ForeignKey> foreignKeysMoneyType = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesMoneyType = new HashSet<>(0);
          TableInfo infoMoneyType = new TableInfo("MONEY_TYPE", columnsMoneyType, foreignKeysMoneyType, indicesMoneyType);
          TableInfo existingMoneyType = TableInfo.read(db, "MONEY_TYPE");
          if (!infoMoneyType.equals(existingMoneyType))
            return new RoomOpenHelper.ValidationResult(false, "MONEY_TYPE(com.velneria.accountbook.model.DatabaseEntity.MoneyType).\n Expected:\n" + infoMoneyType + "\n" + " Found:\n" + existingMoneyType);
          // In PAY_ACCOUNT only COLOR and TYPE are NOT NULL. Marking any other column notNull here
          // without changing the CREATE statement would make validation fail.
          HashMap<String, TableInfo.Column> columnsPayAccount = new HashMap<>(11);
          columnsPayAccount.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
          columnsPayAccount.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, 1));
          columnsPayAccount.put("COLOR", new TableInfo.Column("COLOR", "INTEGER", true, 0, null, 1));
          columnsPayAccount.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0, null, 1));
          columnsPayAccount.put("ICON_PATH", new TableInfo.Column("ICON_PATH", "TEXT", false, 0, null, 1));
          columnsPayAccount.put("FROM", new TableInfo.Column("FROM", "TEXT", false, 0, null, 1));
          columnsPayAccount.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          columnsPayAccount.put("SERIAL_NUMBER", new TableInfo.Column("SERIAL_NUMBER", "INTEGER", false, 0, null, 1));
          columnsPayAccount.put("MONEY_TYPE_ID", new TableInfo.Column("MONEY_TYPE_ID", "INTEGER", false, 0, null, 1));
          columnsPayAccount.put("HIDDEN", new TableInfo.Column("HIDDEN", "INTEGER", false, 0, null, 1));
          columnsPayAccount.put("INCLUSIVE", new TableInfo.Column("INCLUSIVE", "INTEGER", false, 0, null, 1));
          HashSet<TableInfo.ForeignKey> foreignKeysPayAccount = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesPayAccount = new HashSet<>(0);
          TableInfo infoPayAccount = new TableInfo("PAY_ACCOUNT", columnsPayAccount, foreignKeysPayAccount, indicesPayAccount);
          TableInfo existingPayAccount = TableInfo.read(db, "PAY_ACCOUNT");
          if (!infoPayAccount.equals(existingPayAccount))
            return new RoomOpenHelper.ValidationResult(false, "PAY_ACCOUNT(com.velneria.accountbook.model.DatabaseEntity.PayAccount).\n Expected:\n" + infoPayAccount + "\n" + " Found:\n" + existingPayAccount);
          // RECORD has 15 columns. MONEY, CREATE_DATE, CREATE_TIME, OUT_OR_IN and CATEGORY_ID are
          // the NOT NULL ones.
          HashMap<String, TableInfo.Column> columnsRecord = new HashMap<>(15);
          columnsRecord.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
          columnsRecord.put("MONEY", new TableInfo.Column("MONEY", "REAL", true, 0, null, 1));
          columnsRecord.put("CREATE_DATE", new TableInfo.Column("CREATE_DATE", "TEXT", true, 0, null, 1));
          columnsRecord.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "TEXT", true, 0, null, 1));
          columnsRecord.put("OUT_OR_IN", new TableInfo.Column("OUT_OR_IN", "INTEGER", true, 0, null, 1));
          columnsRecord.put("CATEGORY_ID", new TableInfo.Column("CATEGORY_ID", "INTEGER", true, 0, null, 1));
          columnsRecord.put("USER_OBJECT_ID", new TableInfo.Column("USER_OBJECT_ID", "TEXT", false, 0, null, 1));
          columnsRecord.put("OBJECT_ID", new TableInfo.Column("OBJECT_ID", "TEXT", false, 0, null, 1));
          columnsRecord.put("CATEGORY_OBJECT_ID", new TableInfo.Column("CATEGORY_OBJECT_ID", "TEXT", false, 0, null, 1));
          columnsRecord.put("SYNCED", new TableInfo.Column("SYNCED", "INTEGER", false, 0, null, 1));
          columnsRecord.put("PAY_ACCOUNT_ID", new TableInfo.Column("PAY_ACCOUNT_ID", "INTEGER", false, 0, null, 1));
          columnsRecord.put("BALANCE_CHANGE_NOTE_ID", new TableInfo.Column("BALANCE_CHANGE_NOTE_ID", "INTEGER", false, 0, null, 1));
          columnsRecord.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          columnsRecord.put("FROM", new TableInfo.Column("FROM", "TEXT", false, 0, null, 1));
          columnsRecord.put("EXCEPT_BUDGET", new TableInfo.Column("EXCEPT_BUDGET", "INTEGER", false, 0, null, 1));
          HashSet<TableInfo.ForeignKey> foreignKeysRecord = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesRecord = new HashSet<>(0);
          TableInfo infoRecord = new TableInfo("RECORD", columnsRecord, foreignKeysRecord, indicesRecord);
          TableInfo existingRecord = TableInfo.read(db, "RECORD");
          if (!infoRecord.equals(existingRecord))
            return new RoomOpenHelper.ValidationResult(false, "RECORD(com.velneria.accountbook.model.DatabaseEntity.Record).\n Expected:\n" + infoRecord + "\n" + " Found:\n" + existingRecord);
          HashMap<String, TableInfo.Column> columnsBudgetHistory = new HashMap<>(6);
          // Unlike the other tables, notNull is true here because BUDGET_HISTORY declares `_id`
          // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
          columnsBudgetHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
          columnsBudgetHistory.put("MONTH", new TableInfo.Column("MONTH", "TEXT", true, 0, null, 1));
          columnsBudgetHistory.put("BUDGET", new TableInfo.Column("BUDGET", "REAL", true, 0, null, 1));
          columnsBudgetHistory.put("CREATE_AT", new TableInfo.Column("CREATE_AT", "INTEGER", true, 0, null, 1));
          columnsBudgetHistory.put("UPDATE_AT", new TableInfo.Column("UPDATE_AT", "INTEGER", true, 0, null, 1));
          columnsBudgetHistory.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0, null, 1));
          HashSet<TableInfo.ForeignKey> foreignKeysBudgetHistory = new HashSet<>(0);
          HashSet<TableInfo.Index> indicesBudgetHistory = new HashSet<>(0);
          TableInfo infoBudgetHistory = new TableInfo("BUDGET_HISTORY", columnsBudgetHistory, foreignKeysBudgetHistory, indicesBudgetHistory);
          TableInfo existingBudgetHistory = TableInfo.read(db, "BUDGET_HISTORY");
          if (!infoBudgetHistory.equals(existingBudgetHistory))
            return new RoomOpenHelper.ValidationResult(false, "BUDGET_HISTORY(com.velneria.accountbook.model.DatabaseEntity.BudgetHistory).\n Expected:\n" + infoBudgetHistory + "\n" + " Found:\n" + existingBudgetHistory);
          // Reached only when all six tables match their expected descriptions.
          return new RoomOpenHelper.ValidationResult(true, null);
        }

      }
      , "29363b1e6ad39576122c5917568491a2", "7acb90dc885ca7f222c7c68f3f3eb5b4");

    // The configuration carries the database name and uses the RoomOpenHelper as its callback.
    // Create, upgrade and open events from the factory's helper therefore pass through the
    // delegate above.
    SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    builder.name(configuration.name);
    builder.callback(openHelper);
    SupportSQLiteOpenHelper.Configuration openHelperConfiguration = builder.build();
    return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the database configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETEs share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BALANCE_CHANGE_NOTE`");
      _db.execSQL("DELETE FROM `CATEGORY`");
      _db.execSQL("DELETE FROM `MONEY_TYPE`");
      _db.execSQL("DELETE FROM `PAY_ACCOUNT`");
      _db.execSQL("DELETE FROM `RECORD`");
      _db.execSQL("DELETE FROM `BUDGET_HISTORY`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes the changes into the main
      // file. The returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because the schema has no FTS shadow tables or views. The array lists the
    // tables observers can watch and must match the names created above.
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[] { "BALANCE_CHANGE_NOTE", "CATEGORY", "MONEY_TYPE", "PAY_ACCOUNT", "RECORD", "BUDGET_HISTORY" });
  }

  @Override
  public BalanceChangeNoteDao getBalanceChangeNoteDao() {
    // Fast path without a lock once the DAO exists.
    if (balanceChangeNoteDao != null)
      return balanceChangeNoteDao;
    // The second check under the lock makes two threads that both passed the first check build
    // only one DAO.
    synchronized (this) {
      if (balanceChangeNoteDao == null) {
        balanceChangeNoteDao = new com.velneria.accountbook.data.dao.BalanceChangeNoteDao_Impl(this);
      }
      // The field is copied to a local before returning, so the lock is released without another
      // volatile read.
      BalanceChangeNoteDao localBalanceChangeNoteDao = balanceChangeNoteDao;
      return localBalanceChangeNoteDao;
    }
  }

  @Override
  public BudgetHistoryDao getBudgetHistoryDao() {
    // Same lazy single-instance pattern as getBalanceChangeNoteDao, with the DAO bound to this
    // database.
    if (budgetHistoryDao != null)
      return budgetHistoryDao;
    synchronized (this) {
      if (budgetHistoryDao == null) {
        budgetHistoryDao = new com.velneria.accountbook.data.dao.BudgetHistoryDao_Impl(this);
      }
      BudgetHistoryDao localBudgetHistoryDao = budgetHistoryDao;
      return localBudgetHistoryDao;
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    // Built at most once per database instance, under the same lock as the other getters.
    if (categoryDao != null)
      return categoryDao;
    synchronized (this) {
      if (categoryDao == null) {
        categoryDao = new com.velneria.accountbook.data.dao.CategoryDao_Impl(this);
      }
      CategoryDao localCategoryDao = categoryDao;
      return localCategoryDao;
    }
  }

  @Override
  public MoneyTypeDao getMoneyTypeDao() {
    // Lazily built and then shared by every caller.
    if (moneyTypeDao != null)
      return moneyTypeDao;
    synchronized (this) {
      if (moneyTypeDao == null) {
        moneyTypeDao = new com.velneria.accountbook.data.dao.MoneyTypeDao_Impl(this);
      }
      MoneyTypeDao localMoneyTypeDao = moneyTypeDao;
      return localMoneyTypeDao;
    }
  }

  @Override
  public PayAccountDao getPayAccountDao() {
    // Double-checked creation, the same as the other DAO getters.
    if (payAccountDao != null)
      return payAccountDao;
    synchronized (this) {
      if (payAccountDao == null) {
        payAccountDao = new com.velneria.accountbook.data.dao.PayAccountDao_Impl(this);
      }
      PayAccountDao localPayAccountDao = payAccountDao;
      return localPayAccountDao;
    }
  }

  @Override
  public RecordDao getRecordDao() {
    // The record DAO is created on first request and returned unchanged afterwards.
    if (recordDao != null)
      return recordDao;
    synchronized (this) {
      if (recordDao == null) {
        recordDao = new com.velneria.accountbook.data.dao.RecordDao_Impl(this);
      }
      RecordDao localRecordDao = recordDao;
      return localRecordDao;
    }
  }
}
