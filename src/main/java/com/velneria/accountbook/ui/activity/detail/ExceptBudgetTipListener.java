/*
 * Stateless click listener shared through a single instance; its click handler ignores the clicked
 * view and does nothing.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.view.View;

final class ExceptBudgetTipListener implements View.OnClickListener {
    public static final ExceptBudgetTipListener INSTANCE = new ExceptBudgetTipListener();

    @Override
    public final void onClick(View it) {
    }

    ExceptBudgetTipListener() {
    }
}
