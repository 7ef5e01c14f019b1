/*
 * Wipes and reseeds the account data as a no-argument function, built to be handed to
 * AccountRepository.runInTransaction. clearData calls clearAllTables, reinserts default categories
 * and accounts using the lock screen's context, then clears the repository cache and notifies of
 * the wipe.
 */
package com.velneria.accountbook.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.velneria.accountbook.data.AccountRepository;

final class ClearDataTask extends Lambda<Unit> implements Function0<Unit> {

    final AccountRepository repo;
    final SecurityLockActivity activity;

    ClearDataTask(AccountRepository repository, SecurityLockActivity activity) {
        super(0);
        this.repo = repository;
        this.activity = activity;
    }

    @Override
public Unit invoke() {
        clearData();
return Unit.INSTANCE;
    }

    public final void clearData() {
        repo.clearAllTables();
        repo.insertDefaultCategories(SecurityLockActivity.getActivityContext(activity));
        repo.insertDefaultAccounts(SecurityLockActivity.getActivityContext(activity));
        repo.clearCache();
        repo.notifyDataCleared();
    }
}
