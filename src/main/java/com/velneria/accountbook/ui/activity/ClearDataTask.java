package com.velneria.accountbook.ui.activity;

import f.q;
import f.x.d.k;

import com.velneria.accountbook.data.AccountRepository;

/**
 * Work that SecurityLockActivity.clearAllData runs inside one repository transaction.
 */
final class ClearDataTask extends k implements f.x.c.a_2 {

    final AccountRepository repo;
    final SecurityLockActivity activity;

    ClearDataTask(AccountRepository repository, SecurityLockActivity activity) {
        super(0);
        this.repo = repository;
        this.activity = activity;
    }

    @Override
    public Object b() {
        clearData();
        return q.a;
    }

    /**
     * Tables are wiped before the defaults go back in, and the cache is cleared afterwards.
     */
    public final void clearData() {
        repo.clearAllTables();
        repo.insertDefaultCategories(SecurityLockActivity.getActivityContext(activity));
        repo.insertDefaultAccounts(SecurityLockActivity.getActivityContext(activity));
        repo.clearCache();
        repo.notifyDataCleared();
    }
}
