/*
 * Lets the user grant a document tree through the system folder picker, keeps its URI in AppPrefs,
 * and finds or creates backup subfolders inside it. requestDirectoryAccess opens the picker from
 * an Activity or Fragment with request code 19087. handleActivityResult must receive that same
 * result; it takes a persistable read and write grant and stores the URI. hasDirectoryPermission
 * and both getDirectory overloads read the stored URI back. A tree that no longer resolves or is
 * no longer writable is forgotten, so later calls see no URI until access is requested again.
 */
package com.velneria.accountbook.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.velneria.chaojiwudi.R;

import app.util.ToastUtils;

import androidx.documentfile.provider.DocumentFile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class BackupDirectoryManager {
    /**
     * Shared instance for the non-static methods; the static methods need no instance.
     */
    public static final BackupDirectoryManager INSTANCE = new BackupDirectoryManager();

    private BackupDirectoryManager() {
    }

    /**
     * Takes Object so Activities and Fragments share one entry point. The result arrives in that
     * component's onActivityResult and must be passed to handleActivityResult before the tree is
     * stored.
     */
    public final void requestDirectoryAccess(Object actOrFragment) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // read, write and persistable URI permission grants
        intent.setFlags(67);
        if (actOrFragment instanceof Activity) {
            ((Activity) actOrFragment).startActivityForResult(intent, 19087);
        } else if (actOrFragment instanceof Fragment) {
            ((Fragment) actOrFragment).startActivityForResult(intent, 19087);
        } else {
            // Any other type, including null, fails here before the picker is opened.
            throw new IllegalArgumentException("actOrFragment 必须是activity或者fragment");
        }
    }

    /**
     * Checks that the stored tree still resolves and is writable. On failure it also stores null
     * as the directory URI, so after one failed check getBackupUri returns null until access is
     * granted again.
     */
    public static final boolean hasDirectoryPermission(Context context) {
        boolean granted = false;
        Uri uri = getBackupUri();
        DocumentFile directory = uri != null ? DocumentFile.fromTreeUri(context, uri) : null;
        if (directory != null && directory.canWrite()) {
            granted = true;
        }
        if (!granted) {
            AppPrefs.setDirectoryUri((Uri) null);
        }
        return granted;
    }

    public static final Uri getBackupUri() {
        return AppPrefs.getDirectoryUri();
    }

    /**
     * Looks up the folder name from a string resource and delegates to the String overload.
     */
    public static DocumentFile getDirectory(Context context, int dirNameRes) {
        String string = context.getString(dirNameRes);
        return getDirectory(context, string);
    }

    /**
     * Results with other request codes are ignored. Result -1 is Activity.RESULT_OK. A success
     * with no intent or no data returns early, with no callback and no toast.
     */
    public final void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent, Function1<? super Uri, Unit> callback) {
        if (requestCode == 19087) {
            int messageRes = R.string.request_permission_after;
            if (resultCode == -1) {
                if (intent == null) {
                    return;
                }
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // Flag 3 asks for both read and write. Taking the grant before storing the URI
                // keeps access across restarts, and hasDirectoryPermission depends on that access.
                context.getContentResolver().takePersistableUriPermission(data, 3);
                AppPrefs.setDirectoryUri(data);
                if (callback != null) {
                    callback.invoke(data);
                }
                messageRes = R.string.authorization_succeeded;
            } else {
                // On cancel or failure the callback receives null, and the toast keeps the
                // request_permission_after message.
                if (callback != null) {
                    callback.invoke((Uri) null);
                }
            }
            ToastUtils.showToastRes(messageRes);
        }
    }

    /**
     * Returns null when there is no writable tree or when dirName can't be found or created.
     * Otherwise it reuses an existing child named dirName before it tries to create one.
     */
    public static DocumentFile getDirectory(Context context, String dirName) {
        // Runs first so that a revoked tree is cleared from prefs before any lookup.
        if (!hasDirectoryPermission(context)) {
            return null;
        }
        Uri backupUri = getBackupUri();
        if (backupUri != null) {
            DocumentFile root = DocumentFile.fromTreeUri(context, backupUri);
            DocumentFile parent = root;
            if (parent != null) {
                int systemDirCount = 0;
                DocumentFile[] children = root.listFiles();
                if (children != null) {
                    ArrayList<DocumentFile> arrayList = new ArrayList<>();
                    for (DocumentFile next : children) {
                        // Counts children named Android, DCIM, Download or data, or accepted by
                        // StringsKt.equals against ".Android". For example, a tree holding Android, DCIM and
                        // Download counts 3, so backups go under app_name/dirName. A tree holding
                        // only Download counts 1, so dirName sits directly in the tree.
                        if (next.isDirectory() && (("Android".equals(next.getName()) || "DCIM".equals(next.getName()) || "Download".equals(next.getName()) || "data".equals(next.getName()) || StringsKt.equals(next.getName(), ".Android", true)))) {
                            arrayList.add(next);
                        }
                    }
                    systemDirCount = arrayList.size();
                }
                // several system folders mean the granted tree is a storage root, so an app folder is used inside it
                if (systemDirCount > 2) {
                    String string = context.getString(R.string.app_name);
                    DocumentFile appDir = parent.findFile(string);
                    if (appDir == null) {
                        // If creating the app folder fails, appDir stays null and dirName is
                        // placed directly in the granted tree.
                        appDir = parent.createDirectory(string);
                    }
                    if (appDir != null) {
                        parent = appDir;
                    }
                }
                // findFile runs first so repeated calls reuse the folder instead of creating
                // duplicates. createDirectory can still return null, and that null is returned.
                DocumentFile target = parent.findFile(dirName);
                if (target == null) {
                    target = parent.createDirectory(dirName);
                }
                return target;
            }
        }
        return null;
    }
}
