/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** What a chart draws at its highlighted value. */
public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
