/*
 * Gives screens, backups and settings one shared way into the account book's Room database. Every
 * method reaches the tables through getDatabase, which opens the database lazily under the
 * object's lock and opens it again after a close. Plain calls run on the caller's thread. List
 * screens get LiveData whose query Room's invalidation tracker runs again when the named tables
 * change, or RxJava Observables that run the query on subscription. Loaded rows are completed by
 * hand: fill attaches each record's category and pay account, and withBalance computes each
 * account's balance from its balance notes. Every record filter is built by filter, whose WHERE
 * text and bound arguments grow together.
 */
package com.velneria.accountbook.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import android.database.Cursor;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.dao.BudgetHistoryDao;
import com.velneria.accountbook.data.dao.DaoQueries;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.model.LocalSearchBean;
import com.velneria.accountbook.model.LocalSearchFilterBean;
import com.velneria.accountbook.model.MonthRecordDetail;
import com.velneria.accountbook.model.StatementListItem;
import com.velneria.accountbook.model.StatisticsOverview;
import com.velneria.accountbook.model.TransferBean;
import com.velneria.accountbook.util.DateUtil;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.accountbook.ui.dialog.CurrentMonthKt;
import com.velneria.accountbook.util.IdGenerator;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util.AppInfo;
import io.reactivex.Observable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The one door to the account book's data: records, categories, pay accounts with their balance
 * notes, and budgets, over the Room database AccountBook.db (or, through open(path), another
 * database file).
 */
public final class AccountRepository {
    /**
     * A stateless holder, so callers can reach the one shared repository as
     * Companion.getInstance() or Companion.get().
     */
    public static final Companion Companion = new Companion();
    /**
     * Built without a database, so its first getDatabase call opens the app's shared one.
     * INSTANCE, getInstance and the Companion getters all return this same object.
     */
    public static final AccountRepository instance = new AccountRepository(null);
    public static final AccountRepository INSTANCE = instance;

    /** A record's type: 0 income, 1 expense. */
    public static final int TYPE_IN = 0;
    public static final int TYPE_OUT = 1;

    /**
     * Handed to every TableQueryLiveData made by listenTables. With a single thread, the tasks
     * given to it run one after another.
     */
    private static final Executor IO = Executors.newSingleThreadExecutor();

    /**
     * Null before first use and after closeDatabase; getDatabase fills it again.
     */
    private AccountBookDatabase database;
    /**
     * The application object the current database belongs to. Null means this repository has never
     * opened one, which is how getDatabase picks the shared instance for the first open only.
     */
    private Context openedFor;

    /**
     * A repository made by open gets its database at once and is marked as opened for the current
     * application, so getDatabase keeps that file and does not switch to the app's own.
     */
    private AccountRepository(AccountBookDatabase database) {
        this.database = database;
        this.openedFor = database == null ? null : AppInfo.getApplication();
    }

    public static AccountRepository getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public AccountRepository getInstance() {
            return instance;
        }

        public AccountRepository get() {
            return instance;
        }
    }

    /**
     * Returns this object, not the shared instance, so a repository from open stays on its own
     * file.
     */
    public AccountRepository get() {
        return this;
    }

    public AccountRepository getRepository() {
        return this;
    }

    /** A repository over another database file (a backup being restored), migrated like the app's own. */
    public AccountRepository open(String dbFile) {
        // Each call builds a separate repository with its own Room database. Nothing here closes
        // it; that is done by closeDatabase on the returned repository.
        return new AccountRepository(AccountBookDatabase.Companion.buildDatabase(AppInfo.getApplication(), dbFile));
    }

    /**
     * Shares the object's lock with closeDatabase, so a close can't slip between the check and the
     * open. Every query in the class calls this first, so a closed file is reopened on the next
     * use.
     */
    public synchronized AccountBookDatabase getDatabase() {
        Context app = AppInfo.getApplication();
        if (database == null || openedFor != app) {
            // The shared instance serves the first open only: a closed Room database can't open
            // again, so after a close a new one is built; so is one for another application object
            // (a test host starts one per test)
            database = openedFor != null ? AccountBookDatabase.Companion.buildDatabase(app, "AccountBook.db")
                    : AccountBookDatabase.Companion.getDatabase(app);
            // Recorded after the open, so later calls with the same application object return this
            // database as it is.
            openedFor = app;
        }
        return database;
    }

    /** Closes the file (before it is copied); the next query opens it again. */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            // Set to null so the next getDatabase builds a fresh database and never hands out the
            // closed one.
            database = null;
        }
    }

