/*
 * Stand-in for LineColorPicker (uz.shift.colorpicker), which no registry here serves: a plain row
 * of colours with the members this app calls, written from its callers.
 */
package uz.shift.colorpicker;

/** The chosen colour changed. */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
