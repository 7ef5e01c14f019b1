/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library.adapter.base), which no
 * registry here serves: the members this app calls, written from its callers.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

/** Gives each item a view type and each view type its layout. */
public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public final int getDefItemViewType(T t) {
        return getItemType(t);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public final int getLayoutId(int viewType) {
        // A type that was never registered gives 0 here, where the library returns its own
        // not-found code.
        return layouts.get(viewType);
    }
}
