package com.velneria.accountbook.event;

/**
 * The user profile or the whole data set changed (after a reset or a restore).
 */
public class UserDataChangedEvent {
}
