package com.velneria.accountbook.ui.activity.setting;

import f.q;
import f.x.c.a_2;
import f.x.d.k;

import com.velneria.accountbook.data.AccountRepository;

/**
 * No-argument callable passed to execute; it calls sync on the database.
 */
final class SyncDataAction extends k implements a_2 {
    public static final SyncDataAction INSTANCE = new SyncDataAction();

    SyncDataAction() {
        super(0);
    }

    /**
     * Runs sync, then returns q.a as its result.
     */
    @Override
    public Object b() {
        runSync();
        return q.a;
    }

    public final void runSync() {
        AccountRepository.INSTANCE.getDb().sync();
    }
}
