/*
 * Backs the gesture lock view's password storage with AppPrefs, reading and writing the launcher
 * password there and keeping no state of its own.
 */
package com.velneria.accountbook.ui.activity;

import com.velneria.accountbook.backup.AppPrefs;
import com.syd.oden.gesturelock.view.listener.GestureSpListener;

public final class PasswordStore implements GestureSpListener {

    PasswordStore() {
    }

    @Override
public String getPassword() {
        return AppPrefs.getLauncherPassword();
    }

    @Override
public void savePassword(String password) {
        AppPrefs.setLauncherPassword(password);
    }
}
