/*
 * Static preference API that forwards each put and get as a ContentResolver.call to the provider
 * at the package's spcontentprovider authority, packing the value into a Bundle by type. Getters
 * return the default unless the stored value has exactly the requested type. init must run before
 * any other call, since every call reads ContextHolder.context.
 */
package com.lihb.spcontentprovider;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

/**
 * Preferences shared by all processes of the app: every read and write goes through
 * {@link SPContentProvider}, which runs in the main process and owns the SharedPreferences file.
 */
public final class SPHelper {
    /**
     * Method names and the bundle key are shared with SPContentProvider, and both sides must agree
     * on them.
     */
    static final String METHOD_PUT = "put";
    static final String METHOD_GET = "get";
    static final String KEY_VALUE = "value";

    private SPHelper() {
    }

    public static void init(Application application) {
        ContextHolder.context = application;
    }

    private static Uri uri() {
        // The authority is the package name plus .spcontentprovider, and it must match the
        // authority the provider is registered under.
        return Uri.parse("content://" + ContextHolder.context.getPackageName() + ".spcontentprovider");
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void put(String key, Object value) {
        Bundle extras = new Bundle();
        if (value instanceof Boolean) {
            extras.putBoolean(KEY_VALUE, (Boolean) value);
        } else if (value instanceof Integer) {
            extras.putInt(KEY_VALUE, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(KEY_VALUE, (Long) value);
        } else if (value instanceof Float) {
            extras.putFloat(KEY_VALUE, (Float) value);
        } else if (value != null) {
            // Any other non-null object is stored as its toString, so a Double 1.5 becomes the
            // string 1.5: getString finds it and getFloat returns the default. A null value sends
            // an empty bundle, which removes the key.
            extras.putString(KEY_VALUE, value.toString());
        }
        ContextHolder.context.getContentResolver().call(uri(), METHOD_PUT, key, extras);
    }

    private static Object get(String key) {
        Bundle result = ContextHolder.context.getContentResolver().call(uri(), METHOD_GET, key, null);
        return result == null ? null : result.get(KEY_VALUE);
    }

    public static String getString(String key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        Object value = get(key);
        // Types must match exactly: an int stored with put is not returned by getLong.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public static float getFloat(String key, float defaultValue) {
        Object value = get(key);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
