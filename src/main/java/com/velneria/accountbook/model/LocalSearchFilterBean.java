/*
 * Holds a fixed set of search conditions, given once to the constructor, and tells whether any of
 * them is set.
 */
package com.velneria.accountbook.model;

/** A search: key in the remark or category name, date range, type (0 all, 1 expense, 2 income). */
public class LocalSearchFilterBean {
    private final CharSequence key;
    private final CharSequence startDate;
    private final CharSequence endDate;
    private final int type;

    public LocalSearchFilterBean(CharSequence key, CharSequence startDate, CharSequence endDate, int type) {
        this.key = key;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
    }

    public CharSequence getKey() { return key; }
    public CharSequence getStartDate() { return startDate; }
    public CharSequence getEndDate() { return endDate; }
public int getType() { return type; }

    /** No key and no dates: nothing to search for. */
    public boolean isEmpty() {
        // Only the key is trimmed, so a key of spaces counts as empty while a date of one space
        // does not. Type plays no part, so a filter with type 1 and nothing else is still empty.
        return (key == null || key.toString().trim().isEmpty()) && (startDate == null || startDate.length() == 0)
                && (endDate == null || endDate.length() == 0);
    }
}
