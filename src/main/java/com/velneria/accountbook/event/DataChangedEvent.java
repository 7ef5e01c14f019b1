/*
 * Carries an int type so subscribers can tell a pay-account deletion (1) from any other change (0,
 * which the no-argument constructor sends).
 */
package com.velneria.accountbook.event;

/**
 * Pay-account or balance-note data changed; the type tells what.
 */
public class DataChangedEvent {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_PAY_ACCOUNT_DELETED = 1;

    private final int type;

    public DataChangedEvent() {
        this(TYPE_DEFAULT);
    }

    public DataChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
