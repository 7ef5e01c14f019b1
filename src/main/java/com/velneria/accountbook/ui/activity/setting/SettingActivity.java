/*
 * The main settings screen. It shows the app version, restores three switches from AppPrefs, and
 * sends taps on its rows to other screens, dialogs or the backup directory flow. The launcher
 * password switch stores nothing itself: it opens SecurityLockActivity with request code 10088.
 * onActivityResult then re-syncs the switch from AppPrefs while launcherSwitchEnabled is cleared.
 * Changing the backup directory uses hasPersistedDirectoryPermission, which may adopt a tree URI
 * that was already granted, and clearDirectory, which forgets the stored URI and asks for a new
 * one.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.util.AppInfo;
import app.util.ToastUtils;

import com.velneria.accountbook.AppConstants;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.ui.activity.AboutActivity;
import com.velneria.accountbook.ui.activity.FlashActivity;
import com.velneria.accountbook.ui.activity.SecurityLockActivity;
import com.velneria.accountbook.ui.activity.WebViewActivity;
import com.velneria.accountbook.ui.dialog.DonateDialog;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SettingActivity extends BaseActivity {
    /**
     * A lazily created map from view id to view, used only by findCachedView.
     */
    private HashMap _$_findViewCache;
    // Off while the switch is synced to the stored state, so no lock screen is opened for it
    private boolean launcherSwitchEnabled = true;
    /**
     * The shared Launcher instance used to start this screen.
     */
    public static final Launcher companion = new Launcher((DefaultConstructorMarker) null);

    /**
     * Drops the stored directory URI first and only then asks BaseActivity for a directory, so the
     * request starts with no saved choice.
     */
    private final void clearDirectory() {
        AppPrefs.setDirectoryUri((Uri) null);
        BaseActivity.requestDirectoryUri$default(this, false, null, 3, null);
    }

    /**
     * Returns true when a usable backup directory is known. If the stored URI points to a tree
     * that exists, it returns true at once. Otherwise it walks the persisted URI grants and adopts
     * the first one that has both read and write permission and whose tree can be written; it
     * stores that URI in AppPrefs and returns true. If no grant qualifies it returns false. For
     * example, with no stored URI and one writable read-write grant, that grant becomes the
     * directory and the result is true.
     */
    private final boolean hasPersistedDirectoryPermission() {
        // Stays true unless the scan below ends without finding a match.
        boolean result = true;
        ContentResolver contentResolver = getContentResolver();
        Intrinsics.checkExpressionValueIsNotNull(contentResolver, "contentResolver");
        List<UriPermission> persistedUriPermissions = contentResolver.getPersistedUriPermissions();
        Intrinsics.checkExpressionValueIsNotNull(persistedUriPermissions, "contentResolver.persistedUriPermissions");
        Uri directoryUri = AppPrefs.getDirectoryUri();
        boolean hasPermission = false;
        // A null stored URI leaves hasPermission false, so the code goes straight to scanning the
        // persisted grants.
        if (directoryUri != null) {
            DocumentFile savedDirectory = DocumentFile.fromTreeUri(getThemedContext(), directoryUri);
            hasPermission = savedDirectory != null && savedDirectory.exists();
        }
        if (!hasPermission) {
            Iterator it = persistedUriPermissions.iterator();
            while (true) {
                if (it.hasNext()) {
                    UriPermission uriPermission = (UriPermission) it.next();
                    Context themedContext = getThemedContext();
                    Intrinsics.checkExpressionValueIsNotNull(uriPermission, "uriPermission");
                    DocumentFile permittedDirectory = DocumentFile.fromTreeUri(themedContext, uriPermission.getUri());
                    // All four checks must hold; a read-only grant, or a tree that cannot be
                    // written, is skipped.
                    if (uriPermission.isWritePermission() && uriPermission.isReadPermission() && permittedDirectory != null && permittedDirectory.canWrite()) {
                        AppPrefs.setDirectoryUri(uriPermission.getUri());
                        break;
                    }
                } else {
                    // Reached only when the list runs out without a match. hasPermission is false
                    // here, so the result becomes false.
                    result = hasPermission;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets the three switches from the values stored in AppPrefs.
     */
    private final void loadSwitchStates() {
        Switch switchShowTipNext = (Switch) findCachedView(R.id.show_tip_next_switch);
        Intrinsics.checkExpressionValueIsNotNull(switchShowTipNext, "show_tip_next_switch");
        switchShowTipNext.setChecked(AppPrefs.isShowHighLightNext());
        Switch switchLauncherPassword = (Switch) findCachedView(R.id.launcher_password_switch);
        Intrinsics.checkExpressionValueIsNotNull(switchLauncherPassword, "launcher_password_switch");
        switchLauncherPassword.setChecked(AppPrefs.hasLauncherPassword());
        Switch switchCompatRemark = (Switch) findCachedView(R.id.use_compat_switch);
        Intrinsics.checkExpressionValueIsNotNull(switchCompatRemark, "use_compat_switch");
        switchCompatRemark.setChecked(AppPrefs.isCompatRemarkDialog());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.setting_activity_title);
        TextView tvVersion = (TextView) findCachedView(R.id.tv_version);
        Intrinsics.checkExpressionValueIsNotNull(tvVersion, "tv_version");
        tvVersion.setText(AppInfo.getVersionName());
        // Switch states are loaded before the listeners below are registered. Loading them
        // afterwards would fire the listeners, and the launcher password one would open the lock
        // screen.
        loadSwitchStates();
        ((TextView) findCachedView(R.id.tv_backup_setting)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_donate_author)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_give_permissions)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_interface_setting)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.ll_about)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_update_log)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_show_welcome)).setOnClickListener(this);
        // With this flavor the donate row is hidden, though it keeps the click listener set above.
        if ("Google".equals(AppInfo.getFlavor())) {
            TextView tv_donate_author = (TextView) findCachedView(R.id.tv_donate_author);
            Intrinsics.checkExpressionValueIsNotNull(tv_donate_author, "tv_donate_author");
            tv_donate_author.setVisibility(View.GONE);
        }
        ((Switch) findCachedView(R.id.show_tip_next_switch)).setOnCheckedChangeListener(ShowTipListener.instance);
        ((Switch) findCachedView(R.id.launcher_password_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // launcherSwitchEnabled is false only while onActivityResult re-syncs the switch.
                // Only a user toggle opens the lock screen, and it passes the requested state.
                if (launcherSwitchEnabled) {
                    // 10088 is the request code that onActivityResult matches.
                    SecurityLockActivity.Companion.startForResult(SettingActivity.this, 10088, isChecked);
                }
            }
        });
        ((Switch) findCachedView(R.id.use_compat_switch)).setOnCheckedChangeListener(CompatSwitchListener.instance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is reset from AppPrefs whatever resultCode the lock screen returned. A change
        // that was not saved therefore snaps back.
        if (requestCode == 10088) {
            // Cleared around setChecked because a change of state notifies the listener, which
            // would otherwise reopen the lock screen.
            this.launcherSwitchEnabled = false;
            Switch launcherPasswordSwitch = (Switch) findCachedView(R.id.launcher_password_switch);
            Intrinsics.checkExpressionValueIsNotNull(launcherPasswordSwitch, "launcher_password_switch");
            launcherPasswordSwitch.setChecked(AppPrefs.hasLauncherPassword());
            // Set again so that later user toggles are handled.
            this.launcherSwitchEnabled = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The body is wrapped because URLDecoder.decode declares a checked exception. Anything
        // thrown is passed on unchanged through sneakyRethrow instead of being declared.
        try {
            super.onClick(v);
            // A null view gives a null id, which matches none of the branches below.
            Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
            // The nested tests check about, permissions, donate, backup, interface and update log
            // in turn, and only the first id that matches acts.
            if (viewId == null || viewId.intValue() != R.id.ll_about) {
                if (viewId == null || viewId.intValue() != R.id.tv_give_permissions) {
                    if (viewId == null || viewId.intValue() != R.id.tv_donate_author) {
                        if (viewId == null || viewId.intValue() != R.id.tv_backup_setting) {
                            if (viewId == null || viewId.intValue() != R.id.tv_interface_setting) {
                                if (viewId != null && viewId.intValue() == R.id.tv_update_log) {
                                    WebViewActivity.Companion.openUrl(getThemedContext(), AppConstants.UPDATE_LOG_URL);
                                }
                            } else {
                                ActivityInterfaceSetting.launcher.start(getThemedContext());
                            }
                        } else {
                            AutoBackupSettingActivity.Companion.start(getThemedContext());
                        }
                    } else {
                        DonateDialog.INSTANCE.show(getThemedContext(), null);
                    }
                } else if (hasPersistedDirectoryPermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle((int) R.string.tip);
                    // The backup URI is URL-decoded as UTF-8 so that encoded characters read as
                    // text in the message.
                    builder.setMessage((CharSequence) getString(R.string.change_directory_uri_tip, new Object[]{URLDecoder.decode(String.valueOf(BackupDirectoryManager.getBackupUri()), "UTF-8")}));
                    // Only the positive button clears the directory; the negative button just
                    // dismisses the dialog.
                    builder.setPositiveButton((int) R.string.change, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            clearDirectory();
                        }
                    });
                    builder.setNegativeButton(17039360, (DialogInterface.OnClickListener) null);
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    clearDirectory();
                }
            } else {
                startActivity(new Intent(getThemedContext(), AboutActivity.class));
            }
            // Checked on its own after the chain: the welcome row falls through every branch above
            // without a match.
            if (viewId != null && viewId.intValue() == R.id.tv_show_welcome) {
                FlashActivity.Companion.startWithWelcome$default(FlashActivity.Companion, getThemedContext(), false, 2, null);
            }
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 10086, and only on API 23 and above, where
        // shouldShowRequestPermissionRationale exists.
        if (requestCode == 10086 && Build.VERSION.SDK_INT >= 23) {
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                // Each result equal to -1 either ends the loop by opening a settings screen or
                // shows a toast and moves on. Several such results can each show a toast.
                if (grantResults[i] == -1) {
                    // When no rationale should be shown, the permission can't be asked for again
                    // from here, so the user is sent to a settings screen.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        openPermissionSettings(getThemedContext());
                        return;
                    }
                    ToastUtils.showToastRes(R.string.request_permission_after);
                }
            }
        }
    }

    /**
     * Tries two hard-coded package names in order and launches the first one that has a launch
     * intent. When neither has one, it opens the system app-details screen for this app's package.
     */
    private final void openPermissionSettings(Context context) {
        Intent securityIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (securityIntent != null) {
            context.startActivity(securityIntent);
        } else {
            Intent safeIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (safeIntent != null) {
                context.startActivity(safeIntent);
            } else {
                // The fallback: the details-settings action with a package URI built from this
                // app's package name.
                Intent settingsIntent = new Intent();
                settingsIntent.addFlags(268435456);
                settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                String packageName = getPackageName();
                settingsIntent.setData(Uri.fromParts("package", packageName, null));
                startActivity(settingsIntent);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The entry point other screens use; start needs a non-null context.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, SettingActivity.class));
        }
    }

    /**
     * Caches views by id on first lookup. A null result is stored, but it is looked up again
     * because get returns null for it.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
