/*
 * Shows a tabbed history screen with four pages: by day, by month, by year and custom. Each page
 * is a fragment, held in the fragments list in the same order as the tab titles, so a ViewPager
 * index maps straight to a list index. onPostSetup builds the pages, the adapter and the tab
 * listeners, then reselects the tab index that onStop saved in AppPrefs. Refresh requests and the
 * go-today and statement menu items go only to the page currently shown. Launching from a shortcut
 * goes through SecurityLockActivity first when a launcher password is set.
 */
package com.velneria.accountbook.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lihb.customviewpager.CustomViewPager;
import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.callback.Refreshable;
import com.velneria.accountbook.ui.fragment.history.HistoryByCustomFragment;
import com.velneria.accountbook.ui.fragment.history.HistoryByDayFragment;
import com.velneria.accountbook.ui.fragment.history.HistoryByMonthFragment;
import com.velneria.accountbook.ui.fragment.history.HistoryByYearFragment;
import com.velneria.accountbook.util.Analytics;
import com.velneria.accountbook.backup.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryActivity extends BaseActivity {

    public static final Companion Companion = new Companion();
    /**
     * Lazily built map from a view id to the view found for it; see getCachedView.
     */
    private HashMap viewCache;

    /**
     * Implemented by history pages that respond to the go-today and statement menu items;
     * onOptionsItemSelected calls these only on the page being shown.
     */
    public interface HistoryPageActions {

        void onGoToToday();

        void onShowStatement();
    }

    public static final class Companion {

        private Companion() {
        }

        public final void start(Context context) {
            context.startActivity(new Intent(context, HistoryActivity.class));
        }

        /**
         * Adds the fromShortcut extra that onPostSetup checks before logging the launch. When a
         * launcher password exists, this intent is passed as nextIntent to the lock screen, which
         * starts it from finish in changer mode, so history opens only after that screen closes.
         */
        public final void startFromShortcut(Context context) {
            Intent intent = new Intent(context, HistoryActivity.class)
                    .putExtra("fromShortcut", true)
                    .addFlags(0x20000)
                    .addFlags(0x400000);
            if (AppPrefs.hasLauncherPassword()) {
                SecurityLockActivity.Companion.start(context, intent);
            } else {
                context.startActivity(intent);
            }
        }
    }

    public static final ArrayList getFragments(HistoryActivity activity) {
        return activity.fragments;
    }

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void refresh() {
        // Only the page under the current ViewPager index is refreshed, and only when it
        // implements Refreshable; the other pages are left as they are.
        super.refresh();
        ArrayList<Fragment> fs = fragments;
        ViewPager viewPager = (CustomViewPager) getCachedView(R.id.viewPager);
        Fragment fragment = fs.get(viewPager.getCurrentItem());
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Looks a view up by id once and keeps it in viewCache. A view that is not found is stored as
     * null, which reads back as null, so the next call searches again.
     */
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(
                i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    @Override
    protected int getMenuResId() {
        return com.velneria.chaojiwudi.R.menu.menu_activity_history;
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_history;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitle("");
        // Titles and fragments are added in matching order; reordering one list without the other
        // would label tabs with the wrong page.
        ArrayList pageTitles = new ArrayList();
        pageTitles.add(getString(com.velneria.chaojiwudi.R.string.by_day));
        pageTitles.add(getString(com.velneria.chaojiwudi.R.string.by_month));
        pageTitles.add(getString(com.velneria.chaojiwudi.R.string.by_year));
        pageTitles.add(getString(com.velneria.chaojiwudi.R.string.custom));
        fragments.add(HistoryByDayFragment.Companion.create());
        fragments.add(HistoryByMonthFragment.Companion.newInstance());
        fragments.add(HistoryByYearFragment.Companion.newInstance());
        fragments.add(HistoryByCustomFragment.Companion.newInstance());
        FragmentManager fragmentManager = getSupportFragmentManager();
        com.lihb.customviewpager.adapter.TabFragmentPagerAdapter pagerAdapter = new com.lihb.customviewpager.adapter.TabFragmentPagerAdapter(fragmentManager,
                fragments, null, 4, null);
        pagerAdapter.setTitles(pageTitles);
        ViewPager viewPager = (CustomViewPager) getCachedView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ViewPager viewPager2 = (CustomViewPager) getCachedView(R.id.viewPager);
        // With the limit equal to the page count, four, the pager keeps every page it has created
        // instead of recreating pages on tab switches.
        viewPager2.setOffscreenPageLimit(fragments.size());
        ((TabLayout) getCachedView(R.id.tabLayout)).setupWithViewPager((CustomViewPager) getCachedView(R.id.viewPager));
        ((TabLayout) getCachedView(R.id.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab already shown refreshes that page; with a null tab the current
                // pager item is used instead.
                ArrayList<Fragment> fs = fragments;
                int pos;
                if (tab != null) {
                    pos = tab.getPosition();
                } else {
                    ViewPager viewPager = (CustomViewPager) getCachedView(R.id.viewPager);
                    pos = viewPager.getCurrentItem();
                }
                Fragment fragment = fs.get(pos);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewPager viewPager = (CustomViewPager) getCachedView(R.id.viewPager);
                ViewPager viewPager2 = (CustomViewPager) getCachedView(R.id.viewPager);
                int limit = viewPager2.getOffscreenPageLimit();
                int position = 0;
                if (tab != null) {
                    position = tab.getPosition();
                }
                // Keeps the offscreen limit at least position + 1. Selecting tab 3 gives max(4, 3
                // + 1) = 4, so the limit never drops below what onPostSetup set.
                viewPager.setOffscreenPageLimit(Math.max(limit, position + 1));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        TabLayout tabLayout = (TabLayout) getCachedView(R.id.tabLayout);
        // getTabAt returns null for an index outside the tabs, so a stale or bad saved index
        // leaves the default first tab selected.
        int lastHistoryIndex = AppPrefs.getLastHistoryIndex();
        TabLayout.Tab tab = tabLayout.getTabAt(lastHistoryIndex);
        if (tab != null) {
            tab.select();
        }
        Bundle extras = getIntentExtras();
        // A missing extras bundle counts as not from a shortcut, so the analytics event is logged
        // only for shortcut launches.
        if ((extras != null ? extras.getBoolean("fromShortcut") : false)) {
            Analytics.Launcher.getInstance(getThemedContext()).logEvent("dynamic_history");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem p1) {
        ArrayList<Fragment> fs = fragments;
        ViewPager viewPager = (CustomViewPager) getCachedView(R.id.viewPager);
        Fragment fragment = fs.get(viewPager.getCurrentItem());
        // Menu actions are forwarded only when the page shown implements HistoryPageActions. The
        // superclass is called afterwards in every case, so its own menu handling still runs.
        if ((fragment instanceof HistoryPageActions)) {
            Integer itemId;
            if (p1 != null) {
                itemId = p1.getItemId();
            } else {
                itemId = null;
            }
            if ((itemId != null) && (itemId == com.velneria.chaojiwudi.R.id.go_today)) {
                ((HistoryPageActions) fragment).onGoToToday();
            } else if ((itemId != null) && (itemId == com.velneria.chaojiwudi.R.id.statement)) {
                ((HistoryPageActions) fragment).onShowStatement();
            }
        }
        return super.onOptionsItemSelected(p1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TabLayout tabLayout = (TabLayout) getCachedView(R.id.tabLayout);
        // Saves the selected tab so the next onPostSetup reopens the same page.
        AppPrefs.setLastHistoryIndex(tabLayout.getSelectedTabPosition());
    }
}
