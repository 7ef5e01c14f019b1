/*
 * Pairs an icon source string with a selection flag. The icon is fixed at construction, while
 * setSelected can change the flag as the picker's choice moves.
 */
package com.velneria.accountbook.model;

/** An icon the category icon picker offers, and whether it is the chosen one. */
public class CategoryListDrawableModel {
    private boolean selected;
    private final String iconSrc;

    public CategoryListDrawableModel(boolean selected, String iconSrc) {
        this.selected = selected;
        this.iconSrc = iconSrc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getIconSrc() {
        return iconSrc;
    }
}
