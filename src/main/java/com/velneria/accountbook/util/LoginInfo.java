/*
 * Reads this install's id and its feedback avatar from AppPrefs for the feedback page. The avatar
 * is never returned as null.
 */
package com.velneria.accountbook.util;

import com.velneria.accountbook.backup.AppPrefs;

/**
 * Who this user is to the feedback page: the install's own id and the avatar address it gave.
 */
public final class LoginInfo {
    private LoginInfo() {
    }

    public static String getOpenId() {
        return AppPrefs.getUuid();
    }

    /** "" when none is set. */
    public static String getAvatar() {
        String avatar = AppPrefs.getFeedbackAvatar();
        return avatar == null ? "" : avatar;
    }
}
