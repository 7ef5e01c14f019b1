/*
 * Stand-in for the gesture-lock view library (com.syd.oden.gesturelock), which no registry here
 * serves: a plain 3x3 gesture view with the members and callbacks this app uses, written from its
 * callers.
 */
package com.syd.oden.gesturelock.view.listener;

/** The steps of setting a password: drawn once (count points; true to go on), drawn again. */
public interface GesturePasswordSettingListener {
    boolean onFirstInputComplete(int count);

    void onFail();

    void onSuccess();
}
