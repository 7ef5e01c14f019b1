/*
 * Streams bytes through pipe, 8 KB at a time, from a file or an InputStream into a file or a
 * content Uri. Every copy method takes over the input stream and closes it together with the
 * output, also when the copy fails.
 */
package com.velneria.accountbook.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a stream to a file or to a content uri. The streams are closed afterwards.
 */
public final class FileCopier {
    private FileCopier() {
    }

    public static void copy(File from, File to) throws IOException {
        copy(new FileInputStream(from), to);
    }

    public static void copy(InputStream in, File to) throws IOException {
        // The resources close in reverse order, and the input is closed even when opening the
        // output file throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            pipe(input, out);
        }
    }

    /** False when the uri can't be written or the copy fails. */
    public static boolean copy(Context context, InputStream in, Uri to) {
        try (InputStream input = in; OutputStream out = context.getContentResolver().openOutputStream(to)) {
            // The resolver may return no stream for the Uri; the try still closes the input.
            if (out == null) {
                return false;
            }
            pipe(input, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyToUri(Context context, InputStream in, Uri to) {
        return copy(context, in, to);
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
