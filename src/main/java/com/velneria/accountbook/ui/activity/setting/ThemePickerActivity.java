/*
 * Lists the available themes in a RecyclerView and applies one when its row, or a child view in
 * the row, is tapped. onPostSetup sets a linear layout manager and calls setupAdapter, which
 * builds a fresh ThemeAdapter from loadThemes on every call. onThemeSelected saves the theme id
 * and applies it to the activity and the application. It then repaints the toolbar, status bar and
 * window background with the new colors, posts ThemeChangedEvent and rebuilds the adapter. The
 * last entry in the list, the custom theme, only shows a toast.
 */
package com.velneria.accountbook.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.adapter.ThemeAdapter;
import com.velneria.accountbook.event.EventBusHelper;
import com.velneria.accountbook.event.ThemeChangedEvent;
import com.velneria.accountbook.model.Theme;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.view.ClickAnimator;
import com.velneria.chaojiwudi.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ThemePickerActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    /**
     * The shared Launcher instance used to start this screen.
     */
    public static final Launcher companion = new Launcher((DefaultConstructorMarker) null);

    /**
     * The order matters: the theme is set before any color is read, so colorPrimary and
     * background_color resolve against the newly chosen theme.
     */
    private final void onThemeSelected(View view, int themeId) {
        // Plays a 500 ms click animation on the tapped view.
        ClickAnimator.animate(view).duration(500L).start();
        ThemeUtils.Companion.saveThemeId(Integer.valueOf(themeId));
        setTheme(themeId);
        getApplication().setTheme(themeId);
        int themeColor = ThemeUtils.getThemeColor(getThemedContext(), R.attr.colorPrimary);
        ViewGroup toolbar = getToolbar();
        // getToolbar may return null, and then only the status bar and window background change.
        if (toolbar != null) {
            toolbar.setBackgroundColor(themeColor);
        }
        applyStatusBarColor(themeColor);
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeUtils.getThemeColor(getThemedContext(), R.attr.background_color)));
        EventBusHelper.post(new ThemeChangedEvent());
        // Rebuilding the adapter rebinds every row, so the list shows the new theme.
        setupAdapter();
    }

    /**
     * Takes ThemeUtils' list and appends a custom entry with theme id 0 at the end; the click
     * handlers depend on that entry being last.
     */
    private final List<Theme> loadThemes() {
        ArrayList<Theme> themes = ThemeUtils.Companion.getThemes();
        String string = getString(R.string.custom);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.custom)");
        themes.add(new Theme(string, R.color.colorPrimary, 0));
        return themes;
    }

    /**
     * Creates a new adapter on each call and replaces the previous one on the RecyclerView, so
     * both click listeners are registered again each time.
     */
    private final void setupAdapter() {
        final ThemeAdapter adapter = new ThemeAdapter();
        adapter.setNewData(loadThemes());
        RecyclerView rv = (RecyclerView) findCachedView(R.id.rv);
        Intrinsics.checkExpressionValueIsNotNull(rv, "rv");
        rv.setAdapter(adapter);
        // The last entry is the custom theme, which can't be picked yet
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<Object, BaseViewHolder> quickAdapter, View view, int position) {
                // For example, with five themes plus the custom entry there are six items, so
                // position 5 gives 5 + 1 == 6 and only the toast is shown.
                if (position + 1 == adapter.getItemCount()) {
                    ToastUtils.showToast("\u6682\u4e0d\u652f\u6301");
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(view, "view");
                    Object item = adapter.getItem(position);
                    // A null item throws a NullPointerException instead of applying a theme.
                    if (item == null) {
                        Intrinsics.throwNpe();
                    }
                    onThemeSelected(view, ((Theme) item).getThemeId());
                }
            }
        });
        // Taps on a row's child views follow the same last-entry rule but show a toast from a
        // string resource.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<Object, BaseViewHolder> quickAdapter, View v, int position) {
                if (position + 1 == adapter.getItemCount()) {
                    ToastUtils.showToastRes(R.string.not_support_now);
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(v, "v");
                    Object item = adapter.getItem(position);
                    if (item == null) {
                        Intrinsics.throwNpe();
                    }
                    onThemeSelected(v, ((Theme) item).getThemeId());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_picker;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitleRes(R.string.theme_setting);
        RecyclerView rv = (RecyclerView) findCachedView(R.id.rv);
        Intrinsics.checkExpressionValueIsNotNull(rv, "rv");
        // The layout manager is set only here; setupAdapter just swaps the adapter.
        rv.setLayoutManager(new LinearLayoutManager(getThemedContext()));
        setupAdapter();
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
            context.startActivity(new Intent(context, ThemePickerActivity.class));
        }
    }

    /**
     * Caches views by id on first lookup. A null result is stored but looked up again, since get
     * returns null for it.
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
