package com.velneria.accountbook.event;

/**
 * The theme changed.
 */
public class ThemeChangedEvent {
}
