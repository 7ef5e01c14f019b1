/*
 * Serves as the base for data-layer values computed off the main thread; the constructor only
 * hands the executor on to ComputableLiveData.
 */
package com.velneria.accountbook.data;

import androidx.lifecycle.ComputableLiveData;

import java.util.concurrent.Executor;

/**
 * A LiveData whose value compute() makes on the executor, again after each invalidate(): the
 * lifecycle library's ComputableLiveData under the name the data layer uses.
 */
public abstract class ComputableData<T> extends ComputableLiveData<T> {
    public ComputableData(Executor executor) {
        super(executor);
    }
}
