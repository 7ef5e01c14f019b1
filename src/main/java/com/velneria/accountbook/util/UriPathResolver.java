/*
 * Chooses by scheme. A file Uri gives its path directly, a content Uri is queried for the DATA
 * column of its first row, and every other scheme gives null.
 */
package com.velneria.accountbook.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file-system path behind a Uri, where there is one: the path of a file Uri, or the data
 * column of a content Uri. Null when the provider gives none.
 */
public final class UriPathResolver {
    private UriPathResolver() {
    }

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The try closes the cursor. No row, or a null value in the column, also gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            // The provider has no data column
            return null;
        }
    }
}
