/*
 * Scales a view down to 90% and back through its ViewPropertyAnimator, each half taking half of
 * the set duration.
 */
package com.velneria.accountbook.view;

import android.view.View;

/**
 * A press-and-bounce of a tapped view: it shrinks a little and springs back.
 */
public final class ClickAnimator {
    private final View view;
    private long duration = 300L;

    private ClickAnimator(View view) {
        this.view = view;
    }

    public static ClickAnimator animate(View view) {
        return new ClickAnimator(view);
    }

    public ClickAnimator duration(long millis) {
        this.duration = millis;
        return this;
    }

    public void start() {
        // The spring-back starts in the end action of the shrink, so with the default 300 ms each
        // step takes 150 ms.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(duration / 2)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(duration / 2).start())
                .start();
    }
}
