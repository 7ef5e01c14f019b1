package com.velneria.accountbook.event;

/**
 * The figures of the home summary changed.
 */
public class SummaryChangeEvent {
}
