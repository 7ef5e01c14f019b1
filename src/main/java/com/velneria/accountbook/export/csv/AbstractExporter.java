/*
 * Base for the exporters that finds an export folder from a string resource through
 * BackupDirectoryManager, so CsvExporter and DatabaseExporter share one directory lookup.
 */
package com.velneria.accountbook.export.csv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.documentfile.provider.DocumentFile;

import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.accountbook.transfer.ExportWriter;

public abstract class AbstractExporter implements ExportWriter {
    protected final DocumentFile getDocumentFile(@NonNull Context context, @StringRes int resId) {
        return BackupDirectoryManager.INSTANCE.getDirectory(context, resId);
    }
}
