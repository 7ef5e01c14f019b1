/*
 * Holds one int type that is fixed at construction. The no-argument constructor sends TYPE_DEFAULT
 * (0), and values other than 0, 1 and 2 are stored without a check.
 */
package com.velneria.accountbook.event;

/**
 * Records, or what lists show of them, changed: a record (TYPE_DEFAULT), a category
 * (TYPE_CATEGORY) or the order of the categories (SORT_CHANGED).
 */
public class RecordChangedEvent {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int SORT_CHANGED = 2;

    private final int type;

    public RecordChangedEvent() {
        this(TYPE_DEFAULT);
    }

    public RecordChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
