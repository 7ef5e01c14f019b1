/*
 * Declares the reads and writes the data layer needs on balance change notes: lookup by id, all
 * notes, unlinked notes or one account's paged history, a per-account sum, single and bulk
 * inserts, and deletes by id, account, record or all.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;

import java.util.List;

/** BALANCE_CHANGE_NOTE: an account's balance is the sum of its notes' DIFFERENCE. */
public interface BalanceChangeNoteDao {
    BalanceChangeNote findById(long id);

    List<BalanceChangeNote> findAll();

    /** Notes that belong to no record: transfers and account openings or balance changes. */
    List<BalanceChangeNote> findTransfers();

    /** Newest change first. */
    List<BalanceChangeNote> findByAccountPage(long payAccountId, int limit, int offset);

    double sumByAccount(long payAccountId);

    long insert(BalanceChangeNote note);

    void insertAll(List<BalanceChangeNote> notes);

    void deleteById(long id);

    void deleteByAccount(long payAccountId);

    void deleteByRecord(long recordId);

    void deleteAll();
}
