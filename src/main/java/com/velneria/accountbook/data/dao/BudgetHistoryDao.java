/*
 * Declares the budget history reads keyed by a month string (the latest overall, the latest up to
 * a month, an exact month, the earliest from a month), plus bulk inserts and a full delete.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.BudgetHistory;

import java.util.List;

/**
 * BUDGET_HISTORY: the budget of a month is the latest row whose MONTH is not after it.
 */
public interface BudgetHistoryDao {
    BudgetHistory findLatest();

    BudgetHistory findLatestUntilMonth(String monthStart);

    BudgetHistory findByMonth(String monthStart);

    BudgetHistory findEarliestFrom(String monthStart);

    List<BudgetHistory> findAll();

    void insertAll(Iterable<BudgetHistory> budgetHistories);

    void insertAll(List<BudgetHistory> budgetHistories);

    void deleteAll();
}
