/*
 * Helpers for RxJava streams. applySchedulers moves subscription work to the I/O pool and delivers
 * results on the main thread. bindToLifecycle returns an AutoDispose proxy whose subscriptions are
 * disposed at a lifecycle event. Apply the schedulers before binding, since the proxy only offers
 * subscribe.
 */
package com.velneria.accountbook.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stream helpers: work on the I/O threads with results on the main thread, and subscriptions
 * that end with a screen's lifecycle.
 */
public final class RxUtils {
    private RxUtils() {
    }

    public static <T> Observable<T> applySchedulers(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Disposed at the event (by default the one matching the current state, e.g. ON_DESTROY). */
    public static <T> ObservableSubscribeProxy<T> bindToLifecycle(Observable<T> observable, LifecycleOwner owner, Lifecycle.Event event) {
        // Without an event, AutoDispose picks the one that closes the current state: created gives
        // ON_DESTROY, started gives ON_STOP, and resumed gives ON_PAUSE.
        AndroidLifecycleScopeProvider scope = event == null
                ? AndroidLifecycleScopeProvider.from(owner)
                : AndroidLifecycleScopeProvider.from(owner, event);
        return observable.as(AutoDispose.autoDisposable(scope));
    }

    /** bindToLifecycle with the defaults of the bits in mask: 2 leaves the event out. */
    public static <T> ObservableSubscribeProxy<T> bindToLifecycle$default(Observable<T> observable, LifecycleOwner owner,
                                                                           Lifecycle.Event event, int mask, Object marker) {
        // Bit 2 set means no event was given. Mask 2 passes null whatever event holds, and mask 0
        // passes event on. marker is not read.
        return bindToLifecycle(observable, owner, (mask & 2) != 0 ? null : event);
    }
}
