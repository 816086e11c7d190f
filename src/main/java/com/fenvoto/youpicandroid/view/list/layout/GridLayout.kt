/*
 * Lays items out in rows of equal cells on top of LinearLayout's filling and bookkeeping, and
 * picks the column count from the window width. A view whose id is -2 takes a full-width row alone
 * at its measured height.
 */
package com.fenvoto.youpicandroid.view.list.layout

import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import kotlin.math.max
import kotlin.math.min

open class GridLayout(
    margin: Int = dp(4f),
    private val varWidth: Float = 1f,
    private val varHeight: Float = 1f,
    private val fixedWidth: Float = 0f,
    private val fixedHeight: Float = 0f
) : LinearLayout(margin) {

    override fun fillRow(manager: Manager, index: Int, count: Int, offset: Int, reverse: Boolean) {
        val width = manager.windowWidth
        val baseSize = tdp(width.getBaseSize())
        // cellWidth holds the column count: the width divided by the scaled base size plus
        // fixedWidth, and at least one.
        val cellWidth = max(1, (width / (varWidth * baseSize + fixedWidth)).toInt())
        // Cell width after margins: width 1000, margin 10 and 4 columns give (1000 - 50) / 4 =
        // 237.
        val rowMargin = (width - (cellWidth + 1) * margin) / cellWidth
        val rowHeight = (rowMargin * (varHeight / varWidth) + fixedHeight).toInt()
        // Downward, the row covers index and up to cellWidth - 1 items after it. Upward, it ends
        // at index and reaches back just as far, clamped to 0 and count.
        var minIndex = max(0, index + 1 - (if (reverse) cellWidth else 1))
        val maxIndex = min(count, index + if (reverse) 1 else cellWidth)
        // Upward the row ends at index: a full-width view there stands alone, one above it ends the row
        if (reverse) for (j in index downTo minIndex) if (manager.viewFor(j).id == -2) {
            if (j < index) manager.removeView(j)
            minIndex = if (j < index) j + 1 else j
            break
        }
        var rowCount = maxIndex - minIndex
        val offsetY = if (reverse) offset - rowHeight else offset

        if (rowCount == 0) {
            return
        }

        var x = margin
        for (i in minIndex until maxIndex) {
            val view = manager.viewFor(i)
            // Views with id -2 get a full-width row of their own
            if (view.id == -2) {
                view.measure(exactMeasure(width), unspecifiedMeasure())
                // A full-width view met mid-row is removed again and the row is cut before it, so
                // the next row starts with it.
                if (i > minIndex) {
                    manager.removeView(i)
                    rowCount = i - minIndex
                    break
                }
                val scaledHeight = view.measuredHeight
                val yOffset = if (reverse) offset - scaledHeight else offset
                view.layout(0, yOffset, width, yOffset + scaledHeight)

                if (reverse) {
                    viewOffset -= scaledHeight
                    viewIndex--
                }
                viewCount++
                viewHeight += scaledHeight
                return
            }
            view.measure(exactMeasure(rowMargin), exactMeasure(rowHeight))
            // The last cell of a full row stretches to the right margin to absorb rounding. In the
            // example above, 988 becomes 990.
            view.layout(x, offsetY, if (i == maxIndex - 1 && rowCount == cellWidth) width - margin else x + rowMargin, offsetY + rowHeight)
            x += margin + rowMargin
        }
        if (reverse) {
            viewOffset -= rowHeight
            viewIndex -= rowCount
        }
        viewCount += rowCount
        viewHeight += rowHeight
    }

    private fun Int.getBaseSize(): Float = when {
        this > dp(900f) -> 300f
        this > dp(500f) -> 220f
        this > dp(250f) -> 150f
        else -> 105f
    }
}
