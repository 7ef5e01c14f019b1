/*
 * Handles long presses on the account detail list by showing a three-item dialog (delete, detail,
 * update) for the pressed note. The dialog's click handler is an ItemActionDialogListener built
 * from this listener, the adapter and the position, so the chosen action works on the same row.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.chaojiwudi.R;

final class ItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {

    final PayAccountDetailActivity activity;

    ItemLongClickListener(PayAccountDetailActivity payAccountDetailActivity) {
        this.activity = payAccountDetailActivity;
    }

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter<Object, BaseViewHolder> baseQuickAdapter, View view, int position) {
        BalanceChangeNote balanceChangeNote = (BalanceChangeNote) baseQuickAdapter.getItem(position);
        // Returning false when the row has no item leaves the press unconsumed and shows no
        // dialog.
        if (balanceChangeNote == null) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PayAccountDetailActivity.getContext(this.activity));
        // The array order must match the indexes that ItemActionDialogListener switches on.
        builder.setItems(new String[]{PayAccountDetailActivity.getContext(this.activity).getString(R.string.delete), PayAccountDetailActivity.getContext(this.activity).getString(R.string.detail), PayAccountDetailActivity.getContext(this.activity).getString(R.string.update)}, new ItemActionDialogListener(this, balanceChangeNote, baseQuickAdapter, position));
        builder.show();
        return true;
    }
}
