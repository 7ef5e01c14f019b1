package com.velneria.accountbook.ui.activity.setting;

import e.a.g0.f_2;

/**
 * Only logs the failure. The transfer-on-home preference is left unsaved.
 */
final class ClearDataErrorHandler<T> implements f_2<Throwable> {
    public static final ClearDataErrorHandler INSTANCE = new ClearDataErrorHandler();

    ClearDataErrorHandler() {
    }

    @Override
    public final void a(Throwable error) {
        error.printStackTrace();
    }
}
