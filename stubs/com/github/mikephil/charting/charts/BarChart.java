/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

/** Bars side by side in x order, in proportion to the largest value. */
public class BarChart extends Chart<BarData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * These five flags are only stored, and no drawing or touch code reads them. The library's
     * chart zooms, pans and draws the grid background and bar shadows according to them.
     */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    private float max() {
        float max = 0;
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry entry : set.getValues()) {
                    max = Math.max(max, entry.getY());
                }
            }
        }
        return max;
    }

    private int count() {
        int count = 0;
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                count = Math.max(count, set.getEntryCount());
            }
        }
        return count;
    }

    private float slot() {
        return getWidth() / (float) Math.max(count(), 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar spans 15–85% of slot x, where a slot is the width divided by the largest entry
        // count. Its height is y / max of 80% of the view, so with max 50 a bar of y = 25 takes
        // 40% of the height. The axes returned by the getters are never drawn.
        float max = max();
        float slot = slot();
        if (data != null && max > 0) {
            for (BarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    float height = entry.getY() / max * getHeight() * 0.8f;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(entry.getX() * slot + slot * 0.15f, getHeight() - height,
                            entry.getX() * slot + slot * 0.85f, getHeight(), paint);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected float[] markerPosition(Entry entry) {
        float max = max();
        float top = max > 0 ? getHeight() - entry.getY() / max * getHeight() * 0.8f : getHeight();
        return new float[]{entry.getX() * slot() + slot() / 2f, top};
    }
}
