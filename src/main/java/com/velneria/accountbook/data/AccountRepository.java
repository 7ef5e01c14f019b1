package com.velneria.accountbook.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.data.dao.BudgetHistoryDao;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory;
import com.velneria.accountbook.model.DatabaseEntity.Category;
import com.velneria.accountbook.model.DatabaseEntity.PayAccount;
import com.velneria.accountbook.model.DatabaseEntity.Record;
import com.velneria.accountbook.ui.dialog.CurrentMonthKt;
import com.velneria.accountbook.util.IdGenerator;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util.AppInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The one door to the account book's data: records, categories, pay accounts with their balance
 * notes, and budgets, over the Room database AccountBook.db (or, through open(path), another
 * database file).
 */
public final class AccountRepository {
    public static final Companion Companion = new Companion();
    public static final AccountRepository instance = new AccountRepository(null);
    public static final AccountRepository INSTANCE = instance;

    /** A record's type: 0 income, 1 expense. */
    public static final int TYPE_IN = 0;
    public static final int TYPE_OUT = 1;

    private static final Executor IO = Executors.newSingleThreadExecutor();

    private AccountBookDatabase database;

    private AccountRepository(AccountBookDatabase database) {
        this.database = database;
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

    public AccountRepository get() {
        return this;
    }

    public AccountRepository getRepository() {
        return this;
    }

    /** A repository over another database file (a backup being restored), migrated like the app's own. */
    public AccountRepository open(String dbFile) {
        return new AccountRepository(AccountBookDatabase.Companion.buildDatabase(AppInfo.getApplication(), dbFile));
    }

    public synchronized AccountBookDatabase getDatabase() {
        if (database == null) {
            database = AccountBookDatabase.Companion.getDatabase(AppInfo.getApplication());
        }
        return database;
    }

    /** Closes the file (before it is copied); the next query opens it again. */
    public void closeDatabase() {
        getDatabase().close();
    }

// ---- clearing ----

    public void clearAllTables() {
        getDatabase().clearAllTables();
    }

    /** The sixteen default categories into an empty CATEGORY table. */
    public void insertDefaultCategories(Context context) {
        Migration1To12.insertDefaultCategories(getDatabase().getOpenHelper().getWritableDatabase(), context);
    }

    /** Drops the app's temporary files (exports, copies of pictures and backups). */
    public void clearCache() {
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
        getDatabase().getInvalidationTracker().refreshVersionsAsync();
    }

    // ---- transactions and table changes ----

    public void runInTransaction(Function0<Unit> block) {
        getDatabase().runInTransaction(new InvokeRunnable(block));
    }

    public void runTransaction(Function0<Unit> block) {
        runInTransaction(block);
    }

    public <V> V runInTransaction(Callable<V> block) {
        return getDatabase().runInTransaction(block);
    }

    /** Changes to the named tables, as the set of tables that changed last. */
    @SuppressWarnings("unchecked")
    public LiveData<java.util.Set<String>> listenTables(String table, String... tables) {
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
        if (record != null) {
            Long categoryId = record.getCategoryId();
            record.setCategorySimple(categoryId == null ? null : getDatabase().getCategoryDao().findById(categoryId));
            record.setPayAccount(record.getPayAccountId() == null ? null : getPayAccount(record.getPayAccountId()));
        }
        return record;
    }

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
        return getDatabase().getRecordDao().findAll();
    }

    public List<Record> dayRecords(String date) {
        return fill(getDatabase().getRecordDao().findByDate(date));
    }

    /** New records (null id) get an id first. */
    public void saveRecord(Record record) {
        if (record.getId() == null) {
            record.setId(IdGenerator.nextId());
        }
        List<Record> one = new ArrayList<>();
        one.add(record);
        getDatabase().getRecordDao().insertAll(one);
    }

    public void saveRecords(List<Record> records) {
        getDatabase().getRecordDao().insertAll(records);
    }

    public void deleteRecord(Long id) {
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
        StringBuilder where = new StringBuilder("WHERE 1 = 1");
        if (from != null) {
            where.append(" AND CREATE_DATE >= ?");
            args.add(from);
        }
        if (to != null) {
            where.append(" AND CREATE_DATE <= ?");
            args.add(to);
        }
        if (type == TYPE_IN || type == TYPE_OUT) {
            where.append(" AND OUT_OR_IN = ?");
            args.add(type);
        }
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
        if (id != null) {
            where += byCategory ? " AND CATEGORY_ID = ?" : " AND PAY_ACCOUNT_ID = ?";
            args.add(id);
        }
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
        if (account != null && account.getId() != null) {
            account.setBalance(getBalance(account.getId()));
        }
        return account;
    }

    public PayAccount getPayAccount(Long id) {
        return id == null ? null : withBalance(getDatabase().getPayAccountDao().findById(id));
    }

    public PayAccount findPayAccount(Long id) {
        return getPayAccount(id);
    }

    public PayAccount getPayAccountById(Long id) {
        return getPayAccount(id);
    }

    public PayAccount findPayAccountByName(String name) {
        return withBalance(getDatabase().getPayAccountDao().findByName(name));
    }

    /** The accounts with their balances; not-included and hidden ones only when asked for. */
    public List<PayAccount> getPayAccounts(boolean includeNotInclusive, boolean includeHidden) {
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
        return new MutableLiveData<>(getDatabase().getPayAccountDao().count());
    }

    /** The number of accounts a transfer can use (the visible ones), already in the LiveData. */
    public LiveData<Integer> countTransferAccounts() {
        return new MutableLiveData<>(getDatabase().getPayAccountDao().find(true, false).size());
    }

    /** The starting accounts: one per kind of pay_account_type but the last ("other"). */
    public void insertDefaultAccounts(Context context) {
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
            insertPayAccount(account);
        }
    }

    /** First start: the starting accounts; not again after. */
    public void insertDefaultPayAccount(Context context) {
        insertDefaultAccounts(context);
        AppPrefs.setFirstRun(false);
        AppPrefs.setNeedInitPayAccount(false);
    }

    /** An install from before pay accounts that has none gets the starting accounts once. */
    public void insertDefaultTransferAccount(Context context) {
        insertDefaultAccounts(context);
        AppPrefs.setNeedInitPayAccount(false);
    }

    // ---- balance notes ----

    /** An account's balance: the sum of its notes' differences. */
    public double getBalance(long accountId) {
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
        runInTransaction(() -> {
            for (BalanceChangeNote note : notes) {
                saveBalanceChangeNote(note);
            }
            return Unit.INSTANCE;
        });
    }

    public List<BalanceChangeNote> getAllTransfers() {
        return getDatabase().getBalanceChangeNoteDao().findTransfers();
    }

    public void saveTransfers(List<BalanceChangeNote> notes) {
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
            String next = nextMonth(month);
            BudgetHistory following = dao.findLatestUntilMonth(next);
            if (following != null && !next.equals(following.getMonth())) {
                rows.add(new BudgetHistory(0, next, following.getBudget(), now, now, null));
            }
        }
        BudgetHistory current = dao.findByMonth(month);
        rows.add(new BudgetHistory(current == null ? 0 : current.getId(), month, amount,
                current == null ? now : current.getCreateAt(), now, null));
        dao.insertAll(rows);
    }

    /** yyyy-MM of the month after. */
    static String nextMonth(String month) {
        int year = Integer.parseInt(month.substring(0, 4));
        int monthOfYear = Integer.parseInt(month.substring(5, 7));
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
}
