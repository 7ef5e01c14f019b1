/*
 * Base observer that shows a loading dialog while a request runs and lets the user cancel it. The
 * dialog is built on the first showLoading call from the weakly held context. Cancelling it
 * disposes the subscription stored by onSubscribe, then calls the onCancelled hook.
 */
package com.velneria.accountbook.http;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import app.dialog.LoadingDialog;
import app.util.DialogUtils;
import lib.base.network.BaseObserver;

import java.lang.ref.WeakReference;

public abstract class LoadingObserver<T> extends BaseObserver<T> {
    private LoadingDialog progressDialog;
    private Disposable disposable;

    public LoadingObserver(WeakReference<Context> contextRef, boolean cancelable, int messageResId) {
        super(contextRef, cancelable, resolveMessage(contextRef, messageResId));
    }

    // Reads the weak reference once so a cleared context yields a null message
    private static String resolveMessage(WeakReference<Context> contextRef, int messageResId) {
        Context context = contextRef != null ? contextRef.get() : null;
        return context != null ? context.getString(messageResId) : null;
    }

    @Override
    protected boolean shouldNotify(T result) {
        // Accepts every result, null included.
        return true;
    }

    @Override
    public void dismissLoading(WeakReference<Context> contextRef) {
        // The dialog is kept after dismissal, so a later showLoading reuses it instead of building
        // a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLoading(WeakReference<Context> contextRef, CharSequence message) {
        // If the context has been cleared, no dialog is built and nothing is shown.
        if (progressDialog == null && contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                progressDialog = DialogUtils.createDialog(context, message,
                        dialog -> {
                            // The disposable is null if the user cancels before onSubscribe has
                            // run; in that case only onCancelled runs.
                            if (disposable != null) {
                                disposable.dispose();
                            }
                            onCancelled();
                        });
            }
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void onCancelled() {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }
}
