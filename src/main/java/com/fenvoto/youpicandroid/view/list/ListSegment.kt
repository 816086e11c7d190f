/*
 * Lays out and recycles row views for a ListData inside a single ViewGroup whose height the
 * LinearLayout decides. Data notifications only record a pending Change or a clear flag and
 * request layout. onLayout then applies them and asks the layout to place rows, which it gets and
 * moves through viewFor, removeView and offsetViews. Rows the layout drops are marked detached and
 * removed in clean at the end of each pass. Their holders move from activeHolders to cachedHolders
 * and are reused by type. The row count is capped at maxCount.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.layout.Manager

/**
 * view segment performs layouting and binding of the current list
 * the item count of the segment is capped at maxCount
 * the size of the segment is defined by the layout
 * LinearLayout will layout elements and tell us where we should render elements
 * then we will takes those elements and rearrange, reuse views spawning new ones when needed
 *
 */

open class ListSegment<H : Holder>(val layout: LinearLayout, val maxCount: Int = Int.MAX_VALUE) : ViewGroup(App.context), FlowDelegate, Manager {

    /**
     * Size from the previous pass, compared in onLayout to detect a new width or added height.
     */
    private var currentWidth = 0
    private var currentHeight = 0

    var data: ListData<H>? = null
        set(newData) {
            field = newData
            if (newData != null) {
                // New data reports to this segment, and its old rows are cleared and rebuilt on
                // the next layout.
                newData.delegate = this
                wasCleared = true
                change()
            }
        }

    /**
     * activeHolders' views are children, attached or detached until clean runs; cachedHolders hold
     * free holders whose views were removed.
     */
    private val activeHolders = ArrayList<H>()
    private val cachedHolders = ArrayList<H>()

    /**
     * Views added in the current pass; a non-zero value schedules another layout.
     */
    private var addedViews = 0

    /**
     * Row count the layout sees; it trails data.count until the pending change is applied and
     * never exceeds maxCount.
     */
    private var currentCount = 0

