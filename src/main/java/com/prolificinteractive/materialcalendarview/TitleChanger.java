/*
 * Drives a calendar's month title. change drops null days and same-month updates and passes the
 * rest to doChange, which either sets the text at once or runs a fade-out whose end handler sets
 * the new text and starts a fade-in. lastAnimTime and previousMonth carry state between calls:
 * change reads both to decide, and doChange writes both. A formatter must be set before the first
 * change, and previousMonth must hold a date before an animated update, since both are
 * dereferenced on that path.
 */
package com.prolificinteractive.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

/**
 * Keeps a title TextView showing the formatted current date. When the month or year changes it
 * slides and fades the old text out, swaps the text, then slides and fades the new text in.
 */
class TitleChanger {

    private final TextView title;
    /**
     * A factor of 2 makes each phase slow down more sharply towards its end than the default
     * decelerate curve.
     */
    private final Interpolator interpolator = new DecelerateInterpolator(2);
    /**
     * Pixels, fixed once in the constructor.
     */
    private final int translate;
    private final int animDelay;
    private final int animDuration;
    private TitleFormatter titleFormatter;

    // The current orientation
    private int orientation = 0;

    //The last update time
    private long lastAnimTime = 0;

    //The currently displayed date
    private CalendarDay previousMonth = null;

    /**
     * The helper for modifying the title view
     *
     * @param view the target view whose text shows the current date
     */
    public TitleChanger(TextView view) {
        this.title = view;
        Resources resources = view.getResources();
        // Minimum gap in milliseconds between updates. An update arriving sooner than this after
        // the last one is applied without animation.
        animDelay = 400;
        // Each of the two phases (fade out, fade in) gets half the platform short animation time,
        // so a whole transition lasts about that long.
        animDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // Slide distance: 20dp converted to pixels for the current display.
        translate = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    /**
     * Any running animation is cancelled and translation and alpha are reset first, so a new
     * update never starts from a half-faded or shifted view.
     */
    private void doChange(long currentTime, CalendarDay currentDay, boolean enableSlideAnimation) {
        // Cancelling a phase that is still running fires its onAnimationCancel, which resets the
        // view the same way before the reset here.
        title.animate().cancel();
        doTranslation(title, 0);
        title.setAlpha(1);

        // The stamp is taken for instant and animated updates alike, so the 400 ms throttle in
        // change counts from the latest update of either kind.
        lastAnimTime = currentTime;

        final CharSequence text = titleFormatter.format(currentDay);
        // The instant path serves the first text and updates that arrive too quickly. No slide
        // direction is needed, so previousMonth is not read here.
        if (!enableSlideAnimation) {
            title.setText(text);
            previousMonth = currentDay;
            return;
        }

        // The sign comes from comparing the previously shown date with the new one: +translate when
        // previousMonth.isBefore(currentDay) holds, otherwise -translate.
        final int offset = translate * (previousMonth.isBefore(currentDay) ? 1 : -1);
        //Hijack the listener so that we can put new text on the screen at the right time
        ViewPropertyAnimator animator = title.animate();

        // An orientation of 1 slides horizontally. Any other value slides vertically.
        if (orientation == 1) {
            // For example, moving from March to April with 20dp at density 2 gives offset +40, so
            // the old text slides 40px left, or up, while fading out.
            animator.translationX(-1 * offset);
        } else {
            animator.translationY(-1 * offset);
        }

        animator.alpha(0)
                .setDuration(animDuration)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListener(){
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If a later doChange cancels this fade-out, onAnimationEnd never runs and
                        // this call's text is not set. The later call sets its own text instead.
                        doTranslation(title, 0);
                        title.setAlpha(1);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The new text is set only after the old one has faded out. It then enters
                        // from the opposite side (+offset) and moves back to 0.
                        title.setText(text);
                        // Continuing the example, the new text starts at +40px, right of or below
                        // its rest position, and the fade-in brings it to 0 with alpha 1.
                        doTranslation(title, offset);

                        ViewPropertyAnimator animator = title.animate();
                        if (orientation == 1) {
                            animator.translationX(0);
                        } else {
                            animator.translationY(0);
                        }
                        // The listener must be replaced: the view's animator keeps its last
                        // listener, so without this the end handler above would run again after
                        // the fade-in.
                        animator.alpha(1).setDuration(animDuration).setInterpolator(interpolator).setListener(new AnimatorListener()).start();
                    }
                }).start();

        // The shown date is recorded immediately, not when the animation ends, so the next call
        // compares against the new date.
        previousMonth = currentDay;
    }

    /**
     * Only the axis of the current orientation is touched; the other axis keeps its translation.
     */
    private void doTranslation(TextView textView, int offset) {
        if (orientation == 1) {
            textView.setTranslationX(offset);
        } else {
            textView.setTranslationY(offset);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Set the orientation.
     *
     * @param orientation desired orientation
     */
    public void setOrientation(int orientation) {
        // Orientation is read at each doChange and again in the end handler, so a change made
        // during a transition moves the fade-in along the new axis.
        this.orientation = orientation;
    }

    /**
     * Date to display
     *
     * @param currentDay the day the calendar will show
     */
    public void change(CalendarDay currentDay) {
        // A null day is ignored and leaves the view and the last update time unchanged.
        final long currentTime = System.currentTimeMillis();
        if (currentDay == null) {
            return;
        }

        // Prevent initial view from animating
        if (TextUtils.isEmpty(title.getText()) || currentTime - lastAnimTime < animDelay) {
            // Both branches can run in one call, but after this instant update previousMonth
            // equals currentDay, so the animated check below fails and no slide follows.
            doChange(currentTime, currentDay, false);
        }

        // Animate only when the month or the year changes
        if (!currentDay.equals(previousMonth) && (currentDay.getMonth() != previousMonth.getMonth() || currentDay.getYear() != previousMonth.getYear())) {
            // From 15 March to 2 April the months differ, so a slide runs. From 3 March to 20
            // March neither branch runs unless the throttle branch did, so the title and
            // previousMonth keep the earlier day.
            doChange(currentTime, currentDay, true);
        }
    }

    /**
     * The formatter is used on every update that reaches doChange. Changing it does not reformat
     * the current title until the next such update.
     */
    public void setTitleFormatter(TitleFormatter formatter) {
        this.titleFormatter = formatter;
    }

    /**
     * Sets the currently displayed date without updating the view.
     * @param lastDate the displayed date
     */
    public void setPreviousMonth(CalendarDay lastDate){
        // Sets the date that the next change measures month and slide direction against.
        previousMonth = lastDate;
    }
}
