/*
 * Contract for exporters: they write data from the given settings and return a message to show.
 */
package com.velneria.accountbook.transfer;

import android.content.Context;

import com.velneria.accountbook.model.ExportInfo;

import java.io.IOException;

public interface ExportWriter {
    public String write(Context context, ExportInfo config) throws IOException;
}
