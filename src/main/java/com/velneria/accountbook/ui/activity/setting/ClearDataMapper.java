package com.velneria.accountbook.ui.activity.setting;

import com.velneria.accountbook.data.AccountRepository;

import e.a.g0.n;

/**
 * Ignores its input and always returns true. Any exception from execute goes to the error handler
 * instead.
 */
final class ClearDataMapper implements n<Integer, Boolean> {
    public static final ClearDataMapper INSTANCE = new ClearDataMapper();

    @Override
    public final Boolean a(Integer num) {
        AccountRepository.INSTANCE.getDb().execute(ClearDataAction.INSTANCE);
        return true;
    }
}
