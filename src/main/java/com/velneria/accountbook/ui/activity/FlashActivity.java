/*
 * Launch activity that either shows a three-slide welcome intro or routes straight to a target
 * screen and finishes. onCreate shows the intro when the stored welcome version is older than the
 * app's version code or the launching intent asks for it through the showWelcome extra; otherwise
 * it calls navigateOnLaunch. navigateOnLaunch first offers the intent's data to
 * NotificationLinkHandler, then picks a target from the intent action or its integer type extra.
 * Finishing the intro stores the current version code so it is not shown again until that code
 * rises, and Companion builds the intents that lead here.
 */
package com.velneria.accountbook.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.ActivityStack;
import app.util.AppInfo;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.velneria.accountbook.AppConstants;
import com.velneria.accountbook.MainActivity;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.accountbook.backup.NotificationLinkHandler;
import com.velneria.accountbook.ui.activity.add.AddRecordAndTransferAccountActivity;
import com.velneria.chaojiwudi.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class FlashActivity  extends AppIntro {
    /**
     * Resolves to the activity itself on first use.
     */
    private final Lazy mContext$delegate = LazyKt.lazy((Function0)(new Function0<FlashActivity>() {
        @Override
        public final FlashActivity invoke() {
            return FlashActivity.this;
        }
    }));
    /**
     * Reads the launching intent's extras on first use and keeps them, so a later setIntent is not
     * seen; the value can be null.
     */
    private final Lazy mBundle$delegate = LazyKt.lazy((Function0)(new Function0<Bundle>() {
        @Override
        public final Bundle invoke() {
            Intent intent = FlashActivity.this.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            return intent.getExtras();
        }
    }));

    public static final FlashActivity.Companion Companion = new FlashActivity.Companion((DefaultConstructorMarker)null);

    /**
     * Mask 2 leaves the action at its default null, so the intent carries only the type extra.
     */
    public static final Intent createIntent(Context context) {
        return FlashActivity.Companion.createIntent$default(Companion, context, null, 2, null);
    }

    /**
     * Forces the color fully opaque and uses the theme's primary color instead when the result is
     * pure black. That color tints the recents entry and the navigation bar, and darkFont toggles
     * the light-status-bar flag on API 23 and later. Below API 21 nothing happens.
     */
    private final void setStatusBarColor(int colorInt, boolean darkFont) {
        if (Build.VERSION.SDK_INT >= 21) {
            int statusColor = Color.argb(255, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
            if (statusColor == Color.BLACK) {
                statusColor = ThemeUtils.getThemeColor(this.getMContext(), R.attr.colorPrimary);
            }

            ActivityManager.TaskDescription taskDescription;
            if (Build.VERSION.SDK_INT >= 28) {
                // API 28 takes the icon resource id; older releases need a decoded bitmap.
                taskDescription = new ActivityManager.TaskDescription(this.getString(R.string.app_name), R.mipmap.ic_launcher_round, statusColor);
            } else {
                taskDescription = new ActivityManager.TaskDescription(this.getString(R.string.app_name), BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round), statusColor);
            }

            this.setTaskDescription(taskDescription);
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setNavigationBarColor(statusColor);
            Window currentWindow = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(currentWindow, "window");
            View decorView = currentWindow.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            int systemUiVisibility = decorView.getSystemUiVisibility();

            // Light status bar flag switches the status bar icons to dark
            if (Build.VERSION.SDK_INT >= 23) {
                if (darkFont) {
                    systemUiVisibility = systemUiVisibility | 8192;
                } else {
                    systemUiVisibility = systemUiVisibility & -8193;
                }
            }

            currentWindow = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(currentWindow, "window");
            decorView = currentWindow.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            decorView.setSystemUiVisibility(systemUiVisibility);
        }

    }

    private final Bundle getMBundle() {
        Lazy lazy = this.mBundle$delegate;
        return (Bundle)lazy.getValue();
    }

    private final Context getMContext() {
        Lazy lazy = this.mContext$delegate;
        return (Context)lazy.getValue();
    }

    /**
     * True only when extras exist and hold showWelcome set to true; a missing bundle or key gives
     * false.
     */
    private final boolean getShouldShowWelcome() {
        boolean showWelcome;
        resolve: {
            Bundle it = this.getMBundle();
            if (it != null) {
                if (it.getBoolean("showWelcome", false)) {
                    showWelcome = true;
                    break resolve;
                }
            }

            showWelcome = false;
        }

        return showWelcome;
    }

    /**
     * An intent whose data the handler accepts ends the activity here without routing; rejected or
     * absent data falls through to the action and type checks.
     */
    private final void navigateOnLaunch() {
        if (this.getIntent() != null) {
            Intent intent = this.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            if (intent.getData() != null) {
                Intent dataIntent = this.getIntent();
                Intrinsics.checkExpressionValueIsNotNull(dataIntent, "intent");
                if (NotificationLinkHandler.INSTANCE.handleDeepLink(this.getMContext(), dataIntent.getData())) {
                    this.finish();
                    return;
                }
            }
        }

        Intent actionIntent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(actionIntent, "intent");
        String action = actionIntent.getAction();
        int type;
        // Shortcut actions take precedence over the "type" extra
        resolveType: {
            if (action != null) {
                // The switch matches on hashCode first and equals then confirms the exact action
                // string, so another string with the same hash breaks out and falls back to the
                // type extra.
                switch(action.hashCode()) {
case -1754476365:
                        if (action.equals("com.velneria.accountbook.action.ADD_ONE")) {
                            type = 3;
                            break resolveType;
                        }
                        break;
case 1777118744:
                        if (action.equals("com.velneria.accountbook.action.STATISTICS")) {
                            type = 5;
                            break resolveType;
                        }
                        break;
case 319753119:
                        if (action.equals("com.velneria.accountbook.action.HISTORY")) {
                            type = 4;
                            break resolveType;
                        }
                }
            }

            // With no matching action the type extra decides, defaulting to 1 when the key or the
            // extras are missing. For example, createIntent with the history action gives type 4
            // and HistoryActivity, while createIntent with no action gives type 2.
            Bundle bundle = this.getMBundle();
            if (bundle != null) {
                type = bundle.getInt("type", 1);
            } else {
                type = 1;
            }
        }

        // Types 2 and 3 both open the add-record screen from a shortcut; type 3 leaves the flag
        // argument to that method's default. Type 1 and any unknown value open the main screen.
        switch(type) {
            case 2:
                AddRecordAndTransferAccountActivity.companion.startFromShortcut(this.getMContext(), false);
                break;
            case 3:
                AddRecordAndTransferAccountActivity.Companion.startFromShortcut$default(AddRecordAndTransferAccountActivity.companion, this.getMContext(), false, 2, null);
                break;
            case 4:
HistoryActivity.Companion.startFromShortcut(this.getMContext());
                break;
            case 5:
StatementActivity.companion.startFromShortcut(this.getMContext());
                break;
            default:
                MainActivity.companion.start(this.getMContext());
        }

        // The target opens without a transition and this activity finishes, so it does not stay
        // behind on the back stack.
        this.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back only leaves when the intro was requested through showWelcome; in the
        // version-triggered intro it does nothing.
        if (this.getShouldShowWelcome()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, keeping ActivityStack in step with this
        // activity's life.
        ActivityStack.pushActivity(this);
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        Window currentWindow = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(currentWindow, "window");
        View currentDecorView = currentWindow.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(currentDecorView, "window.decorView");
        // Adds three system UI flags to those the decor view already has.
        decorView.setSystemUiVisibility(currentDecorView.getSystemUiVisibility() | 256 | 1024 | 4096);
        // Either condition shows the intro; a version code at or below the stored one, without the
        // extra, routes at once.
        if (AppPrefs.getWelcomeVersionCode() < AppInfo.getVersionCode() || this.getShouldShowWelcome()) {
            this.setFadeAnimation();
            int color = ContextCompat.getColor(this.getMContext(), R.color.colorPrimary);
            this.setStatusBarColor(color, false);
            // 1008 marks the trailing SliderPage arguments as defaults
            AppIntroFragment slide = AppIntroFragment.newInstance(new SliderPage("船新版本", "全新适配Android 10，全面支持新特性\n(如果你设置了自定义分类图标，可能需要重新设置)", R.mipmap.ic_launcher, color, 0, 0, 0, 0, null, null, 1008, null));
            this.addSlide(slide);
            slide = AppIntroFragment.newInstance(new SliderPage("Android 10", "深色主题\n更强隐私保护\n更快的应用启动速度\n等更多特性", R.drawable.androidq_logo, color, 0, 0,0, 0, null, null, 1008, null));
            this.addSlide(slide);
            SpannableString permissionText = new SpannableString("无需任何额外权限，更安全更保护隐私。\n(如果你设置了自定义分类图标，可能需要重新设置)");
            ForegroundColorSpan hintSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getMContext(), R.color.text_disable_or_hint));
            // Both spans run from the first opening parenthesis to the end, greying the bracketed
            // note and shrinking it to 0.8 of the text size.
            permissionText.setSpan(hintSpan, StringsKt.indexOf((CharSequence)permissionText, "(", 0, false), permissionText.length(), 18);
            permissionText.setSpan(new RelativeSizeSpan(0.8F), StringsKt.indexOf((CharSequence)permissionText, "(", 0, false), permissionText.length(), 18);
            CharSequence description = (CharSequence)permissionText;
            AppIntroFragment permissionSlide = AppIntroFragment.newInstance(new SliderPage("无需权限", description, R.drawable.need_noany_permission, color, 0, 0,  0, 0, null, null, 1008, null));
            this.addSlide(permissionSlide);
            // Skip, labelled as the update log, appears only for the requested intro and opens the
            // update log page.
            this.showSkipButton(this.getShouldShowWelcome());
            this.setSkipText(this.getString(R.string.update_log));
            this.setProgressButtonEnabled(true);
            this.showSeparator(false);
        } else {
            this.navigateOnLaunch();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.popActivity(this);
    }

    @Override
    public void onDonePressed( Fragment fragment) {
        super.onDonePressed(fragment);
        // Recording the version first means a later launch with the same version code skips the
        // intro.
        AppPrefs.setWelcomeVersionCode(AppInfo.getVersionCode());
        // A requested intro just closes; a version-triggered intro goes on to the normal routing.
        if (this.getShouldShowWelcome()) {
            this.finish();
        } else {
            this.navigateOnLaunch();
        }

    }

    @Override
    public void onSkipPressed( Fragment fragment) {
        super.onSkipPressed(fragment);
        // Opens the update log in the in-app web view.
        WebViewActivity.Companion.openUrl(this.getMContext(), AppConstants.UPDATE_LOG_URL);
    }

    @Override
    public void onSlideChanged( Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    public static final class Companion {
        /**
         * Bit 2 of the mask replaces the action with null before delegating.
         */
        public static  Intent createIntent$default(FlashActivity.Companion companion, Context context,  String action, int mask, Object marker) {
            if ((mask & 2) != 0) {
                action = (String)null;
            }

            return companion.createIntent(context, action);
        }

        /**
         * Always sets type 2 and adds a launch flag; the action is set only when non-empty, so a
         * recognised shortcut action then overrides that type in navigateOnLaunch.
         */
        public final Intent createIntent(Context context,  String action) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = (new Intent(context, FlashActivity.class)).addFlags(131072).putExtra("type", 2);
            Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(context, FlashAct…ype\", GO_ADD_FROM_WIDGET)");
            if ((action == null || action.length() == 0) ^ true) {
                intent.setAction(action);
            }

            return intent;
        }

        /**
         * Bit 2 of the mask makes next default to true.
         */
        public static  void startWithWelcome$default(FlashActivity.Companion companion, Context context, boolean next, int mask, Object marker) {
            if ((mask & 2) != 0) {
                next = true;
            }

            companion.startWithWelcome(context, next);
        }

        /**
         * Passing true forces the intro and makes back, skip and done behave as for a requested
         * intro; false leaves the choice to the stored version code.
         */
        public final void startWithWelcome(Context context, boolean next) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity((new Intent(context, FlashActivity.class)).putExtra("showWelcome", next));
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Describes the two lazily delegated properties, mContext and mBundle, for Kotlin reflection.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FlashActivity.class), "mContext", "getMContext()Landroid/content/Context;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FlashActivity.class), "mBundle", "getMBundle()Landroid/os/Bundle;"))};
}
