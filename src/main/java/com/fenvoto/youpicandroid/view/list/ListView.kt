/*
 * Recycles row views for a list whose row placement is delegated to a Layout; the view acts both
 * as the data's delegate and as the layout's Manager. Data callbacks (insert, change, clear) only
 * record what happened and request a layout, and onLayout applies it in order: the clear first,
 * then the pending change or a resize or refill, then recycling. Holders sit in activeHolders
 * while their view is a child and in cachedHolders once removed. removeView and clearViews only
 * mark holders detached, and clean() later moves detached ones to the cache.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.view.list.layout.Layout
import com.fenvoto.youpicandroid.view.list.layout.Manager

open class ListView<H: Holder>: ScrollView(), ListDelegate, Manager {

    /**
     * Assigning data registers this list as its delegate and schedules both a clear and a full
     * change. Assigning null only stores it and requests no layout.
     */
    var data: ListData<H>? = null
        set(value) {
            field = value
            value?.let {
                it.delegate = this
                wasCleared = true
                change()
            }
        }

    override val count: Int
        get() = data?.count ?: 0

    var layout: Layout? = null
        set(value) {
            field = value
            requestLayout()
        }

    override val windowStart: Int
        get() = 0

    /**
     * The window always starts at 0 and spans the current height, so the layout works in this
     * view's own coordinates.
     */
    override val windowEnd: Int
        get() = currentHeight

    override val windowWidth: Int
        get() = currentWidth

    private val cachedHolders = ArrayList<H>()
    private val activeHolders = ArrayList<H>()
    private var currentWidth = 0
    private var currentHeight = 0

    enum class ChangeType {
        insert, remove, any
    }
    /**
     * count is mutable so that consecutive adjacent inserts can be merged into one Change.
     */
    class Change(val type: ChangeType, val offset: Int, var count: Int)

    /**
     * Counts views attached during the current pass; if any were attached, another layout is
     * posted to the UI thread after the pass.
     */
    private var addedViews = 0

    private var pendingChange: Change? = null
    private var wasCleared = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val previousWidth = currentWidth
        val previousHeight = currentHeight

        currentWidth = right - left
        currentHeight = bottom - top

        // Clearing has to happen before anything else.
        if (wasCleared) {
            performClear()
            wasCleared = false
        }

        when (pendingChange) {
            null -> {
                // A new width, or a child that still wants layout, detaches every row so the
                // layout rebuilds them. If only the height grew, a zero scroll with the current
                // gesture offset lets the layout fill the new space.
                if (previousWidth != currentWidth || isChildLayout()) {
                    clearViews()
                    layout?.change(this)
                } else if (currentHeight > previousHeight) {
                    layout?.scroll(this, 0, gestureOffset, 0, 0)
                }
            }
            else -> {
                // Local copy of the pending change.
                val pending = pendingChange!!
                if (pending.type == ChangeType.insert) {
                    performInsert(pending.offset, pending.count)
                    // A row outside the inserted range may still wait for its own layout.
                    if (isChildLayout()) layout?.change(this)
                } else {
                    // Any change type other than insert rebuilds against the current item count.
                    performChange(data!!.count)
                }
            }
        }

        pendingChange = null

        // Recycles the rows the layout detached during this pass.
        clean()

        if (addedViews > 0) {
            uiThread { requestLayout() }
            addedViews = 0
        }
    }

    private fun clean() {
        val it = activeHolders.iterator()
        while (it.hasNext()) {
            val holder = it.next()
            if (holder.state == ElementState.detached) {
                holder.state = ElementState.free
                removeView(holder.view)

                cachedHolders.add(holder)
                it.remove()
            }
        }
    }

    /**
     * Lookup order: an active holder already at this position is reattached without rebinding;
     * otherwise a cached holder of the same type is rebound; otherwise the data creates a new
     * holder.
     */
    override fun viewFor(position: Int): View {
        var holder = activeHolders.firstOrNull { it.position == position }

        if (holder != null) {
            holder.state = ElementState.attached
            return holder.view
        }

        addedViews++

        val type = data!!.type(position)

        val foundType = cachedHolders.indexOfFirst { it.type == type }
        if (foundType != -1) {
            holder = cachedHolders[foundType]
            holder.state = ElementState.attached
            holder.position = position

            // A recycled view may still carry a translation from earlier use.
            holder.view.translationY = 0f
            addViewInLayout(holder.view, -1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), true)

            data!!.bind(holder, type, position)

            cachedHolders.remove(holder)
            activeHolders.add(holder)

            return holder.view
        }

        holder = data!!.holder(type)
        holder.state = ElementState.attached
        holder.position = position

        val view = holder.view

        // The data may hand back a view that is still a child here; stale holders for it are
        // dropped instead of adding the view twice.
        if (view.parent == this) {
            // The view is already a child of this list; drop any holders that still reference it.
            activeHolders.removeAll { it.view == view }
            cachedHolders.removeAll { it.view == view }
        } else {
            addViewInLayout(view, -1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), true)
        }

        data!!.bind(holder, type, position)

        activeHolders.add(holder)

        return view
    }

    /**
     * Only marks the holder; its view stays a child until clean() runs.
     */
    override fun removeView(position: Int) {
        val holder = activeHolders.firstOrNull { it.position == position }
        holder?.run { state = ElementState.detached }
    }

    override fun clearViews() {
        clearViews(false)
    }

    /**
     * Resetting positions to -1 means no stale holder can match a position in viewFor, so every
     * row gets rebound.
     */
    private fun clearViews(resetPositions: Boolean) {
        for (holder in activeHolders) {
            holder.state = ElementState.detached
            if (resetPositions) {
                holder.position = -1
            }
        }
    }

    override fun offsetViews(offset: Int) {
        for (holder in activeHolders) {
            holder.view.offsetTopAndBottom(offset)
        }
    }

    /**
     * Inserts merge only when they touch the pending range. Example: a pending insert at offset 3
     * with count 2 covers 3 to 5; inserting 1 at 5 makes the count 3, while inserting at 7 turns
     * it into a full change.
     */
    override fun insert(position: Int, count: Int) {
        pendingChange?.let {
            if (it.type == ChangeType.insert) {
                // It is in the range of the already inserted items, so we can add them directly.
                if (position >= it.offset && position <= it.offset + it.count) {
                    it.count += count
                } else {
                    pendingChange = Change(ChangeType.any, 0, 0)
                }
            } else {
                pendingChange = Change(ChangeType.any, 0, 0)
            }
        } ?: run {
            pendingChange = Change(ChangeType.insert, position, count)
        }
        requestLayout()
    }

    /**
     * Any non-insert change collapses whatever is pending into a full change.
     */
    override fun change() {
        if (pendingChange?.type != ChangeType.any) {
            pendingChange = Change(ChangeType.any, 0, 0)
        }

        requestLayout()
    }

    /**
     * A clear discards the pending change, since everything will be rebuilt anyway.
     */
    override fun clear() {
        wasCleared = true
        pendingChange = null

        requestLayout()
    }

    /**
     * Returns the layout's result, or 0 when there is no layout.
     */
    override fun scroll(dx: Int, dy: Int): Int {
        val value = scrollLayout(dx, dy, 0, 0)

        clean()
        return value
    }

    fun scrollLayout(dx: Int, dy: Int, startOffset: Int, endOffset: Int): Int {
        return layout?.scroll(this, dx, dy, startOffset, endOffset) ?: 0
    }

    override fun endScroll(offset: Int) {
        super.endScroll(offset)
        layout?.endScroll(this, offset)
    }

    fun scrollToItem(index: Int) {
        layout?.scrollTo(this, index)

        clean()
    }

    /**
     * Example: active rows start at position 10 and 3 items are inserted at offset 2. Since 2 + 3
     * <= 10, every row shifts to 13 and beyond, and the layout is told to insert at 0.
     */
    private fun performInsert(offset: Int, count: Int) {
        if (activeHolders.isEmpty()) {
            layout?.insert(this, offset, count)
        }
        // It's inserted before our first item.
        else if (offset + count <= activeHolders.first().position) {
            for (holder in activeHolders) {
                holder.position += count
            }
            layout?.insert(this, 0, count)
        } else if (offset > activeHolders.last().position) {
            layout?.insert(this, offset, count)
            // Slow path where we have to update the positions of the views.
        } else {
            // Example: rows 4 to 8 with 2 items inserted at offset 6; rows 6, 7 and 8 become 8, 9
            // and 10, while rows 4 and 5 stay where they are.
            for (holder in activeHolders) {
                if (holder.position >= offset) {
                    holder.position += count
                }
            }
            layout?.insert(this, offset, count)
        }
    }

    private fun performChange(currentCount: Int) {
        // If the first active row is still within the new count, the rows are detached and
        // rebound. Example: with the count shrunk to 4 and the first active row at 10, the whole
        // layout is cleared instead.
        if (activeHolders.isEmpty() || activeHolders.first().position < currentCount) {
            clearViews(true)
        } else {
            performClear()
        }

        layout?.change(this)
    }

    private fun performClear() {
        layout?.clear(this)
    }

    /**
     * True when any child still has a pending layout request.
     */
    private fun isChildLayout(): Boolean {
        for (i in 0..childCount - 1) {
            if (this.getChildAt(i).isLayoutRequested) {
                return true
            }
        }
        return false
    }
}
