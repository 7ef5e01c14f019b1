/*
 * Answers the launcher's legacy create-shortcut request. When started with ACTION_CREATE_SHORTCUT,
 * it returns a result Intent carrying the shortcut's label, its round launcher icon and an Intent
 * that opens FlashActivity. In every case it finishes at once.
 */
package com.velneria.accountbook.ui.activity.shortcut;

import android.content.Intent;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.activity.FlashActivity;
import com.velneria.chaojiwudi.R;

public final class AddOne extends BaseActivity {
    @Override
    @SuppressWarnings("deprecation")
    protected void beforeSetContent() {
        super.beforeSetContent();

        final Intent intent = getIntent();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.add_one));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher_round));
            // Mask 2 lets FlashActivity's createIntent use its default for the second argument.
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, FlashActivity.Companion.createIntent$default(FlashActivity.Companion, getThemedContext(), null, 2, null));
            setResult(RESULT_OK, shortcut);
        }
        finish();
    }
}
