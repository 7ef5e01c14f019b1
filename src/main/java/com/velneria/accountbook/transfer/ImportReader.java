/*
 * Contract for importers: they read data from a Uri and return a message to show.
 */
package com.velneria.accountbook.transfer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface ImportReader {
    public String read(Context context, Uri data) throws IOException;
}
