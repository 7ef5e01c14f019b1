/*
 * Deletes the balance change note picked in the long-press dialog; ItemActionDialogListener passes
 * itself in, and the repository's runInTransaction calls invoke. A note with a record id deletes
 * that record and every note of the record, then posts record and data change events. Any other
 * note deletes itself and its paired note, then removes its row from the adapter.
 */
package com.velneria.accountbook.ui.activity.detail;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.DataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.RecordChangedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteNoteAction extends Lambda implements Function0 {

    final ItemActionDialogListener dialogListener;

    DeleteNoteAction(ItemActionDialogListener itemActionDialogListener) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.dialogListener = itemActionDialogListener;
    }

    @Override
    public final Object invoke() {
        deleteNote();
        return Unit.INSTANCE;
    }

    public final void deleteNote() {
        if (this.dialogListener.note.getRecordId() != null) {
            AccountRepository.instance.get().deleteRecord(this.dialogListener.note.getRecordId());
            AccountRepository repository = AccountRepository.instance.get();
            Long recordId = this.dialogListener.note.getRecordId();
            repository.deleteBalanceChangeNotesOfRecord(recordId.longValue());
            EventBusHelper.post(new RecordChangedEvent());
            EventBusHelper.post(new DataChangedEvent());
            // Returning here keeps the record path from also running the standalone deletes below.
            return;
        }
        AccountRepository.instance.get().deleteBalanceChangeNote(this.dialogListener.note.getId());
        AccountRepository.instance.get().deleteBalanceChangeNote(this.dialogListener.note.getOtherBalanceChangeNoteId());
        this.dialogListener.adapter.notifyItemRemoved(this.dialogListener.position);
    }
}
