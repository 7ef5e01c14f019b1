/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** A chart view: its data, legend, description, the highlighted value and its marker. */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private IMarker marker;
    private Highlight highlight;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    /** Highlights the value at x (index for a pie) of a data set. */
    public void highlightValue(float x, int dataSetIndex) {
        // Stores the highlight even when dataSetIndex is out of range, and getHighlightedEntry
        // then gives null for it; the library clears the highlight in that case instead.
        highlightValue(new Highlight(x, dataSetIndex));
    }

    public void highlightValue(Highlight highlight) {
        this.highlight = highlight;
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlight;
    }

    /** The highlighted entry, or null. */
    public Entry getHighlightedEntry() {
        if (highlight == null || data == null) {
            return null;
        }
        DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            if (indexOf(entry, i) == highlight.getX()) {
                return entry;
            }
        }
        return null;
    }

    /** Where an entry stands for highlighting: its x, or its index for charts without x. */
    protected float indexOf(Entry entry, int index) {
        return entry.getX();
    }

    /** Where the marker of the highlighted entry goes. */
    protected abstract float[] markerPosition(Entry entry);

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn here, not the no-data text the library's chart shows, and
        // the legend and description are never drawn.
        super.onDraw(canvas);
        Entry entry = getHighlightedEntry();
        if (marker != null && entry != null) {
            marker.refreshContent(entry, highlight);
            float[] position = markerPosition(entry);
            marker.draw(canvas, position[0], position[1]);
        }
    }
}
