/*
 * A shared checked-change listener that stores the tips switch state in AppPrefs on each toggle.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.widget.CompoundButton;

import com.velneria.accountbook.backup.AppPrefs;

final class ShowTipListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The settings screen attaches this one shared instance.
     */
    public static final ShowTipListener instance = new ShowTipListener();

    ShowTipListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        AppPrefs.setTipsEnabled(checked);
    }
}
