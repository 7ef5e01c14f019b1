package com.velneria.accountbook.event;

/**
 * Record data changed: counted by auto backup, refreshes the widget.
 */
public class RecordDataChangedEvent {
}
