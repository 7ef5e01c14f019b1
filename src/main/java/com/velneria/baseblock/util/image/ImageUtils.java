/*
 * Keeps one drawable resource id in a static field shared by the whole process; it reads as 0
 * until setDefaultImageRes is called.
 */
package com.velneria.baseblock.util.image;

/**
 * The picture ImageLoader shows while an image loads and when it can't be loaded.
 */
public final class ImageUtils {
    private static int defaultImageRes;

    private ImageUtils() {
    }

    public static void setDefaultImageRes(int resId) {
        defaultImageRes = resId;
    }

    public static int getDefaultImageRes() {
        return defaultImageRes;
    }
}