// ---- clearing ----

    public void clearAllTables() {
        // Room's clearAllTables empties every table of the database. The default category and
        // account methods below can fill them again.
        getDatabase().clearAllTables();
    }

    /** The sixteen default categories into an empty CATEGORY table. */
    public void insertDefaultCategories(Context context) {
        // Writes through the raw writable SQLite database, using the same routine the migration
        // uses, so the rows match those a migrated install gets.
        Migration1To12.insertDefaultCategories(getDatabase().getOpenHelper().getWritableDatabase(), context);
    }

    /** Drops the app's temporary files (exports, copies of pictures and backups). */
    public void clearCache() {
        // Only plain files directly in the cache directory are deleted; subdirectories and their
        // contents stay. listFiles returns null when the directory can't be listed, hence the
        // check.
        java.io.File[] files = AppInfo.getApplication().getCacheDir().listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Lets the observers of every table know that the data changed. */
    public void notifyDataCleared() {
        // Makes the invalidation tracker check for changes in the background and notify its
        // observers, so LiveData built by live runs its query again. The notification comes after
        // this returns, not before.
        getDatabase().getInvalidationTracker().refreshVersionsAsync();
    }

    // ---- transactions and table changes ----

    public void runInTransaction(Function0<Unit> block) {
        // Wraps the Kotlin lambda in a Runnable for Room. The block runs in one transaction, which
        // is rolled back if the block throws.
        getDatabase().runInTransaction(new InvokeRunnable(block));
    }

    public void runTransaction(Function0<Unit> block) {
        runInTransaction(block);
    }

    public <V> V runInTransaction(Callable<V> block) {
        // Returns the Callable's value. Room commits only if the Callable returns normally.
        return getDatabase().runInTransaction(block);
    }

    /** Changes to the named tables, as the set of tables that changed last. */
    @SuppressWarnings("unchecked")
    public LiveData<java.util.Set<String>> listenTables(String table, String... tables) {
        // The cast through LiveData<?> changes only the static type. The values are whatever
        // TableQueryLiveData posts.
        return (LiveData<java.util.Set<String>>) (LiveData<?>) new TableQueryLiveData(this, table, tables, IO).getLiveData();
    }

    public LiveData<java.util.Set<String>> getTableChangeLiveData(String table, String[] tables) {
        return listenTables(table, tables);
    }

    public LiveData<java.util.Set<String>> observeTable(String table, String[] tables) {
        return listenTables(table, tables);
    }

    public LiveData<java.util.Set<String>> observeTables(String table, String[] tables) {
        return listenTables(table, tables);
    }

    // ---- records ----

    private Record fill(Record record) {
        // Attaches the category and the pay account, with its computed balance, to a record read
        // from the table. A null id leaves that field null. A null record passes through, so
        // findRecord returns null for a missing id. Each record costs up to three extra queries:
        // category, account and balance.
        if (record != null) {
            Long categoryId = record.getCategoryId();
            record.setCategorySimple(categoryId == null ? null : getDatabase().getCategoryDao().findById(categoryId));
            record.setPayAccount(record.getPayAccountId() == null ? null : getPayAccount(record.getPayAccountId()));
        }
        return record;
    }

    /**
     * Fills the records in place and returns the same list, so callers can wrap a DAO result
     * directly.
     */
    private List<Record> fill(List<Record> records) {
        for (Record record : records) {
            fill(record);
        }
        return records;
    }

    public Record findRecord(long id) {
        return fill(getDatabase().getRecordDao().findById(id));
    }

    public Record getRecord(long id) {
        return findRecord(id);
    }

    public List<Record> getAllRecords() {
        // Unlike the finders around it, this leaves the records unfilled, without category or
        // account objects.
        return getDatabase().getRecordDao().findAll();
    }

    public List<Record> dayRecords(String date) {
        return fill(getDatabase().getRecordDao().findByDate(date));
    }

    /** New records (null id) get an id first. */
    public void saveRecord(Record record) {
        // Ids come from IdGenerator, not the database, so the id is known before insertAll. A
        // record that already has an id keeps it.
        if (record.getId() == null) {
            record.setId(IdGenerator.nextId());
        }
        List<Record> one = new ArrayList<>();
        one.add(record);
        getDatabase().getRecordDao().insertAll(one);
    }

    public void saveRecords(List<Record> records) {
        // Writes the ids as given; unlike saveRecord, nothing fills in a missing id.
        getDatabase().getRecordDao().insertAll(records);
    }

    public void deleteRecord(Long id) {
        // A null id is ignored and never reaches the DAO.
        if (id != null) {
            getDatabase().getRecordDao().deleteById(id);
        }
    }

    public void deleteRecordById(Long id) {
        deleteRecord(id);
    }

    public void deleteAllRecords() {
        getDatabase().getRecordDao().deleteAll();
    }

    /** The WHERE clause of the date range, type (0 in, 1 out, other both) and budget type (1 all, 2 counted in the budget, 3 not counted). */
    static String filter(String from, String to, int type, int budgetType, List<Object> args) {
        // Starts with a condition that is always true, so every later part can begin with AND. The
        // text and args grow in the order of their ? marks, so callers append their own conditions
        // and args after this call. Example: a start day, no end day, type 1 and budget type 2
        // give WHERE 1 = 1 AND CREATE_DATE >= ? AND OUT_OR_IN = ? AND (EXCEPT_BUDGET IS NULL OR
        // EXCEPT_BUDGET = 0), with args [start day, 1].
        StringBuilder where = new StringBuilder("WHERE 1 = 1");
        // A null bound leaves that side open. The days compare as text, which orders yyyy-MM-dd
        // correctly.
        if (from != null) {
            where.append(" AND CREATE_DATE >= ?");
            args.add(from);
        }
        if (to != null) {
            where.append(" AND CREATE_DATE <= ?");
            args.add(to);
        }
        // Any other type, such as -1, adds no condition and so covers income and expense together.
        if (type == TYPE_IN || type == TYPE_OUT) {
            where.append(" AND OUT_OR_IN = ?");
            args.add(type);
        }
        // A NULL EXCEPT_BUDGET counts as inside the budget, the same as 0. Budget type 1, or any
        // value other than 2 or 3, adds nothing.
        if (budgetType == 2) {
            where.append(" AND (EXCEPT_BUDGET IS NULL OR EXCEPT_BUDGET = 0)");
        } else if (budgetType == 3) {
            where.append(" AND EXCEPT_BUDGET = 1");
        }
        return where.toString();
    }

    /** Sum of the money of the records in the range (dates yyyy-MM-dd, both included). */
    public double sum(String from, String to, int type, int budgetType) {
        return sumMoney(from, to, type, budgetType, false, null);
    }

    /** As sum, of one category (byCategory) or one pay account; id null means all. */
    public double sumMoney(String from, String to, int type, int budgetType, boolean byCategory, Long id) {
        List<Object> args = new ArrayList<>();
        String where = filter(from, to, type, budgetType, args);
        // The id narrows the rows by CATEGORY_ID or PAY_ACCOUNT_ID after the shared filter, so its
        // argument comes after the filter's in args.
        if (id != null) {
            where += byCategory ? " AND CATEGORY_ID = ?" : " AND PAY_ACCOUNT_ID = ?";
            args.add(id);
        }
        // The WHERE is appended straight after the select text from RecordSelectBuilder. TOTAL
        // gives 0.0 rather than NULL when nothing matches, so an empty range sums to 0.
        android.database.Cursor cursor = getDatabase().query(RecordSelectBuilder.Companion.getInstance().invoke("TOTAL(MONEY)") + where, args.toArray());
        try {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0d;
        } finally {
            cursor.close();
        }
    }

    /** sumMoney with the defaults of the bits in mask: 32 leaves the id out. */
    public static double sumMoney$default(AccountRepository repository, String from, String to, int type, int budgetType,
                                          boolean byCategory, Long id, int mask, Object marker) {
        return repository.sumMoney(from, to, type, budgetType, byCategory, (mask & 32) != 0 ? null : id);
    }

    public static double sumAmount(AccountRepository repository, String from, String to, int type, int budgetType,
                                   boolean byCategory, Long id, int mask, Object marker) {
        return sumMoney$default(repository, from, to, type, budgetType, byCategory, id, mask, marker);
    }

    // ---- categories ----

    public List<Category> getAllCategories() {
        return getDatabase().getCategoryDao().findAll();
    }

    public Category getCategoryById(Long id) {
        // A null id returns null without a query.
        return id == null ? null : getDatabase().getCategoryDao().findById(id);
    }

    public Category findCategoryByName(String name) {
        return getDatabase().getCategoryDao().findByName(name);
    }

    public Category getCategoryByName(String name) {
        return findCategoryByName(name);
    }

    /** Returns the id; a new category (null id) gets one. */
    public long saveCategory(Category category) {
        // The id is set on the passed object before the insert, so the caller's category holds the
        // same id that is returned.
        if (category.getCategoryId() == null) {
            category.setCategoryId(IdGenerator.nextId());
        }
        getDatabase().getCategoryDao().insert(category);
        return category.getCategoryId();
    }

    public void saveCategories(List<Category> categories) {
        getDatabase().getCategoryDao().insertAll(categories);
    }

    // ---- pay accounts ----

    private PayAccount withBalance(PayAccount account) {
        // The balance set here is the sum of the account's notes and replaces whatever the loaded
        // object held. A null account, or one with no id, is returned unchanged.
        if (account != null && account.getId() != null) {
            account.setBalance(getBalance(account.getId()));
        }
        return account;
    }

    public PayAccount getPayAccount(Long id) {
        // A null id returns null without a query.
        return id == null ? null : withBalance(getDatabase().getPayAccountDao().findById(id));
    }

    public PayAccount findPayAccount(Long id) {
        return getPayAccount(id);
    }

    public PayAccount getPayAccountById(Long id) {
        return getPayAccount(id);
    }

    public PayAccount findPayAccountByName(String name) {
        // A name that matches nothing gives null, which withBalance passes through.
        return withBalance(getDatabase().getPayAccountDao().findByName(name));
    }

    /** The accounts with their balances; not-included and hidden ones only when asked for. */
    public List<PayAccount> getPayAccounts(boolean includeNotInclusive, boolean includeHidden) {
        // Each account costs one more query for its balance, so a list of n accounts costs n + 1
        // queries.
        List<PayAccount> accounts = getDatabase().getPayAccountDao().find(includeNotInclusive, includeHidden);
        for (PayAccount account : accounts) {
            withBalance(account);
        }
        return accounts;
    }

    public List<PayAccount> findPayAccounts(boolean includeNotInclusive, boolean includeHidden) {
        return getPayAccounts(includeNotInclusive, includeHidden);
    }

    public List<PayAccount> queryPayAccounts(boolean includeNotInclusive, boolean includeHidden) {
        return getPayAccounts(includeNotInclusive, includeHidden);
    }

    /** A new account (null id) gets an id. */
    public long insertPayAccount(PayAccount payAccount) {
        // updatePayAccount also comes here, so an account that has an id is written under that id.
        if (payAccount.getId() == null) {
            payAccount.setId(IdGenerator.nextId());
        }
        getDatabase().getPayAccountDao().insert(payAccount);
        return payAccount.getId();
    }

    public void savePayAccounts(List<PayAccount> payAccounts) {
        getDatabase().getPayAccountDao().insertAll(payAccounts);
    }

    public void deletePayAccount(long id) {
        getDatabase().getPayAccountDao().deleteById(id);
    }

    /** The number of accounts, already in the LiveData when it is returned. */
    public LiveData<Integer> countPayAccounts() {
        // Counted once, on the calling thread. Unlike the LiveData from live, this one never
        // updates afterwards.
        return new MutableLiveData<>(getDatabase().getPayAccountDao().count());
    }

    /** The number of accounts a transfer can use (the visible ones), already in the LiveData. */
    public LiveData<Integer> countTransferAccounts() {
        // find(true, false) takes in the not-included accounts and leaves out the hidden ones, so
        // only visible accounts are counted.
        return new MutableLiveData<>(getDatabase().getPayAccountDao().find(true, false).size());
    }

    /** The starting accounts: one per kind of pay_account_type but the last ("other"). */
    public void insertDefaultAccounts(Context context) {
        // The loop skips the last kind and stops after the four colours. Example: five kinds give
        // four accounts, three kinds give two, and eight kinds still give four.
        String[] types = context.getResources().getStringArray(R.array.pay_account_type);
        int[] colors = {0xFF4CAF50, 0xFF2196F3, 0xFFF44336, 0xFF00BCD4};
        for (int type = 0; type < types.length - 1 && type < colors.length; type++) {
            PayAccount account = new PayAccount();
            account.setName(types[type]);
            account.setType(type);
            account.setColor(colors[type]);
            account.setSerialNumber(type);
            account.setInclusive(true);
            account.setHidden(false);
            // Each account goes through insertPayAccount and gets a fresh id, so a second call
            // makes a second set.
            insertPayAccount(account);
        }
    }

    /** First start: the starting accounts; not again after. */
    public void insertDefaultPayAccount(Context context) {
        insertDefaultAccounts(context);
        // Both flags are cleared only after the accounts exist. If an insert throws, they stay set
        // and the next start tries again.
        AppPrefs.setFirstRun(false);
        AppPrefs.setNeedInitPayAccount(false);
    }

    /** An install from before pay accounts that has none gets the starting accounts once. */
    public void insertDefaultTransferAccount(Context context) {
        insertDefaultAccounts(context);
        // Unlike insertDefaultPayAccount, this leaves the first-run flag alone.
        AppPrefs.setNeedInitPayAccount(false);
    }

    // ---- balance notes ----

    /** An account's balance: the sum of its notes' differences. */
    public double getBalance(long accountId) {
        // Computed afresh on every call. The balance on an account object is only what withBalance
        // last set on it.
        return getDatabase().getBalanceChangeNoteDao().sumByAccount(accountId);
    }

    public double getPayAccountBalance(long accountId) {
        return getBalance(accountId);
    }

    public BalanceChangeNote getBalanceChangeNote(Long id) {
        return id == null ? null : getDatabase().getBalanceChangeNoteDao().findById(id);
    }

    public BalanceChangeNote findBalanceChangeNote(Long id) {
        return getBalanceChangeNote(id);
    }

    /** Returns the id; a new note (null id) gets one. */
    public long saveBalanceChangeNote(BalanceChangeNote note) {
        if (note.getId() == null) {
            note.setId(IdGenerator.nextId());
        }
        getDatabase().getBalanceChangeNoteDao().insert(note);
        return note.getId();
    }

    public void saveBalanceChangeNotes(BalanceChangeNote... notes) {
        // All the notes are written in one transaction, so either every note is stored or, if one
        // insert throws, none is.
        runInTransaction((Function0<Unit>) () -> {
            for (BalanceChangeNote note : notes) {
                saveBalanceChangeNote(note);
            }
            // Kotlin's Function0 must return Unit, hence Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    public List<BalanceChangeNote> getAllTransfers() {
        return getDatabase().getBalanceChangeNoteDao().findTransfers();
    }

    public void saveTransfers(List<BalanceChangeNote> notes) {
        // Writes the notes as given; missing ids are not filled in.
        getDatabase().getBalanceChangeNoteDao().insertAll(notes);
    }

    public void deleteBalanceChangeNote(Long id) {
        if (id != null) {
            getDatabase().getBalanceChangeNoteDao().deleteById(id);
        }
    }

    public void deleteBalanceChangeNotesOfAccount(long accountId) {
        getDatabase().getBalanceChangeNoteDao().deleteByAccount(accountId);
    }

    public void deleteBalanceChangeNotesOfRecord(long recordId) {
        getDatabase().getBalanceChangeNoteDao().deleteByRecord(recordId);
    }

    public void clearRecordReferences(long recordId) {
        deleteBalanceChangeNotesOfRecord(recordId);
    }

    // ---- budgets ----

    /** The budget of a month (yyyy-MM): the latest set for it or a month before. 0 when none. */
    public double budgetOf(String month) {
        // The newest setting at or before the month applies, so a budget carries on into later
        // months until another is set. Example: 1000 set for March and 1500 for June give 1000 for
        // April and May, and 1500 from June on.
        BudgetHistory history = getDatabase().getBudgetHistoryDao().findLatestUntilMonth(month);
        return history == null ? 0d : history.getBudget();
    }

    /** The budget of the current accounting month. */
    public double balance() {
        return budgetOf(CurrentMonthKt.getCurrentMonth());
    }

    /**
     * Sets the budget of a month. onlyThisMonth keeps the months after it on the budget they had;
     * otherwise the months after it follow the new one.
     */
    public void saveBudget(String month, double amount, boolean onlyThisMonth) {
        BudgetHistoryDao dao = getDatabase().getBudgetHistoryDao();
        long now = System.currentTimeMillis();
        List<BudgetHistory> rows = new ArrayList<>();
        if (onlyThisMonth) {
            // Keeps later months as they were by pinning the budget then in force for the next
            // month as its own row, unless that month already has one. Example: 800 set since
            // January, then 1000 for March only: an April row of 800 is added, so March shows 1000
            // and April onward stays 800.
            String next = nextMonth(month);
            BudgetHistory following = dao.findLatestUntilMonth(next);
            if (following != null && !next.equals(following.getMonth())) {
                rows.add(new BudgetHistory(0, next, following.getBudget(), now, now, null));
            }
        }
        BudgetHistory current = dao.findByMonth(month);
        // An existing row for the month keeps its id and creation time and takes only the new
        // amount and update time.
        rows.add(new BudgetHistory(current == null ? 0 : current.getId(), month, amount,
                current == null ? now : current.getCreateAt(), now, null));
        dao.insertAll(rows);
    }

    /** yyyy-MM of the month after. */
    static String nextMonth(String month) {
        // The year is read from the first four characters and the month from characters 5 and 6,
        // so the text must start as yyyy-MM; a shorter string throws. December rolls over to month
        // 01 of the next year.
        int year = Integer.parseInt(month.substring(0, 4));
        int monthOfYear = Integer.parseInt(month.substring(5, 7));
        // Locale.US keeps the digits ASCII whatever the device locale.
        return monthOfYear == 12 ? String.format(java.util.Locale.US, "%04d-01", year + 1)
                : String.format(java.util.Locale.US, "%04d-%02d", year, monthOfYear + 1);
    }

    public void clearBudgets() {
        getDatabase().getBudgetHistoryDao().deleteAll();
    }

    public List<BudgetHistory> getAllBudgets() {
        return getDatabase().getBudgetHistoryDao().findAll();
    }

    public void saveBudgets(List<BudgetHistory> budgets) {
        getDatabase().getBudgetHistoryDao().insertAll(budgets);
    }

    // ---- queries on the database ----

    /** Rows of a query (booked values as arguments), for exports. */
    public Cursor rawQuery(String sql, Object[] args) {
        // The returned cursor belongs to the caller, who must close it.
        return getDatabase().query(sql, args);
    }

    /** A LiveData of compute() that computes again when one of the tables changes. */
    private <T> LiveData<T> live(String[] tables, Callable<T> compute) {
        // inTransaction is false. Room runs compute on its query executor while the LiveData is
        // observed, and again after each change to a listed table.
        return getDatabase().getInvalidationTracker().createLiveData(tables, false, compute);
    }

    /**
     * Record rows carry their category, their account and the account's note-based balance, so
     * record lists must run again when any of these four tables changes.
     */
    private static final String[] RECORD_TABLES = {"RECORD", "CATEGORY", "PAY_ACCOUNT", "BALANCE_CHANGE_NOTE"};

    private double doubleOf(String sql, Object... args) {
        Cursor cursor = getDatabase().query(sql, args);
        try {
            // An empty result and a NULL first column both give 0, so MIN, MAX or SUM over no rows
            // read as 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0d;
        } finally {
            cursor.close();
        }
    }

    private long longOf(String sql, Object... args) {
        Cursor cursor = getDatabase().query(sql, args);
        try {
            // The same rules as doubleOf, for whole numbers.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    // ---- records: lists ----

    public LiveData<Record> getRecordLiveData(long id) {
        return live(RECORD_TABLES, () -> findRecord(id));
    }

    public LiveData<List<Record>> getRecordsByDate(String date) {
        return live(RECORD_TABLES, () -> dayRecords(date));
    }

    /** The days (yyyy-MM-dd) that have records. */
    public LiveData<List<String>> getRecordDates() {
        // Only RECORD is watched, since the days depend on nothing else. The query has no ORDER
        // BY, so callers must not rely on the order of the days.
        return live(new String[]{"RECORD"}, () -> {
            List<String> dates = new ArrayList<>();
            Cursor cursor = getDatabase().query("SELECT DISTINCT CREATE_DATE FROM RECORD", null);
            try {
                while (cursor.moveToNext()) {
                    dates.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return dates;
        });
    }

    /** The day of the oldest record, today when there is none. */
    public String getEarliestDate() {
        Cursor cursor = getDatabase().query("SELECT MIN(CREATE_DATE) FROM RECORD", null);
        try {
            // MIN over an empty table returns one row holding NULL, which is why the null check,
            // not moveToFirst alone, picks today.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : DateUtil.getToday();
        } finally {
            cursor.close();
        }
    }

    /** A list row for a balance note that belongs to no record. */
    private TransferBean toTransferBean(BalanceChangeNote note) {
        Context context = AppInfo.getApplication();
        TransferBean bean = new TransferBean();
        PayAccount account = getDatabase().getPayAccountDao().findById(note.getPayAccountId());
        // A note whose account no longer exists is shown under the empty account's name rather
        // than failing.
        bean.setPayAccountName(account == null ? PayAccount.getEmptyPayAccount().getName() : account.getName());
        Long otherId = note.getOtherPayAccountId();
        // The null check has to come before the comparison with -1, which unboxes the Long. An id
        // of -1 gets the create_pay_account text. Any other id is a transfer whose direction
        // follows the sign: a negative difference is money sent to the other account, a positive
        // one money received.
        if (otherId != null && otherId == -1L) {
            bean.setDescription(context.getString(R.string.create_pay_account));
        } else if (otherId != null) {
            PayAccount other = getDatabase().getPayAccountDao().findById(otherId);
            String otherName = other == null ? PayAccount.getEmptyPayAccount().getName() : other.getName();
            bean.setDescription(context.getString(note.getDifference() < 0 ? R.string.transfer_to : R.string.transfer_from, otherName));
        } else {
            // With no other account at all, the note is a plain balance change.
            bean.setDescription(context.getString(R.string.balance_change));
        }
        bean.setRemark(note.getRemark());
        bean.setMoney(note.getDifference());
        bean.setBalanceChangeNote(note);
        return bean;
    }

    /**
     * The home list without day headers: records and the notes of transfers and balance changes
     * (a transfer once, by its outgoing side), newest first, one page (pages start at 1).
     */
    public List<Object> records(int page, int size) {
        // Every record and every transfer note is loaded and sorted in memory before the page is
        // cut, so each page costs as much as the whole list.
        List<Object> rows = new ArrayList<>(fill(getDatabase().getRecordDao().findAll()));
        for (BalanceChangeNote note : getAllTransfers()) {
            // A note without a partner always appears. A paired note appears only when its
            // difference is negative.
            if (note.getOtherBalanceChangeNoteId() == null || note.getDifference() < 0) {
                rows.add(toTransferBean(note));
            }
        }
        // Sorts the keys as text, with b compared to a so the newest comes first. This needs a
        // record's date and time joined by a space to have the same form as the note's formatted
        // change time.
        Collections.sort(rows, (a, b) -> sortKey(b).compareTo(sortKey(a)));
        // Example: page 3 of size 20 over 45 rows gives from = 40 and rows 40 to 44. Page 4 gives
        // from = 45 and an empty list.
        int from = Math.min((page - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    private static String sortKey(Object row) {
        if (row instanceof Record) {
            Record record = (Record) row;
            return record.getCreateDate() + " " + record.getCreateTime();
        }
        // Any row that isn't a Record is taken to be a TransferBean; another type would throw
        // ClassCastException.
        long changeAt = ((TransferBean) row).getBalanceChangeNote().getChangeAt();
        return DateUtil.formatDate(changeAt, "yyyy-MM-dd HH:mm:ss");
    }

    public Observable<List<Object>> recordsObservable(int page, int size) {
        return Observable.fromCallable(() -> records(page, size));
    }

    /** The next page; lastDate is the day of the last row shown ("" when none). */
    public Observable<List<Object>> recordsObservable(int page, int size, String lastDate) {
        return recordsObservable(page, size);
    }

    /** Records grouped under a header per day with the day's income and expense. */
    private List<MonthRecordDetail> withDayHeaders(List<Record> records, String previousDate, Long categoryId) {
        List<MonthRecordDetail> rows = new ArrayList<>();
        // The day of the row just before this batch. A batch that carries on that day gets no new
        // header, so headers don't repeat across pages.
        String lastDate = previousDate;
        for (Record record : records) {
            // Records must come grouped by day, as in date order. A day that appears twice with
            // other days between would get two headers.
            if (!record.getCreateDate().equals(lastDate)) {
                MonthRecordDetail header = new MonthRecordDetail(true, record.getCreateDate());
                // Each header costs two sum queries, one per type. Budget type 1 counts every
                // record. A category id narrows the sums to that category, and a null id sums all
                // records of the day.
                header.setMoneyIn(sumMoney(record.getCreateDate(), record.getCreateDate(), TYPE_IN, 1, true, categoryId));
                header.setMoneyOut(sumMoney(record.getCreateDate(), record.getCreateDate(), TYPE_OUT, 1, true, categoryId));
                if (categoryId != null) {
                    header.setShowByCategory(true);
                    header.setSpecificCategoryId(categoryId);
                }
                rows.add(header);
                lastDate = record.getCreateDate();
            }
            // Records are filled here, one at a time, as they are wrapped.
            rows.add(new MonthRecordDetail(fill(record)));
        }
        return rows;
    }

    /** The day of the record just before a page, so a day started on an earlier page gets no second header. */
    private String dayBefore(Long categoryId, int offset) {
        // Offset 0 is the first page, so there is no record before it.
        if (offset <= 0) {
            return null;
        }
        // Reads the one record at offset - 1 through the same DAO paging. Example: page 3 of size
        // 20 has offset 40, so record 39 is read.
        List<Record> previous = getDatabase().getRecordDao().page(categoryId, 1, offset - 1);
        return previous.isEmpty() ? null : previous.get(0).getCreateDate();
    }

    /** The home list: a page of records (pages start at 1) under day headers. */
    public List<MonthRecordDetail> monthRecords(int page, int size) {
        // Pages start at 1, so page 1 gives offset 0.
        int offset = (page - 1) * size;
        return withDayHeaders(getDatabase().getRecordDao().page(null, size, offset), dayBefore(null, offset), null);
    }

    public Observable<List<MonthRecordDetail>> monthRecordsObservable(int page, int size) {
        return Observable.fromCallable(() -> monthRecords(page, size));
    }

    /** A category's records, a page at a time, under day headers. */
    public Observable<List<MonthRecordDetail>> queryRecords(int page, int size, long categoryId) {
        return Observable.fromCallable(() -> {
            int offset = (page - 1) * size;
            List<MonthRecordDetail> rows = withDayHeaders(getDatabase().getRecordDao().page(categoryId, size, offset),
                    dayBefore(categoryId, offset), categoryId);
            for (MonthRecordDetail row : rows) {
                // Headers in a category's list are marked with type -2. loadMonthRecordDetails
                // gives its headers the statement's type instead.
                if (row.isHeader) {
                    row.setType(-2);
                }
            }
            return rows;
        });
    }

    /** The records behind a statement row (its period, type, budget filter, category or account). */
    public Observable<List<MonthRecordDetail>> loadMonthRecordDetails(StatementListItem item, boolean isCategory,
                                                                      int budgetType, int page, int size) {
        return Observable.fromCallable(() -> {
            List<Object> args = new ArrayList<>();
            String where = filter(item.getDateFrom(), item.getDateTo(), item.getType(), budgetType, args);
            // For a category statement, the item's categoryId is the category. For an account
            // statement, the same field holds the pay account id, and null or -1 stands for
            // records without an account.
            if (isCategory) {
                where += " AND CATEGORY_ID = ?";
                args.add(item.getCategoryId());
            } else if (item.getCategoryId() == null || item.getCategoryId() == -1L) {
                where += " AND PAY_ACCOUNT_ID IS NULL";
            } else {
                where += " AND PAY_ACCOUNT_ID = ?";
                args.add(item.getCategoryId());
            }
            // The whole match is loaded and the page is cut in memory, so the day before the page
            // comes from the same list without another query.
            List<Record> all = getDatabase().getRecordDao().query(where, args.toArray());
            int from = Math.min((page - 1) * size, all.size());
            List<Record> pageRows = all.subList(from, Math.min(from + size, all.size()));
            String before = from > 0 ? all.get(from - 1).getCreateDate() : null;
            // Day headers sum by category only in category statements. Account statements get
            // headers with the day's totals over all records.
            List<MonthRecordDetail> rows = withDayHeaders(pageRows, before, isCategory ? item.getCategoryId() : null);
            for (MonthRecordDetail row : rows) {
                if (row.isHeader) {
                    row.setType(item.getType());
                }
            }
            return rows;
        });
    }

/** The records of the days from..to, under day headers (the history pages). */
    public List<MonthRecordDetail> rangeRecords(String from, String to) {
        List<Object> args = new ArrayList<>();
        // Type -1 and budget type 1 add no conditions, so only the days filter the rows. They come
        // in the DAO query's order, which withDayHeaders needs to be by day.
        return withDayHeaders(getDatabase().getRecordDao().query(filter(from, to, -1, 1, args), args.toArray()), null, null);
    }

    /** The notes a category's records had, most recent first, for the note picker. */
    public Observable<List<String>> getRemarks(long categoryId) {
        return Observable.fromCallable(() -> {
            List<String> remarks = new ArrayList<>();
            // Grouping by REMARK gives each text once, and ordering by its latest date, then
            // latest time, puts the most recently used note first. Empty and NULL remarks are left
            // out.
            Cursor cursor = getDatabase().query("SELECT REMARK FROM RECORD WHERE CATEGORY_ID = ? AND REMARK IS NOT NULL AND REMARK <> '' "
                    + "GROUP BY REMARK ORDER BY MAX(CREATE_DATE) DESC, MAX(CREATE_TIME) DESC", new Object[]{categoryId});
            try {
                while (cursor.moveToNext()) {
                    remarks.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return remarks;
        });
    }

    /**
     * Records whose note or category name holds the key ("*" or none: all), in the date range,
     * of the type (0 all, 1 expense, 2 income); a page of them and the sums of all found.
     */
    public Observable<LocalSearchBean> search(LocalSearchFilterBean filter, int page, int size) {
        return Observable.fromCallable(() -> {
            List<Object> args = new ArrayList<>();
            // An empty date counts as no bound, the same as null.
            String from = filter.getStartDate() == null || filter.getStartDate().length() == 0 ? null : filter.getStartDate().toString();
            String to = filter.getEndDate() == null || filter.getEndDate().length() == 0 ? null : filter.getEndDate().toString();
            // The search's codes differ from the record's: search 1 becomes OUT_OR_IN 1, search 2
            // becomes 0, and anything else becomes -1, which filter reads as both.
            int type = filter.getType() == 1 ? TYPE_OUT : filter.getType() == 2 ? TYPE_IN : -1;
            String where = filter(from, to, type, 1, args);
            String key = filter.getKey() == null ? "" : filter.getKey().toString().trim();
            // The key is trimmed first, so a blank key or "*" adds no text condition. The same
            // %key% pattern is bound twice, once for the note and once for the category-name
            // subquery. SQLite's LIKE ignores ASCII case, and a % or _ typed in the key acts as a
            // wildcard.
            if (!key.isEmpty() && !"*".equals(key)) {
                where += " AND (REMARK LIKE ? OR CATEGORY_ID IN (SELECT _id FROM CATEGORY WHERE CATEGORY_NAME LIKE ?))";
                args.add("%" + key + "%");
                args.add("%" + key + "%");
            }
            List<Record> all = getDatabase().getRecordDao().query(where, args.toArray());
            LocalSearchBean bean = new LocalSearchBean();
            bean.setPage(page);
            int start = Math.min((page - 1) * size, all.size());
            // Only the page's records are filled, so the extra category and account queries stay
            // within the page size.
            bean.setList(new ArrayList<>(fill(new ArrayList<>(all.subList(start, Math.min(start + size, all.size()))))));
            bean.setSumOfRecord(all.size());
            java.util.Set<Long> categories = new java.util.HashSet<>();
            double in = 0;
            double out = 0;
            // The totals and the category count cover every match, not just the page. A record
            // whose OUT_OR_IN is null or anything but 0 counts as expense. Records with no
            // category add null to the set and together count as one category.
            for (Record record : all) {
                categories.add(record.getCategoryId());
                if (record.getOutOrIn() != null && record.getOutOrIn() == TYPE_IN) {
                    in += record.getMoney();
                } else {
                    out += record.getMoney();
                }
            }
            bean.setSumOfCategory(categories.size());
            bean.setSumOfIn(in);
            bean.setSumOfOut(out);
            return bean;
        });
    }

    public void deleteRecordsByCategory(long categoryId) {
        getDatabase().getRecordDao().deleteByCategory(categoryId);
    }

    public void deleteRecordsOfAccount(long payAccountId) {
        getDatabase().getRecordDao().deleteByAccount(payAccountId);
    }

    public long countRecords(Long categoryId) {
        // A null categoryId binds NULL, and CATEGORY_ID = NULL matches nothing in SQL, so the
        // count is 0.
        return longOf("SELECT COUNT(*) FROM RECORD WHERE CATEGORY_ID = ?", categoryId);
    }

    public LiveData<Long> countRecordsLive(Long categoryId) {
        return live(new String[]{"RECORD"}, () -> countRecords(categoryId));
    }

    /** The records and balance notes of an account. */
    public long countRelatedItems(Long payAccountId) {
        // Only notes without a record are added, so a record and its own note don't count twice.
        // Example: 3 records and 5 notes, 3 of them tied to records, give 3 + 2 = 5.
        return longOf("SELECT COUNT(*) FROM RECORD WHERE PAY_ACCOUNT_ID = ?", payAccountId)
                + longOf("SELECT COUNT(*) FROM BALANCE_CHANGE_NOTE WHERE PAY_ACCOUNT_ID = ? AND RECORD_ID IS NULL", payAccountId);
    }

    public LiveData<Long> recordCount() {
        return live(new String[]{"RECORD"}, () -> getDatabase().getRecordDao().count());
    }

    public LiveData<Integer> categoryCount() {
        return live(new String[]{"CATEGORY"}, () -> getDatabase().getCategoryDao().count());
    }

    public LiveData<Integer> payAccountCount() {
        return live(new String[]{"PAY_ACCOUNT"}, () -> getDatabase().getPayAccountDao().count());
    }

    /** All-time total of a category's records of a type. */
    public LiveData<Double> sumAmount(long categoryId, int type) {
        // Covers all dates with no budget filter; TOTAL keeps a category with no records at 0.
        return live(new String[]{"RECORD"}, () -> doubleOf("SELECT TOTAL(MONEY) FROM RECORD WHERE CATEGORY_ID = ? AND OUT_OR_IN = ?", categoryId, type));
    }

    // ---- statements ----

    /** The days from..to (both included); Long.MAX for an open range. */
    private static int days(String from, String to) {
        // Counts the whole days between the two parsed dates and adds one, so both ends count. The
        // same day twice gives 1; Monday to Sunday gives 7. Both ends are needed, and statements
        // only call this when both are set.
        java.util.Date start = DateUtil.parseDate(from);
        java.util.Date end = DateUtil.parseDate(to);
        return (int) ((end.getTime() - start.getTime()) / 86_400_000L) + 1;
    }

    /**
     * Calendar carries across month and year ends: the 1st of a month shifted by -1 gives the last
     * day of the month before.
     */
    private static String shiftDays(String day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.parseDate(day));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DateUtil.formatDay(calendar.getTime());
    }

    /**
     * One row of the GROUP BY in groups: the category or account id, the total money and the
     * number of records.
     */
    private static final class Group {
        Long id;
        double money;
        int count;
    }

    private Map<Long, Group> groups(String from, String to, int type, int budgetType, String ids, boolean byCategory) {
        List<Object> args = new ArrayList<>();
        String column = byCategory ? "CATEGORY_ID" : "PAY_ACCOUNT_ID";
        String where = filter(from, to, type, budgetType, args);
        // ids is pasted in as ready-made SQL, so it must include its parentheses. It always
        // filters on CATEGORY_ID, also when grouping by account.
        if (ids != null) {
            where += " AND CATEGORY_ID IN " + ids;
        }
        // LinkedHashMap keeps the order the groups came back in.
        Map<Long, Group> groups = new LinkedHashMap<>();
        Cursor cursor = getDatabase().query("SELECT " + column + ", TOTAL(MONEY), COUNT(*) FROM RECORD " + where
                + " GROUP BY " + column, args.toArray());
        try {
            while (cursor.moveToNext()) {
                Group group = new Group();
                // Records without a category or account form one group of their own, under the key
                // null.
                group.id = cursor.isNull(0) ? null : cursor.getLong(0);
                group.money = cursor.getDouble(1);
                group.count = cursor.getInt(2);
                groups.put(group.id, group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    /**
     * A statement row per category (byCategory) or pay account: its total, share of all and count
     * in the period, and the same for the period of equal length just before it.
     */
    private List<StatementListItem> statements(String from, String to, int type, int budgetType, String ids, boolean byCategory) {
        Map<Long, Group> groups = groups(from, to, type, budgetType, ids, byCategory);
        // The total across all groups is the base of every row's share.
        double all = 0;
        for (Group group : groups.values()) {
            all += group.money;
        }
        Map<Long, Group> previous = new HashMap<>();
        String previousFrom = null;
        String previousTo = null;
        // The earlier period has as many days as this one and ends the day before from. Example:
        // the 1st to the 30th is 30 days, so the earlier period runs from 30 days before the 1st
        // to the day before it. With an open end there is no earlier period, and no row gets
        // previous data.
        if (from != null && to != null) {
            int length = days(from, to);
            previousTo = shiftDays(from, -1);
            previousFrom = shiftDays(from, -length);
            previous = groups(previousFrom, previousTo, type, budgetType, ids, byCategory);
        }
        List<StatementListItem> items = new ArrayList<>();
        for (Group group : groups.values()) {
            StatementListItem item = new StatementListItem();
            item.setCategoryId(group.id);
            if (byCategory) {
                // A group id that no longer matches a category shows as Category.unknow(), and a
                // missing colour falls back to a fixed one.
                Category category = group.id == null ? null : getDatabase().getCategoryDao().findById(group.id);
                Category shown = category == null ? Category.unknow() : category;
                item.setCategoryName(shown.getCategoryName());
                item.setCategoryColor(shown.getCategoryColor() == null ? 0xFF9E9E9E : shown.getCategoryColor());
            } else {
                PayAccount account = group.id == null ? null : getDatabase().getPayAccountDao().findById(group.id);
                item.setCategoryName(account == null ? PayAccount.getEmptyPayAccount().getName() : account.getName());
                // An account colour of 0 counts as no colour and gets the same fallback.
                item.setCategoryColor(account == null || account.getColor() == 0 ? 0xFF9E9E9E : account.getColor());
            }
            item.setMoneyOfCategory(group.money);
            item.setMoneyOfAll(all);
            // A zero total makes every share 0 instead of dividing by zero. Example: groups of 30
            // and 70 give shares of 0.3 and 0.7.
            item.setPercentage(all == 0 ? 0f : (float) (group.money / all));
            item.setCount(group.count);
            item.setDateFrom(from);
            item.setDateTo(to);
            item.setType(type);
            item.setBudgetType(budgetType);
            item.setCategory(byCategory);
            item.setPreviousDateFrom(previousFrom);
            item.setPreviousDateTo(previousTo);
            // Matched by id, so a group new in this period has no previous data, and one present
            // only in the earlier period gets no row.
            Group before = previous.get(group.id);
            item.setHasPreviousData(before != null);
            if (before != null) {
                item.setPreviousMoneyOfCategory(before.money);
                item.setPreviousCount(before.count);
            }
            items.add(item);
        }
        Collections.sort(items, new AmountDescComparator<>());
        return items;
    }

    public List<StatementListItem> queryCategoryRecords(String from, String to, int type, int budgetType, String ids, boolean flag) {
        // Rows per category: statements with byCategory true.
        return statements(from, to, type, budgetType, ids, true);
    }

    public List<StatementListItem> getStatistics(String from, String to, int type, int budgetType, String ids, boolean flag) {
        return queryCategoryRecords(from, to, type, budgetType, ids, flag);
    }

    public List<StatementListItem> queryRecords(String from, String to, int type, int budgetType, String ids, boolean flag) {
        // Rows per pay account: statements with byCategory false.
        return statements(from, to, type, budgetType, ids, false);
    }

    public List<StatementListItem> getStatisticsSorted(String from, String to, int type, int budgetType, String ids, boolean flag) {
        return queryRecords(from, to, type, budgetType, ids, flag);
    }

    /** The statement forms with the defaults of the bits in mask: 16 leaves the ids out, 32 the flag. */
    public static List<StatementListItem> queryCategoryRecords$default(AccountRepository repository, String from, String to, int type,
                                                                       int budgetType, String ids, boolean flag, int mask, Object marker) {
        return repository.queryCategoryRecords(from, to, type, budgetType, (mask & 16) != 0 ? null : ids, (mask & 32) == 0 && flag);
    }

    public static List<StatementListItem> queryRecords$default(AccountRepository repository, String from, String to, int type,
                                                               int budgetType, String ids, boolean flag, int mask, Object marker) {
        return repository.queryRecords(from, to, type, budgetType, (mask & 16) != 0 ? null : ids, (mask & 32) == 0 && flag);
    }

    public LiveData<List<StatementListItem>> queryStatements(String from, String to, int type, int budgetType) {
        // Watches all four record tables, since rows read category and account names and colours.
        return live(RECORD_TABLES, () -> queryCategoryRecords(from, to, type, budgetType, null, false));
    }

    public LiveData<List<StatementListItem>> queryStatementsDetailed(String from, String to, int type, int budgetType) {
        return live(RECORD_TABLES, () -> queryRecords(from, to, type, budgetType, null, false));
    }

    /** Sums and counts of income and expense in the period. */
    public LiveData<StatisticsOverview> queryOverview(String from, String to, int budgetType, String ids, boolean isTimeRange) {
        // Runs one TOTAL and COUNT query per type, income first. Only RECORD is watched.
        return live(new String[]{"RECORD"}, () -> {
            StatisticsOverview overview = new StatisticsOverview();
            overview.setDateFrom(from);
            overview.setDateTo(to);
            for (int type : new int[]{TYPE_IN, TYPE_OUT}) {
                List<Object> args = new ArrayList<>();
                String where = filter(from, to, type, budgetType, args);
                if (ids != null) {
                    where += " AND CATEGORY_ID IN " + ids;
                }
                Cursor cursor = getDatabase().query("SELECT TOTAL(MONEY), COUNT(*) FROM RECORD " + where, args.toArray());
                try {
                    // An aggregate without GROUP BY always returns one row, so moveToFirst
                    // succeeds even with no records, giving 0 and 0.
                    cursor.moveToFirst();
                    if (type == TYPE_IN) {
                        overview.setSumMoneyIn(cursor.getDouble(0));
                        overview.setCountRecordIn(cursor.getInt(1));
                    } else {
                        overview.setSumMoneyOut(cursor.getDouble(0));
                        overview.setCountRecordOut(cursor.getInt(1));
                    }
                } finally {
                    cursor.close();
                }
            }
            return overview;
        });
    }

    // ---- categories: screens ----

    public LiveData<List<Category>> getCategories() {
        return live(new String[]{"CATEGORY"}, this::getAllCategories);
    }

    public LiveData<List<Category>> getActivateCategories() {
        return live(new String[]{"CATEGORY"}, () -> getDatabase().getCategoryDao().findByActivate(true));
    }

    public LiveData<List<Category>> getUnActivateCategories() {
        return live(new String[]{"CATEGORY"}, () -> getDatabase().getCategoryDao().findByActivate(false));
    }

    public LiveData<Category> getCategoryLive(long id) {
        return live(new String[]{"CATEGORY"}, () -> getDatabase().getCategoryDao().findById(id));
    }

    public int getMaxSerialNumber() {
        return getDatabase().getCategoryDao().maxSerial();
    }

    public int getMaxCategorySerialNumber() {
        return getMaxSerialNumber();
    }

    public long insertCategory(Category category) {
        return saveCategory(category);
    }

    public void updateCategory(Category category) {
        // Goes through saveCategory, so a category without an id is inserted as a new one instead
        // of updated.
        saveCategory(category);
    }

    public void updateCategories(List<Category> categories) {
        saveCategories(categories);
    }

    public void deleteCategory(long id) {
        getDatabase().getCategoryDao().deleteById(id);
    }

    public void deleteCategory(Category category) {
        deleteCategory(category.getCategoryId());
    }

    // ---- pay accounts: screens and balances ----

    public LiveData<PayAccount> getPayAccountLiveData(Long id) {
        // Notes are watched too, since the account's balance comes from them.
        return live(new String[]{"PAY_ACCOUNT", "BALANCE_CHANGE_NOTE"}, () -> getPayAccount(id));
    }

    public void updatePayAccount(PayAccount payAccount) {
        insertPayAccount(payAccount);
    }

    public LiveData<Double> getBalanceLiveData(long accountId) {
        return live(new String[]{"BALANCE_CHANGE_NOTE"}, () -> getBalance(accountId));
    }

    /** The sum of the included (and not hidden) accounts' balances. */
    public double totalBalance() {
        double total = 0;
        // With (false, true), not-included accounts are left out and hidden ones are counted.
        // Every balance comes from withBalance, so this costs one query per account plus one.
        for (PayAccount account : getPayAccounts(false, true)) {
            total += account.getBalance();
        }
        return total;
    }

    /** An account's balance just after a note: the notes changed before it, and it. */
    private double balanceUntil(long accountId, BalanceChangeNote note) {
        // Orders the notes by CHANGE_AT and breaks ties by _id, so notes at the same instant count
        // in id order, and the note itself is always included. Example: +100 at t1, then -30 (id
        // 7) and +50 (id 9) both at t2; for note 7 the result is 100 - 30 = 70.
        return doubleOf("SELECT TOTAL(DIFFERENCE) FROM BALANCE_CHANGE_NOTE WHERE PAY_ACCOUNT_ID = ? AND (CHANGE_AT < ? OR (CHANGE_AT = ? AND _id <= ?))",
                accountId, note.getChangeAt(), note.getChangeAt(), note.getId());
    }

    public LiveData<Double> getBalanceDiff(Long accountId, Long noteId) {
        return live(new String[]{"BALANCE_CHANGE_NOTE"}, () -> {
            BalanceChangeNote note = getBalanceChangeNote(noteId);
            // A missing note or account gives 0.
            return note == null || accountId == null ? 0d : balanceUntil(accountId, note);
        });
    }

    /** The account's balance right after the record's note. */
    public LiveData<Double> getBalanceUntilRecord(Long accountId, Long recordId) {
        return live(new String[]{"BALANCE_CHANGE_NOTE", "RECORD"}, () -> {
            Record record = recordId == null ? null : getDatabase().getRecordDao().findById(recordId);
            BalanceChangeNote note = record == null ? null : getBalanceChangeNote(record.getBalanceChangeNoteId());
            if (accountId == null) {
                return 0d;
            }
            // A record without a note, or whose note is gone, reports the account's whole current
            // balance instead.
            return note == null ? getBalance(accountId) : balanceUntil(accountId, note);
        });
    }

    /** Every account back to 0: all balance notes go. */
    public void initAllBalance() {
        // Balances are only sums of notes, so deleting every note, from records and transfers
        // alike, brings every account to 0.
        getDatabase().getBalanceChangeNoteDao().deleteAll();
    }

    /** Takes the records' effect off the balances (and the transfers' too when asked). */
    public void rollbackBalances(boolean includeTransfers) {
        // Record notes carry a RECORD_ID, and paired transfer notes an
        // OTHER_BALANCE_CHANGE_NOTE_ID. Only these kinds go, so plain balance changes stay.
        DaoQueries.execute(getDatabase(), includeTransfers ? "DELETE FROM BALANCE_CHANGE_NOTE WHERE RECORD_ID IS NOT NULL OR OTHER_BALANCE_CHANGE_NOTE_ID IS NOT NULL"
                : "DELETE FROM BALANCE_CHANGE_NOTE WHERE RECORD_ID IS NOT NULL");
        // After the delete no record has a note left, so every record's link is cleared.
        DaoQueries.execute(getDatabase(), "UPDATE RECORD SET BALANCE_CHANGE_NOTE_ID = NULL");
    }

    public LiveData<BalanceChangeNote> getBalanceChangeNoteLiveData(Long id) {
        return live(new String[]{"BALANCE_CHANGE_NOTE"}, () -> getBalanceChangeNote(id));
    }

    /** An account's notes, newest change first, a page at a time (pages start at 1). */
    public Observable<List<BalanceChangeNote>> queryBalanceChangeNotes(long accountId, int page, int size) {
        // Skips (page - 1) * size notes: page 2 of size 20 skips 20.
        return Observable.fromCallable(() -> getDatabase().getBalanceChangeNoteDao().findByAccountPage(accountId, size, (page - 1) * size));
    }

    /** The records' balance notes made again; records without an account get a note on account -1. */
    public void refreshWithTransfers() {
        rebuildRecordNotes(true);
    }

    /** The records' balance notes made again; records without an account get none. */
    public void refreshWithoutTransfers() {
        rebuildRecordNotes(false);
    }

    private void rebuildRecordNotes(boolean withoutAccountToo) {
        // All record notes are deleted first, so running this again doesn't double the balances.
        // Transfer and plain balance notes stay.
        DaoQueries.execute(getDatabase(), "DELETE FROM BALANCE_CHANGE_NOTE WHERE RECORD_ID IS NOT NULL");
        List<Record> records = getDatabase().getRecordDao().findAll();
        List<BalanceChangeNote> notes = new ArrayList<>();
        for (Record record : records) {
            // In this mode, records without an account lose their note link and get no note.
            if (record.getPayAccountId() == null && !withoutAccountToo) {
                record.setBalanceChangeNoteId(null);
                continue;
            }
            BalanceChangeNote note = new BalanceChangeNote();
            note.setId(IdGenerator.nextId());
            note.setRecordId(record.getId());
            // -1 stands for no account, so such notes add only to the balance of account -1.
            note.setPayAccountId(record.getPayAccountId() == null ? -1L : record.getPayAccountId());
            boolean out = record.getOutOrIn() != null && record.getOutOrIn() == TYPE_OUT;
            // An expense subtracts; income or a null type adds. Example: an expense of 25 becomes
            // -25.
            note.setDifference(out ? -record.getMoney() : record.getMoney());
            java.util.Date day = DateUtil.parseDate(record.getCreateDate());
            // Only the record's date sets the change time; its time column is not used. A date
            // DateUtil can't parse gives null and falls back to now.
            note.setChangeAt(day == null ? System.currentTimeMillis() : day.getTime());
            note.setCreateAt(System.currentTimeMillis());
            record.setBalanceChangeNoteId(note.getId());
            notes.add(note);
        }
        getDatabase().getBalanceChangeNoteDao().insertAll(notes);
        // The notes go in first, then every record is saved again with its new note id, or with
        // null.
        saveRecords(records);
    }

    // ---- budgets: texts ----

    /** This accounting month's budget less its expenses counted in the budget. */
    public String getBudgetBalanceText() {
        int firstDay = AppPrefs.getFirstDay();
        // Sums the firstDay setting's range from getLastDay to getMonthEnd. Budget type 2 counts
        // only expenses not excepted from the budget. Example: a budget of 3000 and 1200 spent
        // give 1800, then formatted.
        double spent = sum(DateUtil.getLastDay(firstDay), DateUtil.getMonthEnd(firstDay), TYPE_OUT, 2);
        return MoneyFormatter.format(balance() - spent);
    }

    /** The month's budget, as the budget field's hint. */
    public String getBudgetHint(String month) {
        return MoneyFormatter.format(budgetOf(month));
    }

    // ---- settings actions ----

    /** The work the display settings run on the data. */
    public final class Db {
        private Db() {
        }

        public void execute(Function0<Unit> block) {
            // Runs the block in one transaction of this repository's database.
            runInTransaction(block);
        }

        /** Clears the records' balance notes and makes them again, now also for records without an account. */
        public void clearAll() {
            refreshWithTransfers();
        }

        /** Brings the records' balance notes back in line without notes for records without an account. */
        public void sync() {
            refreshWithoutTransfers();
        }
    }

    public Db getDb() {
        return new Db();
    }
}
