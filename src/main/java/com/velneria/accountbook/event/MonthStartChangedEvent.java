package com.velneria.accountbook.event;

/**
 * The first day of the accounting month changed.
 */
public class MonthStartChangedEvent {
}
