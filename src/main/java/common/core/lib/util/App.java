package common.core.lib.util;

import android.content.Context;

import app.util.AppInfo;

/**
 * The application context and id, as AppInfo holds them.
 */
public final class App {
    private App() {
    }

    public static Context context() {
        return AppInfo.getApplication();
    }

    public static String getApplicationId() {
        return AppInfo.getApplicationId();
    }
}
