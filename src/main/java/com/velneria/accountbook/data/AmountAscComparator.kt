/*
 * Orders elements by ascending getMoneyOfCategory. Each element is cast to StatementListItem, so
 * any other type throws ClassCastException.
 */
package com.velneria.accountbook.data

import com.velneria.accountbook.model.StatementListItem

class AmountAscComparator<T> :
    Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val s1 = (o1 as StatementListItem).getMoneyOfCategory()
        val s2 =
            (o2 as StatementListItem).getMoneyOfCategory()
        return compareValues(s1, s2)
    }
}
