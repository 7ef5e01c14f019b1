/*
 * Shows a one-time notice dialog with an OK button that only closes it; the preference flag is
 * cleared first, so later checks of it will not show the notice again.
 */
package com.velneria.accountbook.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velneria.accountbook.backup.AppPrefs
import com.velneria.chaojiwudi.R

/**
 * The one-off notice of the new-year window: shown once, then turned off.
 */
object ReminderDialog {
    fun show(context: Context) {
        // Cleared before the dialog is built, so the notice counts as seen even if the user leaves
        // without pressing OK.
        AppPrefs.isShowNewYearDialog2020 = false
        AlertDialog.Builder(context)
            .setTitle(R.string.notice)
            .setMessage(R.string.label_new_year_notice)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
