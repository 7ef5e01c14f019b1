/*
 * Orders elements by descending getMoneyOfCategory by swapping the operands. Any element that is
 * not a StatementListItem throws ClassCastException.
 */
package com.velneria.accountbook.data

import com.velneria.accountbook.model.StatementListItem

class AmountDescComparator<T> :
    Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val s1 = (o1 as StatementListItem).getMoneyOfCategory()
        val s2 =
            (o2 as StatementListItem).getMoneyOfCategory()
        return compareValues(s2, s1)
    }
}
