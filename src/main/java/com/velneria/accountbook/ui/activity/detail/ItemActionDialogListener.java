/*
 * Receives the choice from the long-press item dialog and routes it. Delete runs DeleteNoteAction
 * inside the repository's transaction call, while detail and update go through
 * PayAccountDetailActivity's static entry points with the long-pressed note. The note, adapter and
 * position captured by ItemLongClickListener are kept here so that DeleteNoteAction can reach
 * them.
 */
package com.velneria.accountbook.ui.activity.detail;

import android.content.DialogInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;

final class ItemActionDialogListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener listener;
    final BalanceChangeNote note;
    final BaseQuickAdapter adapter;
    final int position;

    ItemActionDialogListener(ItemLongClickListener itemLongClickListener, BalanceChangeNote balanceChangeNote, BaseQuickAdapter baseQuickAdapter, int position) {
        this.listener = itemLongClickListener;
        this.note = balanceChangeNote;
        this.adapter = baseQuickAdapter;
        this.position = position;
    }

    // Item order: 0 delete, 1 detail, 2 update.
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which != 0) {
            if (which != 1) {
                // Indexes other than 0, 1 and 2 fall through with no action.
                if (which == 2) {
                    PayAccountDetailActivity.editNoteFor(this.listener.activity, this.note);
                }
            } else {
                PayAccountDetailActivity.openNoteDetailFor(this.listener.activity, this.note);
            }
        } else {
            AccountRepository.instance.get().runInTransaction(new DeleteNoteAction(this));
        }
    }
}
