/*
 * Static holder for build facts and the Application, filled by init and read through plain
 * getters. Until init runs, the getters return null, 0 or false.
 */
package app.util;

import android.app.Application;

/**
 * Build facts of the app (id, version, flavor, build type) and the application context. The
 * Application hands them over first thing in onCreate.
 */
public final class AppInfo {
    /**
     * Keeping the Application in a static field keeps it reachable for the life of the process.
     */
    private static Application application;
    private static String versionName;
    private static int versionCode;
    private static String applicationId;
    private static boolean debug;
    private static String flavor;
    private static String buildType;

    private AppInfo() {
    }

    /**
     * Each call overwrites every field, with no checks, so null strings are stored as given.
     */
    public static void init(Application app, String versionName, int versionCode, String applicationId,
                            boolean debug, String flavor, String buildType) {
        AppInfo.application = app;
        AppInfo.versionName = versionName;
        AppInfo.versionCode = versionCode;
        AppInfo.applicationId = applicationId;
        AppInfo.debug = debug;
        AppInfo.flavor = flavor;
        AppInfo.buildType = buildType;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static String getBuildType() {
        return buildType;
    }
}
