/*
 * Extends the Material hide-on-scroll behavior so code outside a scroll can bring the view back:
 * onLayoutChild remembers the child it lays out, and slideUp hands that child to the base slideUp.
 */
package com.velneria.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

/**
 * Hides the view (the add button) while the list scrolls down and shows it again when it scrolls
 * up; slideUp() brings it back at once.
 */
public class LHBHideBottomViewOnScrollBehavior extends HideBottomViewOnScrollBehavior<View> {
    private View child;

    public LHBHideBottomViewOnScrollBehavior() {
    }

    public LHBHideBottomViewOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Updated on every layout pass; until the first pass it is null and slideUp does nothing.
        this.child = child;
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void slideUp() {
        if (child != null) {
            slideUp(child);
        }
    }
}
