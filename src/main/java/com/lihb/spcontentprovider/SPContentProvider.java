/*
 * Serves SPHelper through ContentProvider.call. A put call writes or removes one key in a private
 * SharedPreferences file and commits it before returning. A get call returns a Bundle holding the
 * stored value under the shared value key. The typed branches mirror those in SPHelper, so a
 * value's Java type survives the round trip. The row-based provider methods carry no data.
 */
package com.lihb.spcontentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Owner of the shared preferences behind {@link SPHelper}. put stores the typed value of the
 * extras under the key (no value removes it); get answers the stored value.
 */
public class SPContentProvider extends ContentProvider {
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("sp_content_provider", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        if (SPHelper.METHOD_PUT.equals(method)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Missing extras, or extras without the value key, give a null value, which falls
            // through to remove.
            Object value = extras == null ? null : extras.get(SPHelper.KEY_VALUE);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.remove(key);
            }
            // commit writes synchronously, so a get issued after put returns sees the new value.
            editor.commit();
            return null;
        }
        if (SPHelper.METHOD_GET.equals(method)) {
            // getAll lets the stored type be found without the caller naming it.
            Map<String, ?> all = prefs.getAll();
            Bundle result = new Bundle();
            Object value = all.get(key);
            if (value instanceof Boolean) {
                result.putBoolean(SPHelper.KEY_VALUE, (Boolean) value);
            } else if (value instanceof Integer) {
                result.putInt(SPHelper.KEY_VALUE, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(SPHelper.KEY_VALUE, (Long) value);
            } else if (value instanceof Float) {
                result.putFloat(SPHelper.KEY_VALUE, (Float) value);
            } else if (value instanceof String) {
                result.putString(SPHelper.KEY_VALUE, (String) value);
            }
            // For a missing key the bundle is empty, and the helper turns that into its default.
            return result;
        }
        return super.call(method, key, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
