/*
 * Pager adapter over a prepared list of views. Each view is its own page object, added to the
 * pager when shown and removed when destroyed.
 */
package com.lihb.customviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Plain views as pages, with optional titles.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<? extends View> views;
    private final List<String> titles;

    public ViewPagerAdapter(List<? extends View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    public ViewPagerAdapter(List<? extends View> views) {
        this(views, null);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that already has a parent is not added again, since addView throws for a view
        // that has a parent.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages beyond the title list, or every page when there is no list, get a null title.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
