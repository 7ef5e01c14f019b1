package com.velneria.accountbook.ui.activity.setting;

import com.velneria.accountbook.backup.AppPrefs;

import e.a.g0.f_2;

/**
 * Saves the switch state captured at toggle time and ignores the Boolean it receives.
 */
final class ValueSaver<T> implements f_2<Boolean> {
    final boolean $checked;

    ValueSaver(boolean checked) {
        this.$checked = checked;
    }

    @Override
    public final void a(Boolean bool) {
        AppPrefs.setShowTransferOnHome(this.$checked);
    }
}
