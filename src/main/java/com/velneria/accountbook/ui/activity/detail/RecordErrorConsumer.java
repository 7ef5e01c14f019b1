/*
 * Shared RxJava error handler for the record reload stream: prints the throwable's stack trace,
 * then shows the generic error toast resource.
 */
package com.velneria.accountbook.ui.activity.detail;

import app.util.ToastUtils;

import com.velneria.chaojiwudi.R;

import io.reactivex.functions.Consumer;

final class RecordErrorConsumer<T> implements Consumer<Throwable> {
    public static final RecordErrorConsumer INSTANCE = new RecordErrorConsumer<>();

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
        ToastUtils.showToastRes(R.string.error);
    }

    RecordErrorConsumer() {
    }
}
