/*
 * Renders a view that is not on screen by measuring it, laying it out and drawing it into a new
 * bitmap of the given config.
 */
package com.velneria.accountbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view that is not on screen into a bitmap: laid out at the screen's width, as tall as it
 * needs.
 */
public final class ViewCapture {
    private final View view;

    public ViewCapture(View view) {
        this.view = view;
    }

    public Bitmap toBitmap(Bitmap.Config config) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects a zero size, so an empty view becomes a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
