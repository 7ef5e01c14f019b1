/*
 * Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no registry here serves:
 * plain chart views that keep the data the app gives them and draw it simply. Only the members
 * this app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** A ring of slices in proportion to their values, with text in the middle. */
public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence centerText = "";
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public PieChart(Context context, AttributeSet attrs) {
        // attrs is dropped, so XML attributes such as android:id never reach View, unlike the
        // library's PieChart, which passes them on.
        this(context);
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextSize(float sizeDp) {
        textPaint.setTextSize(sizeDp * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * This and setUsePercentValues only store a flag that onDraw never reads, so no slice labels
     * or values are drawn, where the library draws them.
     */
    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    @Override
    protected float indexOf(Entry entry, int index) {
        return index;
    }

    private RectF ring() {
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = data == null ? null : data.getDataSet();
        RectF ring = ring();
        if (set != null) {
            float total = 0;
            for (PieEntry entry : set.getValues()) {
                total += Math.abs(entry.getValue());
            }
            float start = -90f;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(ring, start, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
                start += sweep;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(ring.centerX(), ring.centerY(), ring.width() * 0.3f, paint);
        int width = (int) (ring.width() * 0.55f);
        StaticLayout text = new StaticLayout(centerText, textPaint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(ring.centerX() - width / 2f, ring.centerY() - text.getHeight() / 2f);
        text.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected float[] markerPosition(Entry entry) {
        RectF ring = ring();
        // The marker always goes to the top of the ring, whatever slice is highlighted; the
        // library places it at the highlighted slice.
        return new float[]{ring.centerX(), ring.top + ring.height() * 0.15f};
    }
}
