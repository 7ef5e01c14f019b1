/*
 * A theme choice fixed at construction: its display name, a colour resource to preview it with,
 * and a style id, with no setters.
 */
package com.velneria.accountbook.model;

/**
 * A colour theme the user can pick: its name, a colour resource to show it with, and its style.
 */
public class Theme {
    private final String name;
    /**
     * A resource id, not a colour value; it has to be resolved through the app's resources before
     * it is drawn.
     */
    private final int colorRes;
    private final int themeId;

    public Theme(String name, int colorRes, int themeId) {
        this.name = name;
        this.colorRes = colorRes;
        this.themeId = themeId;
    }

    public String getName() {
        return name;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getThemeId() {
        return themeId;
    }
}
