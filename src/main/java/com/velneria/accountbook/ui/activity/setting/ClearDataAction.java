package com.velneria.accountbook.ui.activity.setting;

import f.q;
import f.x.c.a_2;
import f.x.d.k;

import com.velneria.accountbook.data.AccountRepository;

/**
 * No-argument callable passed to execute; it wipes the whole database.
 */
final class ClearDataAction extends k implements a_2 {
    public static final ClearDataAction INSTANCE = new ClearDataAction();

    ClearDataAction() {
        super(0);
    }

    /**
     * Runs clearAll, then returns q.a as its result.
     */
    @Override
    public Object b() {
        runClear();
        return q.a;
    }

    public final void runClear() {
        AccountRepository.INSTANCE.getDb().clearAll();
    }
}
