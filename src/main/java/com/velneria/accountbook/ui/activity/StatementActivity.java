/*
 * Opens a statement screen for an optional date range by putting a StatementFragment, built from
 * the "dateFrom" and "dateTo" intent extras, into the root view. The companion builds the
 * launching intents. start passes the range. startFromShortcut marks the launch so that
 * onPostSetup logs a shortcut analytics event, and it goes through SecurityLockActivity first when
 * a launcher password is set.
 */
package com.velneria.accountbook.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.fragment.StatementFragment;
import com.velneria.accountbook.util.Analytics;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

public final class StatementActivity extends BaseActivity {

    public static final Companion companion = new Companion();

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        StatementFragment.Companion companion = StatementFragment.Companion;
        Bundle extras = getIntentExtras();
        String dateTo = null;
        // A missing extras bundle or a missing key leaves the bound null, and that null is passed
        // to the fragment unchanged.
        String dateFrom = extras != null ? extras.getString("dateFrom") : null;
        Bundle extras2 = getIntentExtras();
        if (extras2 != null) {
            dateTo = extras2.getString("dateTo");
        }
        beginTransaction.replace(R.id.root_view, companion.newInstance(dateFrom, dateTo));
        beginTransaction.commit();
        Bundle extras3 = getIntentExtras();
        // getBoolean yields false when the key is absent, so only launches built by
        // startFromShortcut are logged.
        if (extras3 != null && extras3.getBoolean("fromShortcut")) {
            Analytics.Launcher.getInstance(getThemedContext()).logEvent("dynamic_statistics");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Each set bit in mask nulls one argument before delegating to start. Bit 2 clears
         * dateFrom and bit 4 clears dateTo, so mask 6 starts with no range; other bits are
         * ignored.
         */
        public static void start$default(Companion companion, Context context, String dateFrom, String dateTo, int mask, Object unused) {
            if ((mask & 2) != 0) {
                dateFrom = null;
            }
            if ((mask & 4) != 0) {
                dateTo = null;
            }
            companion.start(context, dateFrom, dateTo);
        }

        public final void start(Context context, String dateFrom, String dateTo) {
            context.startActivity(new Intent(context, StatementActivity.class).putExtra("dateFrom", dateFrom).putExtra("dateTo", dateTo));
        }

        public final void startFromShortcut(Context context) {
            // The lock screen receives this intent instead of the activity being started directly,
            // so the flags and the shortcut marker travel with it.
            Intent addFlags = new Intent(context, StatementActivity.class).putExtra("fromShortcut", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if (AppPrefs.hasLauncherPassword()) {
                SecurityLockActivity.Companion.start(context, addFlags);
            } else {
                context.startActivity(addFlags);
            }
        }
    }
}
