/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be turned off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
