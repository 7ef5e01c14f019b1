/*
 * Offers pickers a fixed table of nineteen opaque colours, with black and white added for
 * backgrounds. For each colour it also gives five shades, which mix makes by blending each channel
 * toward white or black.
 */
package com.velneria.accountbook.util;

import android.content.Context;
import android.graphics.Color;

/**
 * The colours offered for categories, accounts and the widget: the material primary colours, and
 * for each a row of shades from light to dark with the colour itself in the middle.
 */
public final class ColorPalette {
    private static final int[] PRIMARY = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B};

    private ColorPalette() {
    }

    public static int[] getPrimaryColors(Context context) {
        // Returns a copy, so a caller that writes into the array leaves the table unchanged.
        return PRIMARY.clone();
    }

    /** The primary colours with black and white, for backgrounds. */
    public static int[] getColors(Context context) {
        int[] colors = new int[PRIMARY.length + 2];
        System.arraycopy(PRIMARY, 0, colors, 0, PRIMARY.length);
        // Black and white take the last two slots, at indexes 19 and 20.
        colors[PRIMARY.length] = Color.BLACK;
        colors[PRIMARY.length + 1] = Color.WHITE;
        return colors;
    }

    /** Five shades of the colour: two lighter, itself, two darker. */
    public static int[] getShades(Context context, int color) {
        return new int[]{mix(color, Color.WHITE, 0.6f), mix(color, Color.WHITE, 0.3f), color,
                mix(color, Color.BLACK, 0.2f), mix(color, Color.BLACK, 0.4f)};
    }

    private static int mix(int color, int with, float amount) {
        // Each channel moves the given fraction toward the other colour. A channel of 100 mixed
        // 0.6 toward white gives 100*0.4 + 255*0.6 = 193, and mixed 0.4 toward black gives 60.
        // Alpha is dropped, so the result is always opaque.
        int r = Math.round(Color.red(color) * (1 - amount) + Color.red(with) * amount);
        int g = Math.round(Color.green(color) * (1 - amount) + Color.green(with) * amount);
        int b = Math.round(Color.blue(color) * (1 - amount) + Color.blue(with) * amount);
        return Color.rgb(r, g, b);
    }
}
