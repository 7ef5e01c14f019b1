/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The chart's description text (not drawn by this stand-in). */
public class Description extends ComponentBase {
}
