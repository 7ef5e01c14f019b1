/*
 * Provides a base activity that subclasses customise through overridable hooks. onCreate applies
 * the stored theme unless it is skipped, pushes the activity onto ActivityStack and captures the
 * intent extras. It then calls beforeSetContent, sets the layout, finds the optional toolbar and
 * app bar, tints the system bars from colorPrimary, and calls initViews and onPostSetup.
 * setToolbarTitle wires the toolbar as the action bar with a back button and tap-to-refresh.
 * requestDirectoryUri and onActivityResult share resultCallback, so a directory grant reaches the
 * caller; onRestart recreates on a theme change and may launch the lock screen.
 */
package com.velneria.accountbook.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.util.ActivityStack;
import app.util.AppInfo;
import app.util.AppLogger;
import com.google.android.material.appbar.AppBarLayout;
import com.velneria.accountbook.ChunjizhangApplication;
import com.velneria.accountbook.callback.Refreshable;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.ui.activity.SecurityLockActivity;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.BackupDirectoryManager;
import com.velneria.accountbook.util.permission.AppPermissionHandler;
import com.velneria.chaojiwudi.R;
import com.umeng.analytics.MobclickAgent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Refreshable {

    /**
     * Theme resource applied in onCreate; onRestart compares it with ThemeUtils.getThemeResId()
     * and recreates the activity when they differ.
     */
    private int themeId;

    /**
     * Layout inflated by onCreate; the toolbar and app bar are looked up by id in it and stay null
     * if the layout lacks them.
     */
    protected int getLayoutId(){
        return R.layout.activity_base;
    }

    /**
     * Returning true stops onCreate from calling setTheme and stops onRestart from recreating on a
     * theme change.
     */
    protected boolean isThemeSkipped() {
        return false;
    }

    private AppPermissionHandler permissionHandler;

    /**
     * Runs in onCreate after the theme, super.onCreate and the intent extras, but before
     * setContentView, so no views exist yet.
     */
    protected void beforeSetContent() {
    }

    /**
     * Runs after the toolbar and app bar fields are set and the system bars are tinted;
     * onPostSetup follows it as the last step of onCreate.
     */
    protected void initViews() {
    }

    protected void onPostSetup() {
    }

    // Set activity's status bar color to be an adaptive color.
    protected final void applyStatusBarColor(int color) {
        // Weighted brightness of the colour. Values of 192 or more select a light status bar. For
        // example, white gives 255 (light), and pure red gives 255 × 0.299 ≈ 76.2
        // (dark).
        applySystemBarColors(color, (Color.red(color) * 0.299d) + (Color.green(color) * 0.587d) + (Color.blue(color) * 0.114d) >= 192.0d);
    }

    // Set the status bar, navigation bar and recents item colors, and the light status bar flag.
    protected final void applySystemBarColors(int color, boolean lightStatusBar) {
        // Below API 21 the method does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            // Opaque copy of the colour with alpha forced to 255; for example, 0x80FF0000 becomes
            // 0xFFFF0000. The status bar still receives the original colour with its alpha.
            int argb = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            // Pure black is replaced by the theme's colorPrimary, but only for the recents entry
            // and the navigation bar; the status bar keeps black.
            if (argb == Color.BLACK) {
                argb = ThemeUtils.resolveAttrColor(getThemedContext(), R.attr.colorPrimary);
            }
            Window window = getWindow();
            window.setStatusBarColor(color);
            // From API 28 the task description takes the icon resource id, and earlier versions
            // need a decoded Bitmap.
            setTaskDescription(Build.VERSION.SDK_INT >= 28 ? new ActivityManager.TaskDescription(getString(R.string.app_name), R.mipmap.ic_launcher_round, argb) : new ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round), argb));
            window.setNavigationBarColor(argb);
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= 23) {
                // The light-status-bar flag is available from API 23. Only that bit is set or
                // cleared, and the other visibility flags are kept.
                systemUiVisibility = lightStatusBar ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // Below API 23 the unchanged flags are written back.
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Lazy holder whose value is this activity, resolved on the first getThemedContext call;
     * LazyKt.lazy with no mode argument is synchronized.
     */
    private final Lazy<BaseActivity> themedContext$delegate = LazyKt.lazy(new ActivityProvider());

    /**
     * The activity itself as a Context, created lazily.
     */
    protected final Context getThemedContext() {
        return themedContext$delegate.getValue();
    }

    private final class ActivityProvider extends Lambda<BaseActivity> implements Function0<BaseActivity> {

        ActivityProvider() {
            super(0);
        }

        @Override
        public final BaseActivity invoke() {
            return BaseActivity.this;
        }
    }

    /**
     * The extras for the incoming intent, may be null.
     */
    private Bundle intentExtras;

    // Our activity's appbar and toolbar, may be null.
    private AppBarLayout appBarLayout;
    /**
     * Set in onCreate from R.id.toolbar; setToolbarTitle does nothing while it is null.
     */
    private Toolbar toolbar;

    /**
     * Extras read once in onCreate from getIntent(); null before onCreate or when the intent
     * carries none.
     */
    protected final Bundle getIntentExtras() {
        return intentExtras;
    }

    protected final Toolbar getToolbar() {
        return toolbar;
    }


    protected final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /**
     * Empty by default; onToolbarTapped calls it, so overriding it gives tap-to-refresh on the
     * toolbar.
     */
    @Override
    public void refresh(){

    }


    // Called when the toolbar is tapped.
    protected void onToolbarTapped(Toolbar toolbar) {
        // Throws if toolbar is null, before refresh runs.
        Intrinsics.checkParameterIsNotNull(toolbar,  "toolbar");
        refresh();
    }

    /**
     * Sets a toolbar's title string.
     * @param title Title string.
     */
    protected final void setToolbarTitle(String title) {
        // Without a toolbar the title is ignored and nothing is wired.
        if (toolbar != null) {
            if (appBarLayout != null) {
                // Makes the app bar visible, whatever visibility the layout gave it.
                appBarLayout.setVisibility(View.VISIBLE);
            }
            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                toolbar.setTitle(title);
                // The toolbar becomes the support action bar before getSupportActionBar is
                // queried, so the up flag applies to this toolbar.
                setSupportActionBar(this.toolbar);
                Toolbar toolbar2 = this.toolbar;
                if (toolbar2 != null) {
                    toolbar2.setNavigationIcon(R.drawable.icon_back);
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    Toolbar toolbar3 = this.toolbar;
                    if (toolbar3 != null) {
                        // The back icon finishes the activity with its exit transition unless
                        // interceptNavigateUp returns true.
                        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                if (!interceptNavigateUp()) {
                                    ActivityCompat.finishAfterTransition(BaseActivity.this);
                                }
                            }
                        });
                        Toolbar toolbar4 = this.toolbar;
                        if (toolbar4 != null) {
                            // A tap on the toolbar body re-reads the field and passes it to
                            // onToolbarTapped, and throws if the field was cleared in the
                            // meantime.
                            toolbar4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    Toolbar tappedToolbar = BaseActivity.this.getToolbar();
                                    if (tappedToolbar == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                    BaseActivity.this.onToolbarTapped(tappedToolbar);
                                }
                            });
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    // Sets a toolbar's title string res.

    protected final void setToolbarTitleRes(int strRes) {
        setToolbarTitle(getString(strRes));
    }

    /**
     * Return true to keep the activity open when the toolbar's back icon is pressed.
     */
    protected boolean interceptNavigateUp() {
        return false;
    }

    /**
     * Default-argument helper: bit 1 of mask sets showExplanation to true, and bit 2 sets callback
     * to null. A non-null marker is rejected.
     */
    public static void requestDirectoryUri$default(BaseActivity baseActivity, boolean showExplanation, Function1 callback, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestDirectoryUri");
        } else {
            // Example: mask 1 with callback cb calls requestDirectoryUri(true, cb), and mask 2
            // keeps the given flag but drops the callback.
            if ((mask & 1) != 0) {
                showExplanation = true;
            }
            if ((mask & 2) != 0) {
                callback = null;
            }
            baseActivity.requestDirectoryUri(showExplanation, callback);
        }
    }

    /**
     * Callback of the latest requestDirectoryUri call, read by onActivityResult; each request
     * overwrites it, so only the latest caller is answered.
     */
    private Function1<? super Uri, Unit> resultCallback;

    /**
     * Passes the directory Uri to the callback when access is already granted,
     * otherwise requests access, optionally after an explanation dialog.
     */
    protected final void requestDirectoryUri(boolean showExplanation, Function1<? super Uri, Unit> callback) {
        // Stored before branching, so a grant that arrives later in onActivityResult reaches this
        // callback.
        resultCallback = callback;
        if (BackupDirectoryManager.hasDirectoryPermission(getThemedContext())) {
            if (resultCallback != null) {
                // When access is already held, the callback runs at once with the backup Uri, and
                // no dialog or request is shown.
                resultCallback.invoke(BackupDirectoryManager.getBackupUri());
            }
        } else if (showExplanation) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_explain_dialog_title);
            builder.setMessage(R.string.permission_explain_dialog_message);
            // Not cancelable, so the dialog closes only through a button; Cancel requests nothing,
            // and this code does not call the callback.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    BackupDirectoryManager.INSTANCE.requestDirectoryAccess(BaseActivity.this);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            BackupDirectoryManager.INSTANCE.requestDirectoryAccess(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with the stored callback, whatever the request code, and
        // BackupDirectoryManager decides which results belong to it.
        BackupDirectoryManager.INSTANCE.handleActivityResult(getThemedContext(), requestCode, resultCode, data, this.resultCallback);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        AppLogger.log(getClass().getSimpleName() + " onCreate");
        // The theme is set before super.onCreate so that it applies to the window and to every
        // view inflated afterwards.
        if (!isThemeSkipped()) {
            themeId = ThemeUtils.getThemeResId();
            setTheme(this.themeId);
        }
        super.onCreate(bundle);

        // Pushed here and popped in onDestroy after super.onDestroy.
        ActivityStack.pushActivity(this);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object) intent,  "intent");
        this.intentExtras = intent.getExtras();
        beforeSetContent();
        setContentView(getLayoutId());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // The status and navigation bars follow the theme's colorPrimary, and
        // applyStatusBarColor's brightness test chooses the light flag.
        applyStatusBarColor(ThemeUtils.resolveAttrColor(getThemedContext(), R.attr.colorPrimary));
        initViews();
        onPostSetup();
    }

    /**
     * Zero means no menu is inflated; subclasses return a menu resource to add one.
     */
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = getMenuResId();
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Drops any event bus registration a subclass made, so subclasses need not unregister
        // themselves.
        if (EventBusHelper.isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
        ActivityStack.popActivity(this);
    }

    @Override
    protected void onPause() {
        AppLogger.log(getClass().getSimpleName() + " onPause");
        super.onPause();
        // The analytics page end is recorded before the session pause, mirroring the
        // start-then-resume order in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions,  "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults,  "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to permissionHandler only when it is set; otherwise only the superclass sees
        // them.
        if (permissionHandler != null) {
            permissionHandler.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        // A theme changed while the activity was stopped triggers recreate, so the new theme takes
        // effect.
        if (!isThemeSkipped() && this.themeId != ThemeUtils.getThemeResId()) {
            recreate();
        }
        ((ChunjizhangApplication) AppInfo.getApplication()).cancelDelayedCheck();
        // When the application is flagged initialized and a launcher password exists, the lock
        // screen is started for result with request code 63222. The flag is then cleared, so the
        // lock screen is not shown again until the flag is set again.
        if (((ChunjizhangApplication) AppInfo.getApplication()).isInitialized() && AppPrefs.hasLauncherPassword()) {
            SecurityLockActivity.Companion.startForResult$default(SecurityLockActivity.Companion, this, 63222, false, 4, null);
            overridePendingTransition(17432576, 17432577);
            // If this activity is itself the lock screen, it finishes, so only the newly started
            // one remains.
            SecurityLockActivity securityLockActivity = (SecurityLockActivity) (!(this instanceof SecurityLockActivity) ? null : this);
            if (securityLockActivity != null) {
                securityLockActivity.finish();
            }
            ((ChunjizhangApplication) AppInfo.getApplication()).setInitialized(false);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        AppLogger.log(getClass().getSimpleName() + " onResume");
        super.onResume();
        // The analytics page start follows super.onResume, and onPause ends the same page name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    static final KProperty[] $$delegatedProperties;

    static {
        // Builds one Kotlin property reference named mContext for this class and stores it in
        // $$delegatedProperties.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "mContext", "getMContext()Landroid/content/Context;");
        Reflection.property1(property);
        $$delegatedProperties = new KProperty[]{property};
        new Companion(null);
    }

    /**
     * Empty holder; the constructor taking a marker ignores it and calls the private one.
     */
    public static final class Companion {

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
