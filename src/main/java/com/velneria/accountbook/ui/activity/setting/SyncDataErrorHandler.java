/*
 * Error consumer for the sync chain that only prints the stack trace; ValueSaver then never runs,
 * so the preference stays unwritten.
 */
package com.velneria.accountbook.ui.activity.setting;

import io.reactivex.functions.Consumer;

final class SyncDataErrorHandler<T> implements Consumer<Throwable> {
    public static final SyncDataErrorHandler INSTANCE = new SyncDataErrorHandler();

    SyncDataErrorHandler() {
    }

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
    }
}
