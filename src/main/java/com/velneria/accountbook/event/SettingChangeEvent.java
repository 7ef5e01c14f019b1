package com.velneria.accountbook.event;

/**
 * A display setting changed.
 */
public class SettingChangeEvent {
}
