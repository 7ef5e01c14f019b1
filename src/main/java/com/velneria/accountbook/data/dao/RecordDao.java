/*
 * Declares reads, paging, counting and deletes on records, plus query for ad hoc WHERE clauses.
 * Every list comes newest first, and findById returns null when no row matches.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.Record;

import java.util.List;

/** RECORD, newest first (CREATE_DATE, CREATE_TIME, id). */
public interface RecordDao {
    Record findById(long id);

    List<Record> findAll();

    List<Record> findByDate(String date);

    /** One page of all records, or of one category's when categoryId is not null. */
    List<Record> page(Long categoryId, int limit, int offset);

    long count();

    /** The records a SELECT * with the given WHERE clause (from "WHERE") and arguments finds. */
    List<Record> query(String where, Object... args);

    void insertAll(List<Record> records);

    void deleteById(long id);

    /**
     * Removes every record of one category, or in deleteByAccount every record of one pay account.
     */
    void deleteByCategory(long categoryId);

    void deleteByAccount(long payAccountId);

    void deleteAll();
}
