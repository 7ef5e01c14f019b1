/*
 * Static wrapper over android.util.Log with one fixed tag. Its several entry points reduce to
 * info, debug and error lines, each gated by the two flags that init sets.
 */
package app.util;

import android.util.Log;

/**
 * Log lines under one tag. Debug lines are written only when init turned debug logging on; info and
 * error lines whenever logging is on.
 */
public final class AppLogger {
    private static final String TAG = "AccountBook";
    private static boolean debugEnabled;
    /**
     * Before init runs, info and error lines are written and debug lines are not.
     */
    private static boolean enabled = true;

    private AppLogger() {
    }

    public static void init(boolean debug, boolean enable) {
        debugEnabled = debug;
        enabled = enable;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text null instead of failing.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled && debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        log(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        log(TAG, msg);
    }
}
