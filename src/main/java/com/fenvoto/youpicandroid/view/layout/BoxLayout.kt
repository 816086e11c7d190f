/*
 * Stacks visible children along a main axis, vertical for VBox and horizontal for HBox, with a
 * fixed gap between them. main and cross pick the width or height value for the current
 * orientation, so one onMeasure and one onLayout serve both directions. Measuring gives each child
 * only the main-axis space still left and keeps the largest cross size. Layout walks the children
 * in the same order, places them back to back and aligns each one across the axis.
 */
package com.fenvoto.youpicandroid.view.layout

import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import kotlin.math.max

/**
 * Alignment values: 0 puts children at the start and 1 centers them. Any other value, such as
 * alignRight or alignBottom (2), puts children at the end of the cross axis.
 */
val alignLeft = 0
val alignCenter = 1
private const val alignBottom = 2

val alignTop = alignLeft
val alignRight = alignBottom

/**
 * Lines its children up along one axis with a fixed spacing; align places them across that axis
 */
open class BoxLayout(private val vertical: Boolean, spacing: Float, padding: Float, private val align: Int) : ViewGroup(App.context) {
    private val space = dp(spacing)

    init {
        val p = dp(padding)
        setPadding(p, p, p, p)
    }

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)
    /**
     * A MarginLayoutParams argument is copied along with its margins. Any other params keep only
     * their width and height, with zero margins.
     */
    override fun generateLayoutParams(p: LayoutParams?) = if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    /**
     * A child whose params are not MarginLayoutParams is treated as having zero margins.
     */
    private val View.margins get() = layoutParams as? MarginLayoutParams ?: MarginLayoutParams(layoutParams)
    private fun main(w: Int, h: Int) = if (vertical) h else w
    private fun cross(w: Int, h: Int) = if (vertical) w else h

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mainSpec = main(widthMeasureSpec, heightMeasureSpec)
        val crossSpec = cross(widthMeasureSpec, heightMeasureSpec)
        val mainPadding = main(paddingLeft + paddingRight, paddingTop + paddingBottom)
        val crossPadding = cross(paddingLeft + paddingRight, paddingTop + paddingBottom)
        var used = 0
        var across = 0
        var shown = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val m = child.margins
            // The gap goes before every shown child except the first, so GONE children and the two
            // ends get no spacing.
            if (shown++ > 0) used += space
            // This is the main-axis space left after padding and earlier children, never below 0.
            // Example, horizontal with an exact 300 px width, no padding and 10 px spacing: a 100
            // px child makes used 100. The next child sees 300 - 110 = 190 px, and if it measures
            // 120 px, used becomes 230.
            val left = max(0, MeasureSpec.getSize(mainSpec) - mainPadding - used)
            val along = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(left, MeasureSpec.getMode(mainSpec)),
                main(m.leftMargin + m.rightMargin, m.topMargin + m.bottomMargin), main(m.width, m.height))
            val other = getChildMeasureSpec(crossSpec, crossPadding + cross(m.leftMargin + m.rightMargin, m.topMargin + m.bottomMargin), cross(m.width, m.height))
            if (vertical) child.measure(other, along) else child.measure(along, other)
            used += main(child.measuredWidth + m.leftMargin + m.rightMargin, child.measuredHeight + m.topMargin + m.bottomMargin)
            across = max(across, cross(child.measuredWidth + m.leftMargin + m.rightMargin, child.measuredHeight + m.topMargin + m.bottomMargin))
        }
        // With an exact spec, resolveSize keeps the required size, so in that example the box
        // still measures 300 px wide.
        val mainSize = resolveSize(used + mainPadding, mainSpec)
        val crossSize = resolveSize(across + crossPadding, crossSpec)
        if (vertical) setMeasuredDimension(crossSize, mainSize) else setMeasuredDimension(mainSize, crossSize)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val crossStart = cross(paddingLeft, paddingTop)
        val crossSpace = cross(r - l - paddingLeft - paddingRight, b - t - paddingTop - paddingBottom)
        var pos = main(paddingLeft, paddingTop)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val m = child.margins
            val w = child.measuredWidth
            val h = child.measuredHeight
            val size = cross(w + m.leftMargin + m.rightMargin, h + m.topMargin + m.bottomMargin)
            // With 50 px of cross space and a 30 px child (margins included), center places the
            // child (50 - 30) / 2 = 10 px past the start padding, and end places it 20 px past.
            val offset = crossStart + cross(m.leftMargin, m.topMargin) + when (align) {
                alignLeft -> 0
                alignCenter -> (crossSpace - size) / 2
                else -> crossSpace - size
            }
            if (vertical) {
                child.layout(offset, pos + m.topMargin, offset + w, pos + m.topMargin + h)
                pos += h + m.topMargin + m.bottomMargin + space
            } else {
                child.layout(pos + m.leftMargin, offset, pos + m.leftMargin + w, offset + h)
                pos += w + m.leftMargin + m.rightMargin + space
            }
        }
    }
}

class VBox(spacing: Float = 0f, padding: Float = 0f, align: Int = alignCenter) : BoxLayout(true, spacing, padding, align)

class HBox(spacing: Float = 0f, padding: Float = 0f, align: Int = alignCenter) : BoxLayout(false, spacing, padding, align)
