package com.velneria.accountbook.event;

/**
 * The first day of the accounting month changed: a setting change too, so SettingChangeEvent's
 * subscribers (the home header) get it as well.
 */
public class MonthStartChangedEvent extends SettingChangeEvent {
}
