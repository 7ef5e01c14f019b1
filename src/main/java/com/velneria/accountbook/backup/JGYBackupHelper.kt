/*
 * Passes the WebDAV credentials and the last backup time through to BackupSettingsKt and keeps no
 * state of its own.
 */
package com.velneria.accountbook.backup

/**
 * The WebDAV account and the last backup time, as BackupHelper reads and writes them; they live in
 * BackupSettingsKt.
 */
object JGYBackupHelper {
    val jgyCredentials: Array<String?>
        get() = BackupSettingsKt.getJgyCredentials()

    fun setLastBackupTime(time: Long) {
        BackupSettingsKt.setLastBackupTime(time)
    }
}
