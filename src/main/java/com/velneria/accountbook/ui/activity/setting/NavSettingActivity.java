/*
 * A settings screen with five switches that choose which entries the navigation shows. onPostSetup
 * restores each switch from AppPrefs, then registers the activity as the listener for all five.
 * onCheckedChanged writes a toggle back to AppPrefs, picking the setting by view id, and turning
 * the donate switch off also opens the donate dialog. Toggles post no event of their own;
 * onDestroy posts a single NavUpdateEvent when the screen closes. The nested Launcher starts the
 * screen.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.ui.dialog.DonateDialog;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.util.AppInfo;

import java.util.HashMap;

public final class NavSettingActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Finds each view by id once and keeps it in viewCache, which is created on first use. A
     * lookup that found nothing is stored as null, so get returns null for it and it is looked up
     * again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * A map from view id to view, created lazily and filled only by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.actvity_nav_setting;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.nav_setting);
        // When the build flavor equals this string the donate switch is hidden. It is still
        // restored and listened to below, so its stored value is kept.
        if ("Google".equals(AppInfo.getFlavor())) {
            Switch switchDisplayDonate = (Switch) findCachedView(R.id.switch_display_donate);
            Intrinsics.checkExpressionValueIsNotNull(switchDisplayDonate, "switch_display_donate");
            switchDisplayDonate.setVisibility(View.GONE);
        }
        // Checked states are set before any listener is attached. Restoring them therefore neither
        // writes AppPrefs back nor opens the donate dialog for a stored false.
        Switch switchDisplayCategoryManager = (Switch) findCachedView(R.id.switch_display_category_manager);
        Intrinsics.checkExpressionValueIsNotNull(switchDisplayCategoryManager, "switch_display_category_manager");
        switchDisplayCategoryManager.setChecked(AppPrefs.isDisplayCategory());
        Switch switchDisplayPayAccountManager = (Switch) findCachedView(R.id.switch_display_pay_account_manager);
        Intrinsics.checkExpressionValueIsNotNull(switchDisplayPayAccountManager, "switch_display_pay_account_manager");
        switchDisplayPayAccountManager.setChecked(AppPrefs.isDisplayPayAccount());
        Switch switchDisplayBackup = (Switch) findCachedView(R.id.switch_display_backup);
        Intrinsics.checkExpressionValueIsNotNull(switchDisplayBackup, "switch_display_backup");
        switchDisplayBackup.setChecked(AppPrefs.isDisplayBackup());
        Switch switchDisplayDonate2 = (Switch) findCachedView(R.id.switch_display_donate);
        Intrinsics.checkExpressionValueIsNotNull(switchDisplayDonate2, "switch_display_donate");
        switchDisplayDonate2.setChecked(AppPrefs.isDisplayDonate());
        Switch switchDisplaySearch = (Switch) findCachedView(R.id.switch_display_search);
        Intrinsics.checkExpressionValueIsNotNull(switchDisplaySearch, "switch_display_search");
        switchDisplaySearch.setChecked(AppPrefs.isDisplaySearch());
        ((Switch) findCachedView(R.id.switch_display_category_manager)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_display_search)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_display_pay_account_manager)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_display_backup)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_display_donate)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkParameterIsNotNull(buttonView, "buttonView");
        // Picks the setting by switch id; an id not listed here is ignored.
        switch (buttonView.getId()) {
            case R.id.switch_display_backup:
                AppPrefs.setDisplayBackup(isChecked);
                return;
            case R.id.switch_display_category_manager:
                AppPrefs.setDisplayCategory(isChecked);
                return;
            case R.id.switch_display_donate:
                AppPrefs.setDisplayDonate(isChecked);
                // Only switching donate off shows the dialog; switching it on just stores the
                // value.
                if (!isChecked) {
                    DonateDialog.INSTANCE.show(getThemedContext(), null);
                    return;
                }
                return;
            case R.id.switch_display_pay_account_manager:
                AppPrefs.setDisplayPayAccount(isChecked);
                return;
            case R.id.switch_display_search:
                AppPrefs.setDisplaySearch(isChecked);
                return;
            default:
                return;
        }
    }

    /**
     * The entry point other screens use. start needs a non-null context and opens this activity
     * with an explicit intent.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, NavSettingActivity.class));
        }
    }

    /**
     * The shared Launcher instance used to start this screen.
     */
    public static final Launcher companion = new Launcher(null);

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy, so one event covers every toggle made while the screen
        // was open.
        EventBusHelper.post(new NavUpdateEvent());
        super.onDestroy();
    }
}
