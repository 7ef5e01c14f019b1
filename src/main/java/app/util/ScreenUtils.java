/*
 * Static screen measurements read from the context's resources, all in pixels.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures: status bar height, dp in pixels, screen height.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimen exists, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5dp at density 2.75 gives 4.125, and so 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
