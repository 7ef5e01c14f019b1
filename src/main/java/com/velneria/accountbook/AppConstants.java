/*
 * Builds string constants for widget broadcast actions and an update-log address, and derives the
 * WebDAV folder from the app name resource.
 */
package com.velneria.accountbook;

import app.util.AppInfo;
import com.velneria.chaojiwudi.R;

public class AppConstants {

    public static final String WIDGET_CLICK_ACTION = AppInfo.getApplicationId() + ".action.APP_WIDGET_CLICK_ACTION";
    public static final String WIDGET_REFRESH_ACTION = AppInfo.getApplicationId() + ".action.REFRESH_APPWIDGET";

    /**
     * currentTimeMillis is read once, at class initialisation, so the query value stays fixed for
     * the life of the process.
     */
    public static final String UPDATE_LOG_URL = "https://www.accountbook.example/update/update_log?time=" + System.currentTimeMillis();

    public static String getDavPath() {
        return "/dav/" + AppInfo.getApplication().getString(R.string.app_name);
    }

    /** Where the backups (automatic ones too) are kept on the WebDAV server. */
    public static String getJGYAutoBackupDir() {
        return getDavPath();
    }

    public static String getDavDirectory() {
        return getDavPath();
    }

}
