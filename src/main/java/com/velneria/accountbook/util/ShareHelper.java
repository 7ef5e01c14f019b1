/*
 * Opens the system chooser with an ACTION_SEND intent that carries either plain text or a PNG made
 * from a bitmap. Both methods add FLAG_ACTIVITY_NEW_TASK, so the chooser can also start from a
 * context that is not an activity.
 */
package com.velneria.accountbook.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velneria.accountbook.backup.FileUriKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares text or a picture with the apps the user picks.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The picture goes through a PNG in the cache folder, offered by the FileProvider. */
    public static void shareImage(Context context, Bitmap bitmap) {
        // The file is named by the current time, so shares made at different moments write to
        // different files.
        File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored. A write failure is logged and
            // nothing is shared.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri uri = FileUriKt.getFileUri(context, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the app the user picks read access to the provider uri for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
