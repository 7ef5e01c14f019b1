package com.velneria.accountbook.ui.activity;

import com.velneria.accountbook.backup.AppPrefs;
import com.syd.oden.gesturelock.view.b.c_2;

/**
 * Gives the gesture view the launcher password from AppPrefs, for both reading and saving.
 */
public final class PasswordStore implements c_2 {

    PasswordStore() {
    }

    @Override
    public String a() {
        return AppPrefs.getLauncherPassword();
    }

    @Override
    public void a(String password) {
        AppPrefs.setLauncherPassword(password);
    }
}
