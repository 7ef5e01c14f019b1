/*
 * Zero-argument function, run by SyncDataMapper through the db's execute, that calls sync on the
 * repository's shared db; invoke delegates to runSync and returns Unit.
 */
package com.velneria.accountbook.ui.activity.setting;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.velneria.accountbook.data.AccountRepository;

final class SyncDataAction extends Lambda implements Function0 {
    public static final SyncDataAction INSTANCE = new SyncDataAction();

    SyncDataAction() {
        super(0);
    }

    /**
     * Runs sync, then returns Unit.INSTANCE as its result.
     */
    @Override
    public Object invoke() {
        runSync();
        return Unit.INSTANCE;
    }

    public final void runSync() {
        AccountRepository.INSTANCE.getDb().sync();
    }
}
