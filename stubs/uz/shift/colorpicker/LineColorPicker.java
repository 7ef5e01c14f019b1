/*
 * Stand-in for LineColorPicker (uz.shift.colorpicker), which no registry here serves: a plain row
 * of colours with the members this app calls, written from its callers.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour cells; a tap chooses a cell, drawn with a mark, and tells the listener.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.GRAY};
    private int selected;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors.length == 0 ? new int[]{Color.GRAY} : colors;
        selected = Math.min(selected, this.colors.length - 1);
        invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    public int getColor() {
        return colors[selected];
    }

    /** Chooses the cell of that colour (no change when the row has none). */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                setSelectedColorPosition(i);
                return;
            }
        }
    }

    public void setSelectedColorPosition(int position) {
        selected = Math.max(0, Math.min(position, colors.length - 1));
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int cell = (int) (event.getX() / getWidth() * colors.length);
            setSelectedColorPosition(cell);
            if (listener != null) {
                listener.onColorChanged(getColor());
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getHeight() / 10f);
        canvas.drawRect(selected * cell, 0, (selected + 1) * cell, getHeight(), paint);
    }
}
