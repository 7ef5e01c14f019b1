/*
 * Stores backup settings as typed key-value pairs through SPHelper, with one static getter and
 * setter per key. initialize passes the Application to SPHelper.init. Each getter supplies a
 * default for when its key has no value: auto backup off, type 0, retry after failure on,
 * Wi-Fi-only off, notify after backup on, a trigger of 100 and a backup space of 168.0. The
 * account and password are written as two separate entries and read back together.
 */
package com.velneria.accountbook.backup;

import android.app.Application;

import com.lihb.spcontentprovider.SPHelper;

public final class BackupSettingsKt {
    private BackupSettingsKt() {
    }

    public static final void initialize(Application application) {
        SPHelper.init(application);
    }

    /** The WebDAV server backups go to. */
    public static final String getDavBaseUrl() {
        return SPHelper.getString("KEY_DAV_BASE_URL", "https://dav.jianguoyun.com/");
    }

    public static final void setDavBaseUrl(String url) {
        SPHelper.putString("KEY_DAV_BASE_URL", url);
    }

    /**
     * Writes account and password under two keys; getJgyCredentials reads them back in the same
     * order.
     */
    public static final void setJgyCredentials(String account, String password) {
        SPHelper.putString("KEY_JGY_ACCOUNT", account);
        SPHelper.putString("KEY_JGY_PASSWORD", password);
    }

    public static final int getAutoBackupType() {
        return SPHelper.getInt("KEY_AUTO_BACKUP_TYPE", 0);
    }

    public static final int getBackupTrigger() {
        return SPHelper.getInt("KEY_BACKUP_TRIGGER", 100);
    }

    public static final void setTryAgainAfterBackupFail(boolean enabled) {
        SPHelper.put("KEY_TRY_AGAIN_AFTER_BACKUP_FAIL", Boolean.valueOf(enabled));
    }

    public static final void setOnlyBackupOnWifi(boolean enabled) {
        SPHelper.put("KEY_ONLY_BACKUP_ON_WIFI", Boolean.valueOf(enabled));
    }

    /**
     * Returns -1 when no auto backup time has been stored.
     */
    public static final long getLastAutoBackupTime() {
        return SPHelper.getLong("KEY_LAST_AUTO_BACKUP_TIME", -1L);
    }

    /**
     * Returns a two-element array with the account at index 0 and the password at index 1. Either
     * entry is null if it was never set.
     */
    public static final String[] getJgyCredentials() {
        return new String[]{SPHelper.getString("KEY_JGY_ACCOUNT", (String) null), SPHelper.getString("KEY_JGY_PASSWORD", (String) null)};
    }

    /**
     * Returns -1 when nothing has been stored, which is distinct from a stored count of zero.
     */
    public static final int getTotalChange() {
        return SPHelper.getInt("KEY_TOTAL_CHANGE", -1);
    }

    public static final void setTotalChange(int value) {
        SPHelper.put("KEY_TOTAL_CHANGE", Integer.valueOf(value));
    }

    public static final void setBackupSpace(float value) {
        SPHelper.put("KEY_BACKUP_SPACE", Float.valueOf(value));
    }

    public static final boolean isTryAgainAfterBackupFail() {
        return SPHelper.getBoolean("KEY_TRY_AGAIN_AFTER_BACKUP_FAIL", true);
    }

    public static final void setBackupTrigger(int value) {
        SPHelper.put("KEY_BACKUP_TRIGGER", Integer.valueOf(value));
    }

    public static final boolean isNotifyAfterBackup() {
        return SPHelper.getBoolean("KEY_NOTIFY_AFTER_BACKUP", true);
    }

    public static final void setLastBackupTime(long time) {
        SPHelper.put("KEY_LAST_BACKUP_TIME", Long.valueOf(time));
    }

    public static final float getBackupSpace() {
        return SPHelper.getFloat("KEY_BACKUP_SPACE", 168.0f);
    }

    public static final void setLastAutoBackupTime(long time) {
        SPHelper.put("KEY_LAST_AUTO_BACKUP_TIME", Long.valueOf(time));
    }

    public static final boolean isAutoBackup() {
        return SPHelper.getBoolean("KEY_AUTO_BACKUP", false);
    }

    public static final void setNotifyAfterBackup(boolean enabled) {
        SPHelper.put("KEY_NOTIFY_AFTER_BACKUP", Boolean.valueOf(enabled));
    }

    public static final void setAutoBackupType(int value) {
        SPHelper.put("KEY_AUTO_BACKUP_TYPE", Integer.valueOf(value));
    }

    public static final boolean isOnlyBackupOnWifi() {
        return SPHelper.getBoolean("KEY_ONLY_BACKUP_ON_WIFI", false);
    }

    public static final void setAutoBackup(boolean enabled) {
        SPHelper.put("KEY_AUTO_BACKUP", Boolean.valueOf(enabled));
    }
}
