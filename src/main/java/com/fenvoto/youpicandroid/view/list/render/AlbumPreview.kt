/*
 * Shows up to four cached album images in a justified grid of at most two rows. update fills the
 * views and sets imageCount. onMeasure packs the visible views into rows, scales each row to the
 * full width and records the rows. onLayout places views only from the rows recorded by the latest
 * onMeasure, so it depends on measure having run first.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.AlbumResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ImageView

/**
 * Album image preview.
 */
class AlbumPreview : ViewGroup(App.context) {

    private val views = Array(4) { v(ImageView(ImageSize.medium)) }
    private val rows = arrayOfNulls<Row>(2)
    private var imageCount = 0

    fun update(album: AlbumResponse) {
        var pos = 0
        for (id in album.images) {
            // Ids without a cached image are skipped, so fewer than four images can appear even
            // when the album has more.
            val img = App.model.resource.imageCache[id]?.get() ?: continue
            views[pos].update(img)
            views[pos].visibility = View.VISIBLE
            pos++
            if (pos >= 4) break
        }

        imageCount = pos
        for (i in pos until 4) {
            views[i].visibility = View.GONE
        }
    }

    private class Row(val first: Int, val last: Int, val height: Int)

    // Packs the images into up to two rows, each scaled to fill the full width
    override fun onMeasure(width: Int, height: Int) {
        val w = View.MeasureSpec.getSize(width)
        val n = imageCount
        /**
         * Picks the base height from the width: w = 800 gives 160 + 220 = 380, so h = 285.
         */
        val base = 160 + when {
            w > 1200 -> 400
            w > 600 -> 220
            else -> 120
        }
        val h = (base * 0.75f).toInt()
        var x: Int
        var h2: Int
        var y = 0
        var last = 0

        rows.fill(null)

        for (i in 0..1) {
            val first = last
            x = 0
            for (pos in first until n) {
                val view = views[pos]
                view.measure(atMostMeasure(w), exactMeasure(h))
                val extra = view.measuredWidth
                // A view that would overflow the width by more than a quarter of its own width
                // starts the next row, unless the row is still empty. Example: w = 1000, x = 800
                // and extra = 300 overflow by 100, which is more than 75, so the row breaks.
                if (extra + x - w > extra / 4 && x > 0) {
                    break
                } else {
                    x += extra + space
                    last++
                }
            }

            // Removes the spacing added after the row's last view.
            x -= space

            // An empty row stops packing before x (now -space) is used as a divisor.
            if (first == last) break
            // f stretches the row to the full width: x = 800 and w = 1000 give f = 1.25, so every
            // view and the row height grow by 25%.
            val f = w / x.toDouble()
            // A second row that would need more than 2x scaling is not measured or recorded, and
            // it adds nothing to the height.
            if (i > 0 && f > 2) break
            h2 = (h * f).toInt()
            for (j in first until last) {
                val view = views[j]
                view.measure(exactMeasure((view.measuredWidth * f).toInt()), exactMeasure(h2))
                rows[i] = Row(first, last - 1, h2)
            }

            y += h2 + space
        }

        /**
         * Subtracts the trailing row spacing. The height is 0 when no row was packed.
         */
        setMeasuredDimension(w, if (y > 0) y - space else 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        var y = 0
        for (row in rows) {
            if (row == null) continue
            val h = row.height
            var x = 0
            for (i in row.first..row.last) {
                val view = views[i]
                // The last view in a row reaches the right edge, which absorbs the width lost to
                // integer truncation and unscaled spacing.
                view.layout(x, y, if (i == row.last) width else x + view.measuredWidth, y + h)
                x += view.measuredWidth + space
            }
            y += h + space
        }
    }

    private val space = dp(3f)
}
