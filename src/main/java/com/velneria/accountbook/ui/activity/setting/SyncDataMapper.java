package com.velneria.accountbook.ui.activity.setting;

import com.velneria.accountbook.data.AccountRepository;

import e.a.g0.n;

/**
 * Ignores its input and always returns true. Any exception from execute goes to the error handler
 * instead.
 */
final class SyncDataMapper implements n<Integer, Boolean> {
    public static final SyncDataMapper INSTANCE = new SyncDataMapper();

    @Override
    public final Boolean a(Integer num) {
        AccountRepository.INSTANCE.getDb().execute(SyncDataAction.INSTANCE);
        return true;
    }
}
