package com.prolificinteractive.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.c0.g_2;

/**
 * Keeps a title TextView showing the formatted current date. When the month or year changes it
 * slides and fades the old text out, swaps the text, then slides and fades the new text in.
 */
class y {

    private final TextView a;
    private final Interpolator f = new DecelerateInterpolator(2);
    private final int e;
    private final int c;
    private final int d;
    private g_2 b;

    // The current orientation
    private int g = 0;

    //The last update time
    private long h = 0;

    //The currently displayed date
    private b_2 i = null;

    /**
     * The helper for modifying the title view
     *
     * @param view the target view whose text shows the current date
     */
    public y(TextView view) {
        this.a = view;
        Resources resources = view.getResources();
        // Minimum gap in milliseconds between updates. An update arriving sooner than this after
        // the last one is applied without animation.
        c = 400;
        // Each of the two phases (fade out, fade in) gets half the platform short animation time,
        // so a whole transition lasts about that long.
        d = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // Slide distance: 20dp converted to pixels for the current display.
        e = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    /**
     * Any running animation is cancelled and translation and alpha are reset first, so a new
     * update never starts from a half-faded or shifted view.
     */
    private void a(long currentTime, b_2 currentDay, boolean enableSlideAnimation) {
        a.animate().cancel();
        a(a, 0);
        a.setAlpha(1);

        h = currentTime;

        final CharSequence text = b.a(currentDay);
        if (!enableSlideAnimation) {
            a.setText(text);
            i = currentDay;
            return;
        }

        // The sign comes from comparing the previously shown date with the new one: +e when
        // i.b(currentDay) holds, otherwise -e.
        final int offset = e * (i.b(currentDay) ? 1 : -1);
        //Hijack the listener so that we can put new text on the screen at the right time
        ViewPropertyAnimator animator = a.animate();

        // An orientation of 1 slides horizontally. Any other value slides vertically.
        if (g == 1) {
            animator.translationX(-1 * offset);
        } else {
            animator.translationY(-1 * offset);
        }

        animator.alpha(0)
                .setDuration(d)
                .setInterpolator(f)
                .setListener(new a_2(){
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        y.this.a(y.this.a, 0);
                        y.this.a.setAlpha(1);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The new text is set only after the old one has faded out. It then enters
                        // from the opposite side (+offset) and moves back to 0.
                        y.this.a.setText(text);
                        y.this.a(y.this.a, offset);

                        ViewPropertyAnimator animator = y.this.a.animate();
                        if (y.this.g == 1) {
                            animator.translationX(0);
                        } else {
                            animator.translationY(0);
                        }
                        animator.alpha(1).setDuration(y.this.d).setInterpolator(y.this.f).setListener(new a_2()).start();
                    }
                }).start();

        // The shown date is recorded immediately, not when the animation ends, so the next call
        // compares against the new date.
        i = currentDay;
    }

    private void a(TextView textView, int offset) {
        if (g == 1) {
            textView.setTranslationX(offset);
        } else {
            textView.setTranslationY(offset);
        }
    }

    public int a() {
        return g;
    }

    /**
     * Set the orientation.
     *
     * @param orientation desired orientation
     */
    public void a(int orientation) {
        this.g = orientation;
    }

    /**
     * Date to display
     *
     * @param currentDay the day the calendar will show
     */
    public void a(b_2 currentDay) {
        // A null day is ignored and leaves the view and the last update time unchanged.
        final long currentTime = System.currentTimeMillis();
        if (currentDay == null) {
            return;
        }

        // Prevent initial view from animating
        if (TextUtils.isEmpty(a.getText()) || currentTime - h < c) {
            a(currentTime, currentDay, false);
        }

        // Animate only when the month or the year changes
        if (!currentDay.equals(i) && (currentDay.g() != i.g() || currentDay.h() != i.h())) {
            a(currentTime, currentDay, true);
        }
    }

    public void a(g_2 formatter) {
        this.b = formatter;
    }

    /**
     * Sets the currently displayed date without updating the view.
     * @param lastDate the displayed date
     */
    public void b(b_2 lastDate){
        i = lastDate;
    }
}
