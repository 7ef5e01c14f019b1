/*
 * Stand-in for AppIntro 4 with SliderPage (com.github.paolorotolo.appintro), which no registry here
 * serves with SliderPage: a plain intro activity with slides, skip and done. Only the members this
 * app calls, written from its callers.
 */
package com.github.paolorotolo.appintro.model;

/** One intro slide: title, description, picture and colours. */
public class SliderPage {
    private final CharSequence title;
    private final CharSequence description;
    private final int imageDrawable;
    private final int bgColor;
    private final int titleColor;
    private final int descColor;

    public SliderPage(CharSequence title, CharSequence description, int imageDrawable, int bgColor,
                      int titleColor, int descColor) {
        this.title = title;
        this.description = description;
        this.imageDrawable = imageDrawable;
        this.bgColor = bgColor;
        this.titleColor = titleColor;
        this.descColor = descColor;
    }

    /**
     * The form with defaults: the bits of mask from 16 up leave the text colours, the fonts and
     * the typefaces at their defaults (white text, the platform font).
     */
    public SliderPage(CharSequence title, CharSequence description, int imageDrawable, int bgColor,
                      int titleColor, int descColor, int titleTypefaceFontRes, int descTypefaceFontRes,
                      String titleTypeface, String descTypeface, int mask, Object marker) {
        // Only bits 16 and 32 of mask are read; the font and typeface arguments and marker are
        // dropped even when given, where the library applies them.
        this(title, description, imageDrawable, bgColor,
                (mask & 16) != 0 ? 0xFFFFFFFF : titleColor, (mask & 32) != 0 ? 0xFFFFFFFF : descColor);
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getDescColor() {
        return descColor;
    }
}
