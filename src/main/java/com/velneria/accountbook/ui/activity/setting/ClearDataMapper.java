/*
 * Maps the ignored dummy input to true after running ClearDataAction through the repository db's
 * execute, so the subscriber can save afterwards.
 */
package com.velneria.accountbook.ui.activity.setting;

import com.velneria.accountbook.data.AccountRepository;

import io.reactivex.functions.Function;

final class ClearDataMapper implements Function<Integer, Boolean> {
    public static final ClearDataMapper INSTANCE = new ClearDataMapper();

    @Override
    public final Boolean apply(Integer num) {
        AccountRepository.INSTANCE.getDb().execute(ClearDataAction.INSTANCE);
        return true;
    }
}
