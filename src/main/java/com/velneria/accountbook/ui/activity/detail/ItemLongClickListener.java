package com.velneria.accountbook.ui.activity.detail;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import c.a.a.c.a.b_2;
import c.a.a.c.a.c_2;

import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.chaojiwudi.R;

/**
 * Opens a three-item menu for a long-pressed note. ItemActionDialogListener depends on the item
 * order given here.
 */
final class ItemLongClickListener implements b_2.h_2 {

    final PayAccountDetailActivity activity;

    ItemLongClickListener(PayAccountDetailActivity payAccountDetailActivity) {
        this.activity = payAccountDetailActivity;
    }

    @Override
    public final boolean a(b_2<Object, c_2> baseQuickAdapter, View view, int position) {
        BalanceChangeNote balanceChangeNote = (BalanceChangeNote) baseQuickAdapter.g(position);
        if (balanceChangeNote == null) {
            // Returning false leaves the long press unconsumed when there is no item.
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PayAccountDetailActivity.getContext(this.activity));
        // The order delete, detail, update must match the indexes in ItemActionDialogListener.
        builder.setItems(new String[]{PayAccountDetailActivity.getContext(this.activity).getString(R.string.delete), PayAccountDetailActivity.getContext(this.activity).getString(R.string.detail), PayAccountDetailActivity.getContext(this.activity).getString(R.string.update)}, new ItemActionDialogListener(this, balanceChangeNote, baseQuickAdapter, position));
        builder.show();
        return true;
    }
}
