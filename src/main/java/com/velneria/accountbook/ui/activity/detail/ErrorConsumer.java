/*
 * Shared RxJava error handler that prints the failing throwable's stack trace and shows the
 * generic error toast from string resources.
 */
package com.velneria.accountbook.ui.activity.detail;

import app.util.ToastUtils;

import com.velneria.chaojiwudi.R;

import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer<>();

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
        ToastUtils.showToastRes(R.string.error);
    }

    ErrorConsumer() {
    }
}
