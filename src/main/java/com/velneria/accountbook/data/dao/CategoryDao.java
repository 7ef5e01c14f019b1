/*
 * Declares the reads, counts and writes on categories; lookups by id or name return null when no
 * row matches, and maxSerial gives 0 for an empty table.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.Category;

import java.util.List;

/** CATEGORY, in the user's order (SERIAL_NUMBER, then id). */
public interface CategoryDao {
    List<Category> findAll();

    List<Category> findByActivate(boolean activate);

    Category findById(long id);

    Category findByName(String name);

    int maxSerial();

    int count();

    long insert(Category category);

    void insertAll(List<Category> categories);

    void deleteById(long id);

    void deleteAll();
}
