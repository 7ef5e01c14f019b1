/*
 * Deletes the record shown by RecordDetailsActivity when run as a no-argument callback. It removes
 * the row, clears what refers to it, posts three change events and then closes that screen.
 */
package com.velneria.accountbook.ui.activity.detail;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.event.BalanceChangedEvent;
import com.velneria.accountbook.event.DataChangedEvent;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.RecordDataChangedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class DeleteRecordAction implements Function0<Unit> {

	final AccountRepository accountRepository;

	final RecordDetailsActivity activity;

	DeleteRecordAction(AccountRepository accountRepository, RecordDetailsActivity activity) {
		this.accountRepository = accountRepository;
		this.activity = activity;
	}

	@Override
	public Unit invoke() {
		deleteRecord();
		return Unit.INSTANCE;
	}

	public void deleteRecord() {
		// Cleared first so that, if the record observer then receives null for the deleted row,
		// the screen closes without the not-found toast.
		activity.setShowNotFoundToast(false);
		accountRepository.deleteRecordById(Long.valueOf(activity.getRecordId()));
		accountRepository.clearRecordReferences(activity.getRecordId());
		EventBusHelper.post(new RecordDataChangedEvent());
		EventBusHelper.post(new DataChangedEvent());
		EventBusHelper.post(new BalanceChangedEvent());
		activity.finish();
	}

}
