/*
 * Declares the lookups, counts and writes on pay accounts; find filters on the INCLUSIVE and
 * HIDDEN flags, and lookups by id or name return null when nothing matches.
 */
package com.velneria.accountbook.data.dao;

import com.velneria.accountbook.model.DatabaseEntity.PayAccount;

import java.util.List;

/** PAY_ACCOUNT, in the user's order (SERIAL_NUMBER, then id). */
public interface PayAccountDao {
    List<PayAccount> findAll();

    /** Accounts not counted in the assets and hidden ones only when asked for. */
    List<PayAccount> find(boolean includeNotInclusive, boolean includeHidden);

    PayAccount findById(long id);

    PayAccount findByName(String name);

    int count();

    long insert(PayAccount payAccount);

    void insertAll(List<PayAccount> payAccounts);

    void deleteById(long id);

    void deleteAll();
}
