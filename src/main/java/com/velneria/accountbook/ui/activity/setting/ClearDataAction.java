/*
 * Zero-argument function, run by ClearDataMapper through the db's execute, that calls clearAll on
 * the repository's shared db; invoke delegates to runClear and returns Unit.
 */
package com.velneria.accountbook.ui.activity.setting;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.velneria.accountbook.data.AccountRepository;

final class ClearDataAction extends Lambda implements Function0 {
    public static final ClearDataAction INSTANCE = new ClearDataAction();

    ClearDataAction() {
        super(0);
    }

    /**
     * Runs clearAll, then returns Unit.INSTANCE as its result.
     */
    @Override
    public Object invoke() {
        runClear();
        return Unit.INSTANCE;
    }

    public final void runClear() {
        AccountRepository.INSTANCE.getDb().clearAll();
    }
}
