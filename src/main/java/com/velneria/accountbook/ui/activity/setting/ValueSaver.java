package com.velneria.accountbook.ui.activity.setting;

import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.SettingChangeEvent;
import com.velneria.accountbook.backup.AppPrefs;

import io.reactivex.functions.Consumer;

/**
 * Success consumer for the transfer-on-home sync chain: stores the checked state captured at
 * construction, ignoring the emitted Boolean, then posts a SettingChangeEvent so lists redraw.
 */
final class ValueSaver<T> implements Consumer<Boolean> {
    final boolean $checked;

    ValueSaver(boolean checked) {
        this.$checked = checked;
    }

    @Override
    public final void accept(Boolean bool) {
        AppPrefs.setShowTransferOnHome(this.$checked);
        EventBusHelper.post(new SettingChangeEvent());
    }
}
