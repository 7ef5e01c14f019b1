/*
 * Declares reading every MONEY_TYPE row and clearing the table.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.MoneyType;

import java.util.List;

/** MONEY_TYPE: kept with the data, read by no screen. */
public interface MoneyTypeDao {
    List<MoneyType> findAll();

    void deleteAll();
}
