/*
 * A statement settings screen with one switch that turns the growth display on or off and a row
 * for choosing how growth is shown. onPostSetup restores the switch, the row visibility and the
 * row label from AppPrefs. onCheckedChanged keeps the row visible only while the switch is on.
 * Tapping the row opens a list dialog built from the statement_grow_type array, whose first entry
 * stands for the percent form. onDestroy posts a NavUpdateEvent when the screen closes.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.NavUpdateEvent;
import com.velneria.accountbook.backup.AppPrefs;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StatementSettingActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Caches views by id on first lookup. A null result is stored but looked up again, since get
     * returns null for it.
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
     * A lazily created map from view id to view, filled only by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.actvity_statement_setting;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.statement_setting);
        Switch switchGrow = (Switch) findCachedView(R.id.switch_grow);
        Intrinsics.checkExpressionValueIsNotNull(switchGrow, "switch_grow");
        // Set before the listener is attached at the end of onPostSetup, so restoring the value
        // doesn't write AppPrefs back.
        switchGrow.setChecked(AppPrefs.isShowStatementGrow());
        Switch switchGrow2 = (Switch) findCachedView(R.id.switch_grow);
        Intrinsics.checkExpressionValueIsNotNull(switchGrow2, "switch_grow");
        // Visibility follows the switch just set: off hides the type row and on shows it.
        if (!switchGrow2.isChecked()) {
            LinearLayout llDisplayType = (LinearLayout) findCachedView(R.id.ll_display_type);
            Intrinsics.checkExpressionValueIsNotNull(llDisplayType, "ll_display_type");
            llDisplayType.setVisibility(View.GONE);
        } else {
            LinearLayout llDisplayType2 = (LinearLayout) findCachedView(R.id.ll_display_type);
            Intrinsics.checkExpressionValueIsNotNull(llDisplayType2, "ll_display_type");
            llDisplayType2.setVisibility(View.VISIBLE);
        }
        // Shows index 0 of this array when the percent flag is set and index 1 otherwise; the
        // dialog in onClick uses the same mapping.
        String[] types = getResources().getStringArray(R.array.statement_grow_type);
        Intrinsics.checkExpressionValueIsNotNull(types, "resources.getStringArray\u2026rray.statement_grow_type)");
        if (AppPrefs.isStatementGrowPercent()) {
            TextView tvType = (TextView) findCachedView(R.id.tv_type);
            Intrinsics.checkExpressionValueIsNotNull(tvType, "tv_type");
            tvType.setText(types[0]);
        } else {
            TextView tvType2 = (TextView) findCachedView(R.id.tv_type);
            Intrinsics.checkExpressionValueIsNotNull(tvType2, "tv_type");
            tvType2.setText(types[1]);
        }
        ((Switch) findCachedView(R.id.switch_grow)).setOnCheckedChangeListener(this);
        ((LinearLayout) findCachedView(R.id.ll_display_type)).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkParameterIsNotNull(buttonView, "buttonView");
        // Only the grow switch is handled. It stores the value, then shows or hides the type row
        // to match, as onPostSetup does.
        if (buttonView.getId() == R.id.switch_grow) {
            AppPrefs.setShowStatementGrow(isChecked);
            if (!isChecked) {
                LinearLayout llDisplayType = (LinearLayout) findCachedView(R.id.ll_display_type);
                Intrinsics.checkExpressionValueIsNotNull(llDisplayType, "ll_display_type");
                llDisplayType.setVisibility(View.GONE);
                return;
            }
            LinearLayout llDisplayType2 = (LinearLayout) findCachedView(R.id.ll_display_type);
            Intrinsics.checkExpressionValueIsNotNull(llDisplayType2, "ll_display_type");
            llDisplayType2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A null view gives a null id and nothing happens.
        Integer viewId = v != null ? Integer.valueOf(v.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.ll_display_type) {
            final String[] types = getResources().getStringArray(R.array.statement_grow_type);
            Intrinsics.checkExpressionValueIsNotNull(types, "resources.getStringArray\u2026rray.statement_grow_type)");
            AlertDialog.Builder builder = new AlertDialog.Builder(getThemedContext());
            // which is the tapped index. Index 0 stores percent as true, and any other index
            // stores false; the label is set to types[which]. For example, tapping index 1 saves
            // false and shows types[1], which matches what onPostSetup displays for false.
            builder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppPrefs.setStatementGrowPercent(which == 0);
                    TextView tvType = (TextView) findCachedView(R.id.tv_type);
                    Intrinsics.checkExpressionValueIsNotNull(tvType, "tv_type");
                    tvType.setText(types[which]);
                }
            });
            builder.show();
        }
    }

    /**
     * The entry point other screens use; start needs a non-null context.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, StatementSettingActivity.class));
        }
    }

    public static final Launcher companion = new Launcher(null);

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy, once per close of the screen, so subscribers see the
        // settings after every change made here.
        EventBusHelper.post(new NavUpdateEvent());
        super.onDestroy();
    }
}
