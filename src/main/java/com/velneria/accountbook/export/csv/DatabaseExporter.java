/*
 * Backs up the database file by copying it into a timestamped .cdb document in the export folder
 * from the base class. The repository database is closed first. The file must exist and the folder
 * permission must be granted. It returns the success message with the decoded uri, or the fail
 * string at whichever step fails.
 */
package com.velneria.accountbook.export.csv;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.util.AppInfo;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.model.ExportInfo;
import com.velneria.accountbook.util.DateUtils;
import com.velneria.accountbook.util.FileCopier;
import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.chaojiwudi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;

public final class DatabaseExporter extends AbstractExporter {
    @Override
    public String write(@NonNull Context context, @NonNull ExportInfo config) throws IOException {
        String res = "";
        // The repository's database is closed before its file on disk is found and copied.
        AccountRepository.instance.get().closeDatabase();
        // 获取数据库文件
        File dbFile = context.getDatabasePath("AccountBook.db");
        // All checks must pass. A missing file or an ungranted folder permission falls through to
        // the fail string, and nothing is created.
        if (dbFile.isFile() && dbFile.exists() && BackupDirectoryManager.hasDirectoryPermission(context)) {
            String filename = DateUtils.format((new Date(System.currentTimeMillis())), context.getString(R.string.export_time_format)) + ".cdb";
            // 导出的文件
            DocumentFile rootDir = getDocumentFile(context, R.string.cdb_by_export);
            if (rootDir != null) {
                DocumentFile newFile = rootDir.createFile("application/octet-stream", filename);
                if (newFile != null) {
                    Uri uri = newFile.getUri();
                    if (uri != null) {
                        FileInputStream is = new FileInputStream(dbFile);
                        // FileCopier's boolean result chooses between the success message and the
                        // fail string.
                        boolean success = FileCopier.copyToUri(context, is, uri);
                        if (success) {
                            res = context.getString(R.string.successfully_exported_to_xx, URLDecoder.decode(uri.toString(), "utf-8"));
                        } else {
                            res = AppInfo.getApplication().getString(R.string.fail);
                        }
                    } else {
                        res = AppInfo.getApplication().getString(R.string.fail);
                    }
                } else {
                    res = AppInfo.getApplication().getString(R.string.fail);
                }
            } else {
                res = AppInfo.getApplication().getString(R.string.fail);
            }
        } else {
            res = AppInfo.getApplication().getString(R.string.fail);
        }
        return res;
    }
}
