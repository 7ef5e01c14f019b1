/*
 * Turns a File into a content URI through the FileProvider whose authority is the application id
 * followed by .fileprovider.
 */
package com.velneria.accountbook.backup;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.AppInfo;

import java.io.File;

public final class FileUriKt {
    private FileUriKt() {
    }

    public static final Uri getFileUri(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, AppInfo.getApplicationId() + ".fileprovider", file);
        return uri;
    }
}
