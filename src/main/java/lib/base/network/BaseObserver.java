/*
 * Subclasses supply the indicator through the two abstract hooks and receive values through
 * onSuccess. onError and onComplete share the same end step, so the indicator is dismissed on
 * whichever terminal event comes. No error reaches a subclass hook, and the Disposable from
 * onSubscribe is not kept.
 */
package lib.base.network;

import android.content.Context;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Rx observer of one background job. With showLoading it shows the loading indicator as soon
 * as it is built and dismisses it when the job ends; a result that shouldNotify accepts goes to
 * onSuccess.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private final WeakReference<Context> contextRef;
    private final boolean showLoading;

    /**
     * showLoading runs inside this constructor, before a subclass's field initializers and
     * constructor body have run, so an override must not rely on subclass fields. The message is
     * used here and not stored.
     */
    protected BaseObserver(WeakReference<Context> contextRef, boolean showLoading, String message) {
        this.contextRef = contextRef;
        this.showLoading = showLoading;
        if (showLoading) {
            showLoading(contextRef, message);
        }
    }

    public abstract void showLoading(WeakReference<Context> contextRef, CharSequence message);

    public abstract void dismissLoading(WeakReference<Context> contextRef);

    protected boolean shouldNotify(T result) {
        return true;
    }

    protected abstract void onSuccess(T result);

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(T result) {
        if (shouldNotify(result)) {
            onSuccess(result);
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

    private void end() {
        if (showLoading) {
            dismissLoading(contextRef);
        }
    }
}
