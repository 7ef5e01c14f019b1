/*
 * Imports another copy of the app's database. The picked file is copied into a temporary cache
 * file and opened as a second AccountRepository. Its records, categories, pay accounts, budgets
 * and transfers are then saved into the current repository. Only names ending in db pass the
 * extension check, canHandle accepts every file, and the temporary file and its journal are
 * deleted whatever the outcome.
 */
package com.velneria.accountbook.importer.cdb;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.velneria.accountbook.data.AccountRepository;
import com.velneria.accountbook.util.FileCopier;
import com.velneria.accountbook.backup.FileUriKt;
import com.velneria.chaojiwudi.R;

import app.util.AppInfo;
import app.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class CdbImporter extends BaseImporter {


    @Override
    protected String getInvalidFileMessage(Context context) {
        // Both message hooks return not_a_cdb_file, using the application context when given null.
        if (context == null) {
            context = AppInfo.getApplication();
        }
        return context.getString(R.string.not_a_cdb_file);
    }

    public CdbImporter() {
        super("db");
    }


    @Override
    protected String getFallbackMessage(Context context) {
        if (context == null) {
            context = AppInfo.getApplication();
        }
        return context.getString(R.string.not_a_cdb_file);
    }

    @Override
    protected String doImport(Context context, Uri uri) throws IOException {
        String result;
        // The millisecond timestamp gives each import its own file name in the cache directory.
        File tempFile = new File(context.getCacheDir(), String.valueOf(System.currentTimeMillis()) + "_temp.db");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            File dbFile = tempFile;

            // The copy is written through a FileProvider URI for the temporary file. A false
            // result skips the import and reports fail.
            boolean succeed = FileCopier.copy(context, in, FileUriKt.getFileUri(context, dbFile));
            if (succeed) {
                // Opens the copied file by path as its own repository. Rows are read from that
                // repository and written through the current one.
                AccountRepository fileRepository = AccountRepository.instance.open(tempFile.getAbsolutePath());
                AccountRepository.instance.get().saveRecords(fileRepository.getAllRecords());
                AccountRepository.instance.get().saveCategories(fileRepository.getAllCategories());
                AccountRepository.instance.get().savePayAccounts(fileRepository.getPayAccounts( false,false));
                AccountRepository.instance.get().saveBudgets(fileRepository.getAllBudgets());
                AccountRepository.instance.get().saveTransfers(fileRepository.getAllTransfers());
                result = context.getString(R.string.import_success);
            } else {
                result = context.getString(R.string.fail);
            }
        } catch (SQLiteException e) {
            //该异常出现的原因：低版本的App版本读取高版本导出的cdb文件会出错
            result = context.getString(R.string.cdb_version_too_height);
        } finally {
            // Runs on every path, including an IOException from opening the input, which still
            // propagates after the cleanup. The -journal file is the SQLite rollback journal kept
            // beside the database file.
            boolean delete1 = tempFile.delete();
            boolean delete2 = new File(tempFile.getAbsolutePath() + "-journal").delete();
            AppLogger.log("importCDB最后删除临时文件  cache_db:" + delete1 + " cache_journal:" + delete2);
        }

        return result;
    }

    @Override
    public boolean canHandle(Context context, Uri uri) {
        return true;
    }
}
