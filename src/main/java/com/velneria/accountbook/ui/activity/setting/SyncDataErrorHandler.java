package com.velneria.accountbook.ui.activity.setting;

import e.a.g0.f_2;

/**
 * Only logs the failure, so the preference keeps its previous value.
 */
final class SyncDataErrorHandler<T> implements f_2<Throwable> {
    public static final SyncDataErrorHandler INSTANCE = new SyncDataErrorHandler();

    SyncDataErrorHandler() {
    }

    @Override
    public final void a(Throwable error) {
        error.printStackTrace();
    }
}
