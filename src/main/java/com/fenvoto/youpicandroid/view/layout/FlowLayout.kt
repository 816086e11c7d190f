/*
 * Lays children out left to right and starts a new row when the next child would reach the
 * available width. Rows stack with no vertical gap, and each row is as tall as its tallest child.
 * onMeasure and onLayout repeat the same walk, so the reported height matches where the children
 * are placed.
 */
package com.fenvoto.youpicandroid.view.layout

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import kotlin.math.max

class FlowLayout(spacing: Float) : ViewGroup(App.context) {
    private val space = dp(spacing)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = width - paddingLeft - paddingRight
        val l = childCount - 1

        var x = 0
        var y = 0
        var h = 0

        for (i in 0..l) {
            val c = getChildAt(i)
            // The row wraps when x plus the child width reaches w. With w 300, spacing 10 and
            // widths 120, 120 and 100, x goes 0, 130, 260, and since 260 + 100 >= 300 the third
            // child starts a new row.
            if (x + c.measuredWidth >= w) {
                x = 0
                y += h
                h = 0
            }

            h = max(h, c.measuredHeight)
            c.layout(x, y, x + c.measuredWidth, y + c.measuredHeight)
            x += c.measuredWidth + space
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val pW = MeasureSpec.getSize(widthMeasureSpec)
        val w = pW - paddingLeft - paddingRight
        measureChildren(atMostMeasure(w), 0)

        val l = childCount - 1

        var x = 0
        var h = 0
        var totalH = 0

        for (i in 0..l) {
            val c = getChildAt(i)
            if (x + c.measuredWidth >= w) {
                x = 0
                totalH += h
                h = 0
            }
            x += c.measuredWidth + space

            h = max(h, c.measuredHeight)
        }

        setMeasuredDimension(pW, totalH + h + paddingTop + paddingBottom)
    }

}
