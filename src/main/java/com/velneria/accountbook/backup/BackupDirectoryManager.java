package com.velneria.accountbook.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.velneria.chaojiwudi.R;

import app.util.ToastUtils;

import f.b0.i_2;
import f.q;

import java.util.ArrayList;

/**
 * Holds the storage-access tree grant used for backups, and finds or creates folders inside it.
 */
public final class BackupDirectoryManager {
    public static final BackupDirectoryManager INSTANCE = new BackupDirectoryManager();

    private BackupDirectoryManager() {
    }

    /**
     * Request code 19087 must match the one checked in handleActivityResult. Any argument that is
     * not an Activity or Fragment throws.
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
            throw new IllegalArgumentException("actOrFragment 必须是activity或者fragment");
        }
    }

    /**
     * This is a check with a side effect: a stored uri that fails the check is cleared from
     * AppPrefs.
     */
    public static final boolean hasDirectoryPermission(Context context) {
        boolean granted = false;
        Uri uri = getBackupUri();
        b.j.a.a_2 directory = uri != null ? b.j.a.a_2.b(context, uri) : null;
        if (directory != null && directory.a()) {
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

    public final b.j.a.a_2 getDirectory(Context context, int dirNameRes) {
        String string = context.getString(dirNameRes);
        return getDirectory(context, string);
    }

    public final void handleActivityResult(Context context, int requestCode, int resultCode, Intent intent, f.x.c.b_2<? super Uri, q> callback) {
        // Results for other request codes are ignored entirely.
        if (requestCode == 19087) {
            int messageRes = R.string.request_permission_after;
            // -1 is RESULT_OK. An OK result with no intent or no data returns silently, with no
            // toast and no callback.
            if (resultCode == -1) {
                if (intent == null) {
                    return;
                }
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // The grant is made persistable before the uri is stored, so the stored uri stays
                // usable after a restart.
                context.getContentResolver().takePersistableUriPermission(data, 3);
                AppPrefs.setDirectoryUri(data);
                if (callback != null) {
                    callback.invoke(data);
                }
                messageRes = R.string.authorization_succeeded;
            } else {
                // On cancel, the callback receives null and the request_permission_after toast is
                // shown.
                if (callback != null) {
                    callback.invoke((Uri) null);
                }
            }
            ToastUtils.showToastRes(messageRes);
        }
    }

    public final b.j.a.a_2 getDirectory(Context context, String dirName) {
        // Returns null without a valid grant. Otherwise it returns dirName inside the tree, or
        // inside an app folder within it.
        if (!hasDirectoryPermission(context)) {
            return null;
        }
        Uri backupUri = getBackupUri();
        if (backupUri != null) {
            b.j.a.a_2 root = b.j.a.a_2.b(context, backupUri);
            b.j.a.a_2 parent = root;
            if (parent != null) {
                int systemDirCount = 0;
                b.j.a.a_2[] children = root.g();
                if (children != null) {
                    ArrayList<b.j.a.a_2> arrayList = new ArrayList<>();
                    for (b.j.a.a_2 next : children) {
                        // Counts children named Android, DCIM, Download or data, or accepted by
                        // i_2.b against ".Android". For example, a tree holding Android, DCIM and
                        // Download counts 3, so backups go under app_name/dirName. A tree holding
                        // only Download counts 1, so dirName sits directly in the tree.
                        if (next.f() && (("Android".equals(next.c()) || "DCIM".equals(next.c()) || "Download".equals(next.c()) || "data".equals(next.c()) || i_2.b(next.c(), ".Android", true)))) {
                            arrayList.add(next);
                        }
                    }
                    systemDirCount = arrayList.size();
                }
                // several system folders mean the granted tree is a storage root, so an app folder is used inside it
                if (systemDirCount > 2) {
                    String string = context.getString(R.string.app_name);
                    b.j.a.a_2 appDir = parent.b(string);
                    if (appDir == null) {
                        appDir = parent.a(string);
                    }
                    // If the app folder cannot be obtained, dirName is placed directly in the
                    // granted tree.
                    if (appDir != null) {
                        parent = appDir;
                    }
                }
                b.j.a.a_2 target = parent.b(dirName);
                if (target == null) {
                    target = parent.a(dirName);
                }
                // The result can still be null if both lookup and creation give nothing.
                return target;
            }
        }
        return null;
    }
}
