/*
 * On each layout pass, onLayoutChild searches the sheet's view tree for the first ViewPager and
 * hooks a page listener onto it once, then defers to BottomSheetBehavior. A page change calls
 * requestLayout on the sheet, and that call leads back into onLayoutChild. from() plays the role
 * of BottomSheetBehavior.from for this subclass.
 */
package com.velneria.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velneria.chaojiwudi.R;

/**
* A bottom sheet holding a ViewPager of lists: a page change lays the sheet out again, so it
 * looks for its scrolling content anew.
 */
public class MultipleNestedScrollBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public MultipleNestedScrollBottomSheetBehavior() {
    }

    public MultipleNestedScrollBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws IllegalArgumentException when the view's layout params are not CoordinatorLayout
     * params, or when it carries any other behavior, including a plain BottomSheetBehavior. The
     * cast to V is unchecked and rests on the caller's choice of V.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> MultipleNestedScrollBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof MultipleNestedScrollBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with MultipleNestedScrollBottomSheetBehavior");
        }
        return (MultipleNestedScrollBottomSheetBehavior<V>) behavior;
    }

/** Listens to the sheet's content pager, once, to lay the sheet out again on a page change. */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        ViewPager pager = findPager(child);
        // onLayoutChild runs on every layout, so the tag under R.id.bottom_sheet marks a pager
        // that is already hooked. Without it, each pass would add one more listener, and a single
        // page change would request layout once per listener.
        if (pager != null && pager.getTag(R.id.bottom_sheet) == null) {
            pager.setTag(R.id.bottom_sheet, Boolean.TRUE);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The sheet view is requested rather than the pager, so the coordinator lays
                    // the sheet out again through this behavior.
                    child.requestLayout();
                }
            });
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Searches depth-first in child order: it returns the view itself if it is a pager, otherwise
     * the first pager found under it, and null when there is none. A pager nested inside another
     * pager's page is never returned, because the outer one is found first.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
