/*
 * Wraps an Rx Observer so one request shows and hides a loading dialog. The constructor shows the
 * dialog only for an Activity context. onNext sends each item through isValid to onResult or
 * onFail. onError and onComplete both end in end, which dismisses the dialog and then calls
 * onFinish.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import com.velneria.accountbook.network.webdav.ErrorInfo;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Rx observer of one request. Built from an activity, it shows the loading dialog at once (the
 * subclasses keep onSubscribe for the disposable) and dismisses it when the request ends; a valid
 * result goes to onSuccess, an invalid one to onFail.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private final WeakReference<Context> context;
    private final boolean showed;

    protected BaseObserver(WeakReference<Context> context, boolean cancelable, String loadingText) {
        this.context = context;
        Context ctx = context != null ? context.get() : null;
        // A context that is not an Activity, or a reference that is null or cleared, leaves showed
        // false, so no dialog is shown or dismissed.
        this.showed = ctx instanceof Activity;
        if (showed) {
            showDialog(context, loadingText);
        }
    }

    public abstract void showDialog(WeakReference<Context> context, CharSequence message);

    public abstract void dismissDialog(WeakReference<Context> context);

    protected boolean isValid(T t) {
        return true;
    }

    protected void onResult(T t) {
        onSuccess(t);
    }

    protected abstract void onSuccess(T t);

    protected void onFail(ErrorInfo errorInfo) {
    }

    /** The request ended; showed tells whether a loading dialog was up. */
    protected void onFinish(boolean showed) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (isValid(t)) {
            onResult(t);
        } else {
            // An item that fails isValid reaches onFail with null error info.
            onFail(null);
        }
    }

    @Override
    public void onError(Throwable e) {
        end();
    }

    @Override
    public void onComplete() {
        end();
    }

    /**
     * onFinish runs after the dismiss, so it sees the dialog already gone.
     */
    private void end() {
        if (showed) {
            dismissDialog(context);
        }
        onFinish(showed);
    }
}
