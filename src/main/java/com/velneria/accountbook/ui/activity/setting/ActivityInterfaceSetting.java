/*
 * Settings screen that mirrors nine on/off preferences from AppPrefs onto switches and writes each
 * change back, plus three text entries that open further setting screens. onPostSetup sets every
 * switch from its stored value before attaching listeners, so loading fires no writes.
 * onCheckedChanged stores most toggles at once and posts a SettingChangeEvent. The
 * transfer-on-home toggle instead runs database work on an io thread, then saves and posts on the
 * main thread, and asks for confirmation when being turned on. The listening flag, set through
 * setListening, lets the cancel path reset that switch without re-entering its logic, and leaving
 * the screen posts a NavUpdateEvent.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;

import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.event.SettingChangeEvent;
import com.velneria.accountbook.backup.AppPrefs;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public final class ActivityInterfaceSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Shared launcher that other screens use to open this activity; the null argument only selects
     * the public constructor.
     */
    public static final Launcher launcher = new Launcher(null);
    /**
     * Lazily created map from view id to View so repeated lookups skip findViewById; it is filled
     * only by findCachedView.
     */
    private HashMap viewCache;
    /**
     * When false, onCheckedChanged ignores the transfer-on-home switch; it starts true so user
     * toggles are handled.
     */
    private boolean listening = true;

    /**
     * Returns the view for id and caches the findViewById result. A null result is stored too, but
     * get then returns null again, so the lookup is simply repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override // com.velneria.accountbook.base.BaseActivity
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.actvity_interface_setting;
    }

    @Override // com.velneria.accountbook.base.BaseActivity
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitle(getString(com.velneria.chaojiwudi.R.string.interface_setting));
        // Each switch gets its stored preference before any listener is attached below, so these
        // setChecked calls cause no writes or events.
        Switch switchColorful = (Switch) findCachedView(R.id.switch_colorful);
        switchColorful.setChecked(AppPrefs.isColorful());
        Switch switchWeekview = (Switch) findCachedView(R.id.switch_weekview);
        switchWeekview.setChecked(AppPrefs.isUseWeekView());
        Switch switchV2 = (Switch) findCachedView(R.id.switch_v2);
        switchV2.setChecked(AppPrefs.isPickerDateDialogV2());
        Switch switchShowPayAccount = (Switch) findCachedView(R.id.switch_show_pay_account);
        switchShowPayAccount.setChecked(AppPrefs.isShowPayAccountOnList());
        Switch switchShowWeek = (Switch) findCachedView(R.id.switch_show_week);
        switchShowWeek.setChecked(AppPrefs.isShowWeekOnList());
        Switch switchTransferOnHome = (Switch) findCachedView(R.id.switch_transfer_on_home);
        switchTransferOnHome.setChecked(AppPrefs.isShowTransferOnHome());
        Switch switchMoneyGroup = (Switch) findCachedView(R.id.switch_money_group);
        switchMoneyGroup.setChecked(AppPrefs.isGroupingUsed());
        Switch switchShowExclude = (Switch) findCachedView(R.id.switch_show_exclude);
        switchShowExclude.setChecked(AppPrefs.isExcludeOnList());
        Switch switchShowStrike = (Switch) findCachedView(R.id.switch_show_strike);
        switchShowStrike.setChecked(AppPrefs.isStrikeBalanceOnList());
        ((Switch) findCachedView(R.id.switch_colorful)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_weekview)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_v2)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_show_pay_account)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_show_week)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_transfer_on_home)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_money_group)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_show_exclude)).setOnCheckedChangeListener(this);
        ((Switch) findCachedView(R.id.switch_show_strike)).setOnCheckedChangeListener(this);
        ((TextView) findCachedView(R.id.tv_nav_setting)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_theme_setting)).setOnClickListener(this);
        ((TextView) findCachedView(R.id.tv_statement_setting)).setOnClickListener(this);
        // Below API 21 the theme entry is hidden, so the theme picker cannot be opened from here.
        if (Build.VERSION.SDK_INT < 21) {
            TextView textView = (TextView) findCachedView(R.id.tv_theme_setting);
            textView.setVisibility(View.GONE);
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Id of the toggled switch, or null when no button is passed; null matches no branch and
        // only reaches the event post at the end.
        Integer num;
        if (compoundButton != null) {
            num = Integer.valueOf(compoundButton.getId());
        } else {
            num = null;
        }
        // Plain toggles store the new state directly; their SettingChangeEvent is posted once,
        // after the whole chain.
        if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_colorful) {
            AppPrefs.setColorful(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_weekview) {
            AppPrefs.setUseWeekView(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_v2) {
            AppPrefs.setPickerDateDialogV2(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_show_pay_account) {
            AppPrefs.setShowPayAccountOnList(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_show_week) {
            AppPrefs.setShowWeekOnList(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_money_group) {
            AppPrefs.setGroupingUsed(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_show_exclude) {
            AppPrefs.setExcludeOnList(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_show_strike) {
            AppPrefs.setStrikeBalanceOnList(isChecked);
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.switch_transfer_on_home) {
            // Skipped while listening is false, which happens only while the cancel button resets
            // the switch, so that reset triggers neither a dialog nor a save. When unchecked,
            // SyncDataMapper runs on an io thread and ValueSaver then stores false and posts the
            // event on the main thread.
            if (this.listening) {
                if (isChecked) {
                    // Enabling asks for confirmation first
                    AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
                    builder.setTitle(com.velneria.chaojiwudi.R.string.tip);
                    builder.setMessage(com.velneria.chaojiwudi.R.string.continues_show_transfer_on_home_tip);
                    // Continue runs ClearDataMapper on an io thread, then saves and posts on the
                    // main thread. AutoDispose ends the subscription at ON_DESTROY, so a destroyed
                    // screen gets no save, and on error the stack trace is printed and the
                    // preference is not written.
                    builder.setPositiveButton(getString(com.velneria.chaojiwudi.R.string.continues), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((ObservableSubscribeProxy) Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(ClearDataMapper.INSTANCE)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ActivityInterfaceSetting.this,
                                            Lifecycle.Event.ON_DESTROY))))
                                    .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                        @Override
                                        public final void accept(Boolean result) {
                                            // isChecked is true here, since this dialog is only
                                            // built when enabling.
                                            AppPrefs.setShowTransferOnHome(isChecked);
                                            EventBusHelper.post(new SettingChangeEvent());
                                        }
                                    }, ClearDataErrorHandler.INSTANCE);
                        }
                    });
                    // Cancel turns the switch back off while listening is disabled, so the
                    // resulting onCheckedChanged call skips the transfer branch; the stored
                    // preference was never changed on this path.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Order matters: listening must be false before setChecked and set
                            // back to true afterwards, or the next user toggle of this switch
                            // would be ignored.
                            ActivityInterfaceSetting.setListening(ActivityInterfaceSetting.this, false);
                            compoundButton.setChecked(false);
                            ActivityInterfaceSetting.setListening(ActivityInterfaceSetting.this, true);
                        }
                    });
                    // Not cancelable: back or an outside tap would leave the switch on and the
                    // setting off. Returns so that the unchecked path below never runs for an enable.
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
                ((ObservableSubscribeProxy) Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(SyncDataMapper.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))))
                        .subscribe(new ValueSaver(isChecked), SyncDataErrorHandler.INSTANCE);
            }
        }
        // The home list redraws with the new setting; the transfer switch posts once its value is saved
        if (num == null || num.intValue() != com.velneria.chaojiwudi.R.id.switch_transfer_on_home) {
            EventBusHelper.post(new SettingChangeEvent());
        }
    }

    /**
     * Opens the sub-setting screen matching the tapped entry; any other id, or a null view, does
     * nothing beyond BaseActivity's own handling.
     */
    @Override // com.velneria.accountbook.base.BaseActivity, android.view.View.OnClickListener
    public void onClick(View view) {
        Integer num;
        // BaseActivity's onClick runs first for every view, before the id is checked.
        super.onClick(view);
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.tv_nav_setting) {
            NavSettingActivity.companion.start(getThemedContext());
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.tv_theme_setting) {
            ThemePickerActivity.companion.start(getThemedContext());
        } else if (num != null && num.intValue() == com.velneria.chaojiwudi.R.id.tv_statement_setting) {
            StatementSettingActivity.companion.start(getThemedContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy on every exit, whether or not anything changed, so
        // navigation listeners refresh once this screen closes.
        EventBusHelper.post(new NavUpdateEvent());
        super.onDestroy();
    }

    // Lets the switch be reset without reacting to its own change
    public static final void setListening(ActivityInterfaceSetting activityInterfaceSetting, boolean listening) {
        activityInterfaceSetting.listening = listening;
    }

    /**
     * Holder for start, which builds an explicit intent for this activity from the given Context.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Public constructor whose marker argument is never read; it only delegates to the private
         * constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            context.startActivity(new Intent(context, ActivityInterfaceSetting.class));
        }
    }
}
