/*
 * Stand-in for the gesture-lock view library (com.syd.oden.gesturelock), which no registry here
 * serves: a plain 3x3 gesture view with the members and callbacks this app uses, written from its
 * callers.
 */
package com.syd.oden.gesturelock.view.listener;

/** Where the view reads and saves the password (null removes it). */
public interface GestureSpListener {
    String getPassword();

    void savePassword(String password);
}
