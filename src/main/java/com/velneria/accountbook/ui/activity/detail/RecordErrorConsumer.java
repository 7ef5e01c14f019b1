package com.velneria.accountbook.ui.activity.detail;

import app.util.ToastUtils;

import com.velneria.chaojiwudi.R;

import e.a.g0.f_2;

/**
 * Error handler for the reload after table changes: prints the trace and shows a generic error
 * toast.
 */
final class RecordErrorConsumer<T> implements f_2<Throwable> {
    public static final RecordErrorConsumer INSTANCE = new RecordErrorConsumer<>();

    @Override
    public final void a(Throwable error) {
        error.printStackTrace();
        ToastUtils.showToastRes(R.string.error);
    }

    RecordErrorConsumer() {
    }
}
