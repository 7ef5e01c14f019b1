/*
 * A plain ViewPager subclass that keeps only the constructors for creation in code and XML
 * inflation, and adds no behaviour.
 */
package com.lihb.customviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager for its page screens.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
