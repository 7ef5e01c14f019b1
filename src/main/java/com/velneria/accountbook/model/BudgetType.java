package com.velneria.accountbook.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Which records a statement counts: 1 all, 2 those in the budget, 3 those left out of it. */
@IntDef({1, 2, 3})
@Retention(RetentionPolicy.SOURCE)
public @interface BudgetType {
}
