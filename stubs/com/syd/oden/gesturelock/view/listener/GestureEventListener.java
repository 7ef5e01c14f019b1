/*
 * Stand-in for the gesture-lock view library (com.syd.oden.gesturelock), which no registry here
 * serves: a plain 3x3 gesture view with the members and callbacks this app uses, written from its
 * callers.
 */
package com.syd.oden.gesturelock.view.listener;

/** A gesture was checked against the stored password; remaining tells the tries left. */
public interface GestureEventListener {
    void onGestureEvent(boolean matched, int remaining);
}
