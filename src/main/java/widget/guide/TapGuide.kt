/*
 * Built only through with(), whose block fills the tip and focus configs. show(target) measures
 * the target in window coordinates and adds one full-screen FrameLayout to the decor view. That
 * layout holds a MaskView and, when the tip is enabled, the tip TextView. The overlay field is the
 * only shared state: show replaces any earlier overlay, dismiss removes it, and isShowing reads
 * it. MaskView and the tap handler keep reading FocusConfig after show, so focus changes made
 * later still apply to drawing and clicks.
 */
package widget.guide

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A first-use guide: dims the screen but for the target view (the focus), shows a tip beside it,
 * and runs the focus's click listener (or closes) on a tap.
 */
class TapGuide private constructor(private val activity: Activity) {
    /** The tip text and its look, where it goes beside the target, and how it comes in. */
    class TipConfig {
        var text: CharSequence = ""
            private set
        var textColor: Int = 0xFFFFFFFF.toInt()
            private set
        var backgroundColor: Int = 0xFF333333.toInt()
            private set
        var enabled = true
            private set
        /**
         * Only the vertical bits choose the side: TOP places the tip above the target and anything
         * else places it below. show reads the horizontal bits separately.
         */
        var gravity = Gravity.BOTTOM
            private set
        var enterAnimation: Animation? = null
            private set

        fun text(value: () -> CharSequence) {
            text = value()
        }

        fun textColor(value: () -> Int) {
            textColor = value()
        }

        fun backgroundColor(value: () -> Int) {
            backgroundColor = value()
        }

        fun enabled(value: () -> Boolean) {
            enabled = value()
        }

        fun gravity(value: () -> Int) {
            gravity = value()
        }

        fun enterAnimation(value: () -> Animation) {
            enterAnimation = value()
        }
    }

    private val tip = TipConfig()
    private val focus = FocusConfig()
    private var overlay: FrameLayout? = null

    fun tip(init: TipConfig.() -> Unit) {
        tip.init()
    }

    fun focus(init: FocusConfig.() -> Unit) {
        focus.init()
    }

    val isShowing: Boolean
        get() = overlay != null

    /** Puts the guide over the activity, around the target. */
    fun show(target: View) {
        dismiss()
        val root = activity.window.decorView as ViewGroup
        val location = IntArray(2)
        // The decor view's origin is the window's, so window coordinates can be drawn in the
        // overlay as they are. Example: a 50x40 target at (100, 200) with offset (0, 0) and
        // padding 8 gives the rect from (92, 192) to (158, 248).
        target.getLocationInWindow(location)
        val pad = focus.padding
        val rect = Rect(
            location[0] + focus.offsetX - pad, location[1] + focus.offsetY - pad,
            location[0] + focus.offsetX + target.width + pad, location[1] + focus.offsetY + target.height + pad
        )
        val layout = FrameLayout(activity)
        layout.addView(MaskView(activity, rect, focus), FrameLayout.LayoutParams(-1, -1))
        if (tip.enabled) {
            val text = TextView(activity)
            text.text = tip.text
            text.setTextColor(tip.textColor)
            text.setBackgroundColor(tip.backgroundColor)
            // 12dp at the sides and 6dp at top and bottom; at density 2 that is 24 and 12 pixels.
            val padding = (12 * activity.resources.displayMetrics.density).toInt()
            text.setPadding(padding, padding / 2, padding, padding / 2)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // With TOP, the tip is anchored to the overlay's bottom edge and raised by root.height
            // - rect.top, so its bottom meets the top of the rect. In a 1000-pixel root with
            // rect.top 192, the margin is 808. Otherwise the tip starts at rect.bottom.
            val vertical = tip.gravity and Gravity.VERTICAL_GRAVITY_MASK
            if (vertical == Gravity.TOP) {
                params.gravity = Gravity.BOTTOM
                params.bottomMargin = root.height - rect.top
            } else {
                params.topMargin = rect.bottom
            }
            val horizontal = tip.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
            params.gravity = params.gravity or when (horizontal) {
                Gravity.START, Gravity.LEFT -> Gravity.START
                Gravity.END, Gravity.RIGHT -> Gravity.END
                else -> Gravity.CENTER_HORIZONTAL
            }
            layout.addView(text, params)
            tip.enterAnimation?.let { text.startAnimation(it) }
        }
        // Clickable, so the full-screen overlay takes every tap and nothing beneath it receives
        // one. onClick returns Unit, never null, so dismiss runs only when no clickListener is
        // set. A listener that wants the guide closed must call dismiss itself, and it receives
        // the overlay rather than the target.
        layout.isClickable = true
        layout.setOnClickListener { v -> focus.clickListener?.onClick(v) ?: dismiss() }
        root.addView(layout, ViewGroup.LayoutParams(-1, -1))
        overlay = layout
    }

    fun dismiss() {
        // When there is no overlay, or it has no parent, this does nothing. A second call finds
        // overlay null.
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }

    /** The dimmed screen with the focus cut out and bordered. */
    private class MaskView(context: Context, private val focusRect: Rect, private val focus: FocusConfig) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            // A software layer gives this view its own bitmap, so the CLEAR fill below erases only
            // the dimming and the screen beneath shows through the cut-out.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(0x99000000.toInt())
            val shape = RectF(focusRect)
            // RECTANGLE ignores radius. ROUNDED_RECTANGLE uses at least 12 pixels, so radius 4
            // gives 12 and radius 20 gives 20.
            val corner = if (focus.shape == FocusConfig.Shape.ROUNDED_RECTANGLE) maxOf(focus.radius, 12).toFloat() else 0f
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(shape, corner, corner, paint)
            // The paint is shared, so CLEAR must be dropped before the border is drawn, or the
            // stroke would erase instead of draw. The 2dp stroke is centred on the rect's edge.
            paint.xfermode = null
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * resources.displayMetrics.density
            paint.color = focus.borderColor
            canvas.drawRoundRect(shape, corner, corner, paint)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build a guide. init runs with the
         * guide as receiver, and nothing appears until show is called.
         */
        fun with(activity: Activity, init: TapGuide.() -> Unit): TapGuide {
            val guide = TapGuide(activity)
            guide.init()
            return guide
        }
    }
}