    /**
     * At most one pending change: contiguous inserts merge, and anything else collapses into an
     * any change.
     */
    private var pendingChange: Change? = null
    private var wasCleared = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the layout's viewHeight, not the parent's spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), layout.viewHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val oldWidth = currentWidth
        val oldHeight = currentHeight

        currentWidth = right - left
        currentHeight = bottom - top

        // A clear runs before the pending change, so a clear followed by inserts rebuilds from
        // zero rows.
        if (wasCleared) {
            performClear()
            wasCleared = false
        }

        val change = pendingChange
        when {
            change == null -> {
                // Without a change, a new width or a child asking for layout re-runs the layout
                // with all rows detached but their positions kept, so viewFor reuses them without
                // rebinding.
                if (oldWidth != currentWidth || isChildLayout()) {
                    clearViews()
                    layout.change(this)
                } else if (currentHeight > oldHeight) {
                    layout.scroll(this, 0, 0, 0, 0)
                }
            }
            change.type == ChangeType.insert -> performInsert(change.offset, change.count)
            else -> performChange(data!!.count)
        }

        pendingChange = null
        // Detached holders are removed only after the layout has requested its rows, so rows it
        // requests again in the same pass stay attached.
        clean()

        // New children or a new width cause one more pass, requested through uiThread instead of
        // within this one.
        if (addedViews > 0 || oldWidth != currentWidth) {
            uiThread {
                requestLayout()
            }
            addedViews = 0
        }
    }

    override val count get() = currentCount
    override val windowWidth get() = currentWidth
    /**
     * The window spans 0 to Int.MAX_VALUE whatever the scroll position.
     */
    override val windowStart get() = 0
    override val windowEnd get() = Int.MAX_VALUE

    override fun onState(state: FlowState) {}

    private fun clean() {
        val iterator = activeHolders.iterator()
        while (iterator.hasNext()) {
            val holder = iterator.next()
            // Holders that were requested again after being detached are attached and stay.
            if (holder.state == ElementState.detached) {
                holder.state = ElementState.free
                removeView(holder.view)
                cachedHolders.add(holder)
                iterator.remove()
            }
        }
    }

    override fun viewFor(position: Int): View {
        // Three sources are tried in order. An active holder already at this position is returned
        // without rebinding. Next comes a cached holder of the same type, which is rebound. Last,
        // the data creates a new holder.
        val activeHolder = activeHolders.firstOrNull { holder -> holder.position == position }
        if (activeHolder != null) {
            activeHolder.state = ElementState.attached
            return activeHolder.view
        }
        // Counted for both the cache path and the new-holder path, since either one attaches a
        // view.
        addedViews++
        val type = data!!.type(position)
        val index = cachedHolders.indexOfFirst { holder -> holder.type == type }
        if (index != -1) {
            val holder = cachedHolders[index]
            holder.state = ElementState.attached
            holder.position = position
            addViewInLayout(holder.view, -1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true)
            data!!.bind(holder, type, position)
            cachedHolders.remove(holder)
            activeHolders.add(holder)
            return holder.view
        }

        val holder = data!!.holder(type)
        holder.state = ElementState.attached
        holder.position = position
        val view = holder.view
        // When the data returns a view that is already attached, as HeaderData does, stale holders
        // for it are dropped instead of adding the view twice.
        if (view.parent == this) {
            activeHolders.removeAll { holder -> holder.view == view }
            cachedHolders.removeAll { holder -> holder.view == view }
        } else {
            addViewInLayout(view, -1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true)
        }
        data!!.bind(holder, type, position)
        activeHolders.add(holder)
        return view
    }

    override fun removeView(position: Int) {
        val holder = activeHolders.firstOrNull { holder -> holder.position == position }
        // Only marks the holder; clean removes the view after the pass, and unknown positions are
        // ignored.
        holder?.let { holder.state = ElementState.detached }
    }

    override fun clearViews() = clearViews(false)

    private fun clearViews(resetPosition: Boolean) {
        for (holder in activeHolders) {
            holder.state = ElementState.detached
            if (resetPosition) {
                // -1 matches no row, so after a data change no active holder is returned unbound
                // with old content.
                holder.position = -1
            }
        }
    }

    override fun offsetViews(offset: Int) {
        for (holder in activeHolders) {
            // Only active holders move; cached holders' views are no longer children.
            holder.view.offsetTopAndBottom(offset)
        }
    }

    override fun insert(offset: Int, count: Int) {
        val change = pendingChange
        when {
            change == null -> pendingChange = Change(ChangeType.insert, offset, count)
            change.type == ChangeType.insert -> when {
                // Merges when the new insert starts inside or right after the pending range:
                // pending (10, 5) then insert(15, 3) gives (10, 8), while insert(20, 1) makes it
                // an any change.
                offset >= change.offset && offset <= change.offset + change.count -> change.count += count
                else -> pendingChange = Change(ChangeType.any, 0, 0)
            }
            else -> pendingChange = Change(ChangeType.any, 0, 0)
        }
        requestLayout()
    }

    override fun change() {
        val change = pendingChange
        // A pending insert is widened into a full change; an existing any change is kept.
        if (change == null || change.type != ChangeType.any) {
            pendingChange = Change(ChangeType.any, 0, 0)
        }
        requestLayout()
    }

    override fun clear() {
        // Drops the pending change, since the clear resets the count to 0 and only later
        // notifications bring rows back.
        wasCleared = true
        pendingChange = null
        requestLayout()
    }

    private fun performInsert(offset: Int, count: Int) {
        // The count grows by the inserted rows but stays within maxCount.
        currentCount = Math.min(maxCount, currentCount + count)

        when {
            activeHolders.isEmpty() -> layout.insert(this, offset, count)
            // With active rows 10 to 14, insert(3, 4) gives 3 + 4 ≤ 10, so they become 14 to 18.
            offset + count <= activeHolders.first().position -> { // view is before first active
                for (holder in activeHolders) {
                    holder.position += count
                }
                // This branch tells the layout the rows were inserted at 0, not at offset.
                layout.insert(this, 0, count)
            }
            // Rows inserted after the last active one leave every active position unchanged.
            offset > activeHolders.last().position -> // view is after last active
                layout.insert(this, offset, count)
            else -> {
                // For an overlapping insert, only rows at or after offset move; insert(12, 2) over
                // rows 10 to 14 turns 12 to 14 into 14 to 16.
                for (holder in activeHolders) {
                    if (holder.position >= offset) {
                        holder.position += count
                    }
                }
                layout.insert(this, offset, count)
            }
        }
    }

    private fun performChange(count: Int) {
        // If the first active row is still below the new count, rows are detached with positions
        // reset and then rebuilt. Otherwise the layout is cleared first; this happens when the
        // first active row is 30 and the new count is 10.
        if (activeHolders.isEmpty() || activeHolders.first().position < count) {
            clearViews(true)
        } else {
            performClear()
        }
        currentCount = Math.min(maxCount, count)
        layout.change(this)
    }

    private fun performClear() {
        currentCount = 0
        layout.clear(this)
    }

    private fun isChildLayout(): Boolean {
        // True if any child has requested layout, such as a row whose content changed size.
        for (i in 0..childCount - 1) {
            if (getChildAt(i).isLayoutRequested)
                return true
        }
        return false
    }

    class Change(val type: ChangeType, val offset: Int, var count: Int)

    enum class ChangeType {
        insert, remove, any
    }
}
