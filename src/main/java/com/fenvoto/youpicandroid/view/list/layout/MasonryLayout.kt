/*
 * Collects views at a shared target height, then scales each row to span the window width, on top
 * of LinearLayout's filling. Rows are gathered forward or backward from the given position. A view
 * too wide for the window gets a row of its own at its measured height.
 */
package com.fenvoto.youpicandroid.view.list.layout

import android.view.View
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.tdp

open class MasonryLayout(
    margin: Int = dp(3f),
    private val heightModifier: Float = 1f
) : LinearLayout(margin) {

    override fun fillRow(manager: Manager, index: Int, count: Int, offset: Int, direction: Boolean) {
        val tdp = tdp(1f)
        val wMax = manager.windowWidth

        val width = wMax.toFloat()
        // scale is the row height before stretching: (50 plus a width bucket) tdp units times
        // heightModifier, e.g. 270 units for windows wider than 900.
        val scale = (tdp * (50 + when {
            width > 900 * tdp -> 220f
            width > 500 * tdp -> 120f
            width > 250 * tdp -> 70f
            else -> 40f
        }) * heightModifier).toInt()

        val row = arrayListOf<View>()
        val inc = if (direction) -1 else 1
        var used = 0

        var flag = false

        var i = index
        while (i < count && i >= 0) {
            val searchingView = manager.viewFor(i)

            searchingView.measure(
                atMostMeasure(wMax),
                exactMeasure(scale)
            )
            val measuredWidth = searchingView.measuredWidth
            // measuredState keeps the width state in its low bits, so flag means the view wanted
            // more than wMax.
            flag = (searchingView.measuredState and View.MEASURED_STATE_TOO_SMALL) != 0

            // The view doesn't fit into this row any more, leave it for the next one
            if ((measuredWidth + used - wMax > measuredWidth / 3 || flag) && used > 0) {
                manager.removeView(i)
                flag = false
                break
            }

            // A view too wide for the row gets a row of its own
            if (used <= margin && flag) {
                row += searchingView
                break
            }

            row += searchingView
            used += measuredWidth + margin

            i += inc
        }

        if (row.isNotEmpty()) {
            val rowWidth = used - margin
            var maxHeight = 0
            var sc = 1.0
            var left = 0
            val view = row.last()

            var curOff: Int
            if (flag) {
                maxHeight = view.measuredHeight
                curOff = 0
            } else {
                // Views 400 and 500 wide with margin 10 give rowWidth 910 and sc about 1.099, so
                // scale 270 yields a row 296 high. The last view stretches to wMax to absorb
                // rounding.
                sc = wMax.toDouble() / rowWidth
                maxHeight = (scale * sc).toInt()
                curOff = margin
            }

            if (direction) {
                var right = wMax
                row.forEach { e ->
                    val w = (e.measuredWidth * sc).toInt()
                    e.layout(if (e !== view) right - w else 0, offset - maxHeight, right, offset)
                    right -= curOff + w
                }
                viewOffset -= maxHeight
                viewIndex -= row.size
            } else {
                row.forEach { e ->
                    val w = (e.measuredWidth * sc).toInt()
                    e.layout(left, offset, if (e !== view) left + w else wMax, offset + maxHeight)
                    left += curOff + w
                }
            }
            viewCount += row.size
            viewHeight += maxHeight
        }
    }
}
