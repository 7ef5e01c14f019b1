package com.velneria.accountbook.ui.activity.detail;

import app.util.ToastUtils;

import com.velneria.chaojiwudi.R;

import e.a.g0.f_2;

/**
 * Error handler for paged loads: prints the stack trace and shows a generic error toast.
 */
final class ErrorConsumer<T> implements f_2<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer<>();

    @Override
    public final void a(Throwable error) {
        error.printStackTrace();
        ToastUtils.showToastRes(R.string.error);
    }

    ErrorConsumer() {
    }
}
