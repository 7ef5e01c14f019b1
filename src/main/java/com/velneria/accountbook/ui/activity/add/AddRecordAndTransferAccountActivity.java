/*
 * Hosts two tabbed pages for entering a record: an income-and-expenditure form and a transfer
 * form, each a fragment given the launching intent's extras. The companion's start methods build
 * the intent with recordId, balanceNoteId, pagePosition or fromShortcut extras. onPostSetup reads
 * pagePosition to choose the opening tab and fromShortcut to log an analytics event. A fragment's
 * index in the list is also its tab position, so the save menu item uses the selected tab to find
 * the fragment to save. Views are looked up through a lazily built id-to-view cache.
 */
package com.velneria.accountbook.ui.activity.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.lihb.customviewpager.CustomViewPager;
import com.lihb.customviewpager.adapter.TabFragmentPagerAdapter;
import com.velneria.accountbook.R;
import com.velneria.accountbook.base.BaseActivity;
import com.velneria.accountbook.util.Analytics;
import com.velneria.accountbook.model.DatabaseEntity.BalanceChangeNote;
import com.velneria.accountbook.ui.fragment.AddRecordFragment;
import com.velneria.accountbook.ui.fragment.TransferAccountFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.HashMap;

public final class AddRecordAndTransferAccountActivity extends BaseActivity {
    /**
     * Order defines tab positions: index 0 is the record form and index 1 the transfer form,
     * matching the titles order and the 0..1 range accepted by startForRecord; saveCurrentFragment
     * relies on this mapping.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Created on first lookup; maps view ids to the views found in this activity.
     */
    private HashMap _$_findViewCache;

    public static final Companion companion = new Companion(null);

    @Override
    protected int getMenuResId() {
        return com.velneria.chaojiwudi.R.menu.add_record;
    }

    @Override
    protected int getLayoutId() {
        return com.velneria.chaojiwudi.R.layout.activity_add_record_v2;
    }

    @Override
    protected void onPostSetup() {
        super.onPostSetup();
        setToolbarTitle("");
        ArrayList<String> titles = new ArrayList<>();
        Fragment addRecordFragment = new AddRecordFragment();
        addRecordFragment.setArguments(getIntentExtras());
        fragments.add(addRecordFragment);
        Fragment transferAccountFragment = new TransferAccountFragment();
        transferAccountFragment.setArguments(getIntentExtras());
        fragments.add(transferAccountFragment);
        titles.add(getString(com.velneria.chaojiwudi.R.string.income_and_expenditure));
        titles.add(getString(com.velneria.chaojiwudi.R.string.transfer_accounts));
        FragmentManager fm = getSupportFragmentManager();
        // Built only after both fragments are added, so the pager shows exactly two pages titled
        // in the same order.
        TabFragmentPagerAdapter adatper = new TabFragmentPagerAdapter(fm, fragments, null, 4, null);
        adatper.setTitles(titles);
        CustomViewPager customViewPager = (CustomViewPager) _$_findCachedViewById(R.id.viewPager);
        customViewPager.setAdapter(adatper);
        CustomViewPager customViewPager2 = (CustomViewPager) _$_findCachedViewById(R.id.viewPager);
        // A limit equal to the page count, here 2, keeps the other page's fragment alive while the
        // user switches tabs, so a half-filled form is not torn down.
        customViewPager2.setOffscreenPageLimit(fragments.size());
        TabLayout tabLayout = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager((CustomViewPager) _$_findCachedViewById(R.id.viewPager));
        CustomViewPager customViewPager3 = (CustomViewPager) _$_findCachedViewById(R.id.viewPager);
        Bundle intentExtras = getIntentExtras();
        // Missing extras or a missing key fall back to page 0; startForBalanceNote always passes 1
        // to open the transfer tab.
        customViewPager3.setCurrentItem(intentExtras != null ? intentExtras.getInt("pagePosition", 0) : 0);
        Bundle intentExtras2 = getIntentExtras();
        // startFromShortcut sets this flag, true by default, so each shortcut launch logs the
        // event once per setup.
        if (intentExtras2 != null && intentExtras2.getBoolean("fromShortcut")) {
            Analytics.Launcher.getInstance(getThemedContext()).logEvent("dynamic_add_one");
        }
    }

