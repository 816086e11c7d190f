/*
 * Places children row by row into a fixed number of equal-width columns. Each row is as tall as
 * its tallest child, and the spacing separates rows. columns must be positive, because both passes
 * divide by it.
 */
package com.fenvoto.youpicandroid.view.layout

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import kotlin.math.max

open class GridLayout(columns: Int, spacing: Float = 0.0f) : ViewGroup(App.context) {
    val margin = dp(spacing)

    var columns = columns
        set(value) {
            // Changing the column count runs measure and layout again.
            field = value
            requestLayout()
        }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Column width after the gaps: 330 px, 3 columns and a 15 px margin give (330 - 30) / 3 =
        // 100, so columns start at 0, 115 and 230.
        val width = (r - l - (columns - 1) * margin) / columns
        val l = childCount - 1
        var nextX = 0
        var nextY = 0
        var h = 0
        var x = 0

        for (i in 0..l) {
            val c = getChildAt(i)
            val height = c.measuredHeight
            h = max(h, height)
            c.layout(nextX, nextY, nextX + width, nextY + height)

            nextX = nextX + margin + width
            ++x
            if (x >= columns) {
                nextY = nextY + h + margin
                h = 0
                nextX = 0
                x = 0

            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val colWidthSpec = exactMeasure(width / columns)
        measureChildren(colWidthSpec, heightMeasureSpec)

        val l = childCount - 1
        var totalHeight = 0
        var x = 0
        var h = 0

        for (i in 0..l) {
            // The row break is checked before a child is counted, so the margin is added only
            // between rows and never after the last row.
            if (x >= columns) {
                totalHeight += h + margin
                x = 0
                h = 0
            }

            val c = getChildAt(i)
            h = max(h, c.measuredHeight)

            ++x
        }

        totalHeight += h

        setMeasuredDimension(width, totalHeight)
    }
}
