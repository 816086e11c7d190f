/*
 * Picks one of three arrangements from its width and child count. Past the dp threshold it uses a
 * grid of up to four columns; otherwise two or fewer children stack at full width, and more than
 * two form a two-column grid. childWidth, onMeasure and onLayout all apply the same choice.
 * columnWidth lowers the column count to the number of children, so three children in the wide
 * mode get three wider columns. columnOffset centers each grid row, which only changes anything
 * for a last row that is not full.
 */
package com.fenvoto.youpicandroid.view.layout

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import kotlin.math.max
import kotlin.math.min

class RowLayout(spacing: Float = 16f, threshold: Float = 600f) : ViewGroup(App.context) {
    val threshold = dp(threshold)
    val margin = dp(spacing)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val childMeasure = exactMeasure(childWidth(width))
        measureChildren(childMeasure, heightMeasureSpec)

        // Stacked mode adds each child's height plus the margin, then drops the trailing margin.
        // With no children the height is 0.
        val totalHeight = when {
            width > threshold -> measureGrid(4)
            childCount <= 2 -> {
                if (childCount > 0) {
                    val l = childCount - 1
                    var totalHeight = 0
                    for (i in 0..l) {
                        val c = getChildAt(i)
                        totalHeight += c.measuredHeight + margin
                    }
                    totalHeight - margin
                } else 0
            }
            else -> measureGrid(2)
        }


        setMeasuredDimension(width, totalHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l

        when {
            width > threshold -> layoutGrid(width, 4)
            childCount <= 2 -> {
                val l = childCount - 1
                var nextY = 0
                for (i in 0..l) {
                    val c = getChildAt(i)
                    val height = c.measuredHeight
                    c.layout(
                        0,
                        nextY,
                        width,
                        nextY + height
                    )

                    nextY += height + margin
                }
            }
            else -> layoutGrid(width, 2)
        }
    }

    private fun childWidth(wWidth: Int) = when {
        wWidth > threshold -> columnWidth(wWidth, 4)
        childCount > 2 -> columnWidth(wWidth, 2)
        else -> wWidth
    }

    /**
     * children here is the column count. A row's height is its tallest child, and margins go only
     * between rows.
     */
    private fun measureGrid(children: Int): Int {
        var totalHeight = 0
        val l = childCount - 1
        var x = 0
        var h = 0

        for (i in 0..l) {
            if (x >= children) {
                totalHeight += h + margin
                x = 0
                h = 0
            }

            val c = getChildAt(i)
            h = max(h, c.measuredHeight)

            ++x
        }

        totalHeight += h

        return totalHeight
    }

    private fun layoutGrid(width: Int, children: Int) {
        val cWidth = columnWidth(width, children)

        var x = columnOffset(width, children, cWidth, 0)
        var y = 0

        val l = childCount - 1
        var h = 0
        var cCount = 0

        for (i in 0..l) {
            val c = getChildAt(i)
            val height = c.measuredHeight
            h = max(h, height)

            c.layout(x, y, x + cWidth, y + height)

            x += cWidth + margin
            ++cCount
            if (cCount >= children) {
                // Center the next row on the children that are left
                x = columnOffset(width, children, cWidth, i + 1)
                y += h + margin
                cCount = 0
                h = 0
            }
        }
    }

    private fun columnOffset(wWidth: Int, children: Int, ch: Int, startIndex: Int): Int {
        val cc = min(children, childCount - startIndex)
        // The children's total width with gaps is centered in the full width. Example: width 400,
        // margin 16 and one 192 px child left give 200 - 96 = 104.
        val width = ch * cc + (cc - 1) * margin
        return wWidth / 2 - width / 2
    }

    private fun columnWidth(wWidth: Int, colsPerRow: Int): Int {
        // The max with 1 keeps the divisor positive when there are no children. Example: 400 px,
        // two columns and margin 16 give (400 - 16) / 2 = 192.
        val cc = max(1, min(colsPerRow, childCount))
        return (wWidth - (margin * cc - margin)) / cc
    }
}
