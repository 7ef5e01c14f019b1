/*
 * Serves a fixed fragment list as pager pages and an optional, replaceable title list as their tab
 * titles. The page count comes from the fragments alone.
 */
package com.lihb.customviewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment pages with their tab titles.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private List<String> titles;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    /** With the defaults of the bits in mask: 4 leaves the titles out. */
    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles, int mask, Object marker) {
        // Only bit 4 of mask is read and marker is ignored. Mask 5 has bit 4 set, so the titles
        // are dropped; mask 3 keeps them.
        this(fm, fragments, (mask & 4) != 0 ? null : titles);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        // notifyDataSetChanged makes the pager read the new titles.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no title list, or a shorter one, the pages it does not cover get a null title
        // instead of failing.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
