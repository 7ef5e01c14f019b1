/*
 * The setters are private, so a FocusConfig changes only through its DSL functions, called inside
 * TapGuide.focus { }. shape, borderColor, padding and clickListener take lambdas that are
 * evaluated at once, while offset and radius take plain values.
 */
package widget.guide

import android.view.View

/**
 * The highlighted part of a tap guide: its shape, border colour, offset and corner radius in
 * pixels, padding around the target, and what a tap on it does.
 */
class FocusConfig {
    enum class Shape { RECTANGLE, ROUNDED_RECTANGLE }

    var shape: Shape = Shape.RECTANGLE
        private set
    var borderColor: Int = 0x99000000.toInt()
        private set
    var offsetX = 0
        private set
    var offsetY = 0
        private set
    /**
     * Used only for ROUNDED_RECTANGLE, where MaskView raises it to at least 12 pixels.
     */
    var radius = 0
        private set
    var padding = 0
        private set
    var clickListener: View.OnClickListener? = null
        private set

    fun shape(value: () -> Shape) {
        shape = value()
    }

    fun borderColor(value: () -> Int) {
        borderColor = value()
    }

    fun offset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
    }

    fun radius(value: Int) {
        radius = value
    }

    fun padding(value: () -> Int) {
        padding = value()
    }

    fun clickListener(value: () -> View.OnClickListener) {
        clickListener = value()
    }
}
