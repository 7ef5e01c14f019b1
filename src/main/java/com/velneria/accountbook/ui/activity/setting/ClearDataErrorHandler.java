/*
 * Error consumer for the clear-data chain that only prints the stack trace; nothing else is done
 * with the failure.
 */
package com.velneria.accountbook.ui.activity.setting;

import io.reactivex.functions.Consumer;

final class ClearDataErrorHandler<T> implements Consumer<Throwable> {
    public static final ClearDataErrorHandler INSTANCE = new ClearDataErrorHandler();

    ClearDataErrorHandler() {
    }

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
    }
}
