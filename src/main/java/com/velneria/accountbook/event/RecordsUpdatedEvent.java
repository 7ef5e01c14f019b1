package com.velneria.accountbook.event;

/**
 * Records were updated outside the list showing them.
 */
public class RecordsUpdatedEvent {
}
