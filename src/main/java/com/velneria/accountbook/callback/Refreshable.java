/*
 * Single-method callback; BaseActivity implements it and calls refresh on toolbar taps.
 */
package com.velneria.accountbook.callback;

public interface Refreshable {
    void refresh();
}
