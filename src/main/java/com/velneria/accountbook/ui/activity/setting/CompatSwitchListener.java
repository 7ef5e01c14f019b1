/*
 * A single shared checked-change listener for the compat remark switch. Each toggle stores the new
 * state in AppPrefs, then posts a NavUpdateEvent so subscribers learn the setting changed.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.widget.CompoundButton;

import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.backup.AppPrefs;

final class CompatSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The settings screen attaches this one shared instance.
     */
    public static final CompatSwitchListener instance = new CompatSwitchListener();

    CompatSwitchListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        AppPrefs.setCompatRemarkDialog(checked);
        EventBusHelper.post(new NavUpdateEvent());
    }
}
