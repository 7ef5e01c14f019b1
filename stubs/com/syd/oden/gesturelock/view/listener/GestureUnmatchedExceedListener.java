/*
 * Stand-in for the gesture-lock view library (com.syd.oden.gesturelock), which no registry here
 * serves: a plain 3x3 gesture view with the members and callbacks this app uses, written from its
 * callers.
 */
package com.syd.oden.gesturelock.view.listener;

/** Too many wrong gestures: the view asks whether input is still locked out, and reports the limit. */
public interface GestureUnmatchedExceedListener {
    void onUnmatchedExceedBoundary();

    /** True while no gesture may be tried. */
    boolean isRetryLimited();
}
