/*
 * Sends usage events to the Umeng analytics SDK. onLaunch builds a Launcher on the application
 * context and reports one "launch" event for each call.
 */
package com.velneria.accountbook.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage events for the analytics service: app launches and the launcher shortcuts used.
 */
public final class Analytics {
    private Analytics() {
    }

    public static final class Launcher {
        private final Context context;

        private Launcher(Context context) {
            // The application context outlives any screen, so a Launcher that a caller keeps holds
            // no activity.
            this.context = context.getApplicationContext();
        }

        public static Launcher getInstance(Context context) {
            return new Launcher(context);
        }

        /** A start of the main screen. */
        public static void onLaunch(Context context) {
            getInstance(context).logEvent("launch");
        }

        public void logEvent(String event) {
            MobclickAgent.onEvent(context, event);
        }
    }
}