    /**
     * Synchronized on the activity, so two saves cannot run at once on this instance. The selected
     * tab index picks the fragment from the list: tab 1 gives the transfer fragment, which is
     * saved and cleared, while tab 0 saves and resets the record form. Any other fragment type is
     * ignored.
     */
    private final synchronized void saveCurrentFragment() {
        TabLayout tabLayout = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        Fragment f = (Fragment) fragments.get(selectedTabPosition);
        if (f instanceof AddRecordFragment) {
            ((AddRecordFragment) f).saveAndReset();
        } else if (f instanceof TransferAccountFragment) {
            ((TransferAccountFragment) f).saveAndClear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item yields a null id, which skips the save and passes null on to the superclass.
        Integer itemId2 = item != null ? item.getItemId() : null;
        if (itemId2 != null && itemId2.intValue() == com.velneria.chaojiwudi.R.id.save) {
            saveCurrentFragment();
        }
        // Reached after saving as well, so the superclass result decides whether the event counts
        // as handled.
        return super.onOptionsItemSelected(item);
    }

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null)
            _$_findViewCache = new HashMap();
        View view = (View) _$_findViewCache.get(i);
        // A view that is not found is cached as null and is therefore looked up again on every
        // call.
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bit flags in i replace omitted arguments: 2 clears the id, 4 sets page 0, and 8 clears
         * options. For example, i = 12 keeps the given id but opens page 0 with no transition
         * options.
         */
        public static void startForRecord$default(Companion companion, Context context, Long l, Integer num, ActivityOptionsCompat options, int i, Object obj) {
            if ((i & 2) != 0) {
                l = null;
            }
            if ((i & 4) != 0) {
                num = Integer.valueOf(0);
            }
            if ((i & 8) != 0) {
                options = null;
            }
            companion.startForRecord(context, l, num, options);
        }

        public final void startForRecord(Context context, Long id, Integer pagePosition, ActivityOptionsCompat options) {
            Intent newIntent = new Intent(context, AddRecordAndTransferAccountActivity.class);
            if (id != null) {
                newIntent.putExtra("recordId", id.longValue());
            }
            // Only the positions of the two tabs are passed on
            IntRange pages = new IntRange(0, 1);
            // Out-of-range positions such as 5 or -1 add no extra, so onPostSetup opens page 0.
            if (pagePosition != null && pages.contains(pagePosition.intValue())) {
                newIntent.putExtra("pagePosition", pagePosition);
            }
            // Without options the plain context launch is used; otherwise the options bundle is
            // passed along with the intent.
            if (options == null) {
                context.startActivity(newIntent);
            } else {
                ContextCompat.startActivity(context, newIntent, options.toBundle());
            }
        }

        public static void startForBalanceNote$default(Companion companion, Context context, BalanceChangeNote balanceChangeNote, ActivityOptionsCompat options, int i, Object obj) {
            if ((i & 4) != 0) {
                options = null;
            }
            companion.startForBalanceNote(context, balanceChangeNote, options);
        }

        public final void startForBalanceNote(Context context, BalanceChangeNote balanceChangeNote, ActivityOptionsCompat options) {
            Intent newIntent = new Intent(context, AddRecordAndTransferAccountActivity.class);
            // The note's id is unboxed, so the note must already have an id.
            Long id = balanceChangeNote.getId();
            long longValue = id.longValue();
            newIntent.putExtra("balanceNoteId", longValue);
            // Balance notes always open on the transfer tab, index 1.
            newIntent.putExtra("pagePosition", 1);
            if (options == null) {
                context.startActivity(newIntent);
            } else {
                ContextCompat.startActivity(context, newIntent, options.toBundle());
            }
        }

        /**
         * Bit 2 in i makes fromShortcut default to true.
         */
        public static void startFromShortcut$default(Companion companion, Context context, boolean z, int i, Object obj) {
            if ((i & 2) != 0) {
                z = true;
            }
            companion.startFromShortcut(context, z);
        }

        public final void startFromShortcut(Context context, boolean fromShortcut) {
            // No page position is passed, so onPostSetup opens the record tab.
            Intent newIntent = new Intent(context, AddRecordAndTransferAccountActivity.class).putExtra("fromShortcut", fromShortcut).addFlags(131072).addFlags(4194304);
            context.startActivity(newIntent);
        }
    }
}
