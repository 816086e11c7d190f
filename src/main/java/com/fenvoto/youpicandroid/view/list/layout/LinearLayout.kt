/*
 * Keeps a window of viewCount laid-out items starting at position viewIndex, with top viewOffset
 * and total height, margins included, viewHeight. fillDownward and fillUpward add rows through
 * fillRow, which subclasses override to put several views in a row. scroll fills ahead of the
 * delta, clamps against the window edges, offsets all views and drops those out of view. maxRows
 * caps the rows filled since rows was last reset in clear or insert, not the rows on screen.
 */
package com.fenvoto.youpicandroid.view.list.layout

import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import kotlin.math.max
import kotlin.math.min

open class LinearLayout(val margin: Int = 0) : Layout {
    var viewCount: Int = 0
    var viewOffset: Int = 0
    var viewHeight = 0
    var viewIndex = 0
    var maxRows = Int.MAX_VALUE
    private var rows = 0
    // region Insert / Chg

    override fun insert(manager: Manager, position: Int, count: Int) {
        // An insert inside the range rebuilds it from the same first position and offset. At or
        // above it, the list rebuilds from the start when at the very top; otherwise viewIndex
        // shifts, so inserting 3 before position 10 makes it 13.
        if (position > viewIndex && position <= viewIndex + viewCount) {
            manager.clearViews()
            viewHeight = 0
            viewCount = 0
            rows = 0

            fillDownward(manager, 0)
            return
        } else if (position <= viewIndex) {
            if (viewOffset == 0 && viewIndex == 0) {
                clear(manager)
                fillDownward(manager, 0)
                return
            } else {
                viewIndex += count
            }
        } else {
            fillDownward(manager, 0)
        }
    }

    override fun change(manager: Manager) {
        fitRows(manager, viewIndex, viewOffset)
    }

    // endregion

    // region Scroll

    override fun scroll(manager: Manager, delta: Int, count: Int, padTop: Int, padBot: Int): Int {
        val topEdge = manager.windowStart
        val bottomEdge = manager.windowEnd

        val diff = if (delta >= 0) {
            fillDownward(manager, delta)

            // The content already ends above the bottom edge, so a downward scroll moves nothing.
            if (viewOffset + viewHeight + padBot + margin < bottomEdge) {
                0
            } else {
                val before = viewOffset
                // Clamps the content bottom at bottomEdge - margin - padBot: with bottom 1100,
                // edge 1000, no padding or margin and delta 150, the content moves only 100.
                viewOffset = max(bottomEdge - margin - padBot, viewOffset + viewHeight - delta) - viewHeight
                before - viewOffset
            }
        } else {
            fillUpward(manager, delta)

            val before = viewOffset
            // The top may not pass below topEdge - padTop, which caps an upward scroll once no
            // rows above fill the gap.
            viewOffset = min(topEdge - padTop, viewOffset - delta)
            before - viewOffset
        }

        manager.offsetViews(-diff)
        removeHidden(manager)
        return diff
    }

    // endregion
    // region Util

    override fun scrollTo(manager: Manager, position: Int) {
        fitRows(manager, position, 0)
    }

    fun fitRows(manager: Manager, index: Int, offset: Int) {
        clear(manager)

        viewIndex = index
        viewOffset = offset
        fillDownward(manager, 0)

        // A tail too short to reach the bottom is pushed down to end at windowEnd - margin, then
        // filled upward. If too few items precede it, it is pulled back so its top meets
        // windowStart. At index 0 a short list stays top-aligned.
        if (index > 0 && viewHeight + manager.windowStart + margin < manager.windowEnd) {
            val diff = manager.windowEnd - viewHeight - manager.windowStart - margin
            manager.offsetViews(diff)
            viewOffset += diff

            fillUpward(manager, 0)

            if (viewOffset > manager.windowStart) {
                val diff1 = viewOffset - manager.windowStart
                manager.offsetViews(-diff1)
                viewOffset -= diff1
            }
        }
    }

    override fun clear(manager: Manager) {
        viewOffset = manager.windowStart
        viewHeight = 0
        viewIndex = 0
        viewCount = 0
        rows = 0
        manager.clearViews()
    }

    // endregion
    // region Internal

    open fun fillDownward(manager: Manager, extra: Int) {
        val count = manager.count
        val offset = manager.windowEnd

        // A margin goes above each row, and rows are added until the bottom passes windowEnd plus
        // extra.
        while (viewIndex + viewCount < count && viewHeight + viewOffset < offset + extra && rows < maxRows) {
            viewHeight += margin
            fillRow(manager, viewIndex + viewCount, count, viewOffset + viewHeight, false)
            rows++
        }
    }

    open fun fillUpward(manager: Manager, extra: Int) {
        val count = manager.count
        val offset = manager.windowStart

        while (viewIndex > 0 && viewOffset > offset + extra && rows < maxRows) {
            fillRow(manager, viewIndex - 1, count, viewOffset, true)
            viewHeight += margin
            viewOffset -= margin
            rows++
        }
    }

    open fun fillRow(manager: Manager, index: Int, count: Int, offset: Int, direction: Boolean) {
        val view = manager.viewFor(index)

        val width = manager.windowWidth
        val left = (manager.windowWidth - width) / 2
        val right = left + width

        view.measure(exactMeasure(width - margin - margin), unspecifiedMeasure())

        if (direction) {
            view.layout(left + margin, offset - view.measuredHeight, right - margin, offset)
            viewOffset -= view.measuredHeight
            viewIndex--
        } else {
            view.layout(left + margin, offset, right - margin, offset + view.measuredHeight)
        }

        viewCount++
        viewHeight += view.measuredHeight
    }

    open fun removeHidden(manager: Manager) {
        if (viewCount == 0) {
            manager.clearViews()
            return
        }

        val topOffset = manager.windowStart
        val botOffset = manager.windowEnd

        // Views are dropped from the top while their bottom plus margin is above windowStart, and
        // from the bottom while their top is below windowEnd. The bounds are then rebuilt from the
        // first and last views left.
        var bot = manager.viewFor(viewIndex).bottom + margin

        while (bot < topOffset) {
            manager.removeView(viewIndex)
            viewIndex++
            viewCount--

            bot = manager.viewFor(viewIndex).bottom + margin
        }

        var top = manager.viewFor(viewIndex + viewCount - 1).top

        while (top > botOffset) {
            manager.removeView(viewIndex + viewCount - 1)
            viewCount--

            top = manager.viewFor(viewIndex + viewCount - 1).top
        }

        viewOffset = manager.viewFor(viewIndex).top - margin
        viewHeight = manager.viewFor(viewIndex + viewCount - 1).bottom - viewOffset
    }
    // endregion

    override fun endScroll(manager: Manager, position: Int) {

    }
}
