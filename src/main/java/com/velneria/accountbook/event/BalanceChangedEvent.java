package com.velneria.accountbook.event;

/**
 * An account balance or a budget changed.
 */
public class BalanceChangedEvent {
}
