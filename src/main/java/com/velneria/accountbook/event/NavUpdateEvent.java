/*
 * Carries an optional action string. The no-argument constructor leaves it null, and the two
 * constants are the named values a sender can pass.
 */
package com.velneria.accountbook.event;

/**
 * What the drawer or the screens show changed; the action, when there is one, tells what.
 */
public class NavUpdateEvent {
    public static final String ACTION_CATEGORY_CHANGED = "ACTION_CATEGORY_CHANGED";
    public static final String ACTION_CURRENCY_CHANGED = "ACTION_CURRENCY_CHANGED";

    private final String action;

    public NavUpdateEvent() {
        this(null);
    }

    public NavUpdateEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
