/*
 * Builds lists that show a Flow's content, with one extra footer row reflecting the flow's state.
 * flowView connects a FlowView to a FlowData built from the renderer map, which maps each element
 * type to a view factory. It also asks the flow to update when the flow has no content yet.
 * FlowView counts the footer as one position after the data's items and hands it out from viewFor.
 * It removes, clears and offsets the footer alongside the item views. Reading positions near the
 * end calls the flow's update, and releasing a pull past 100 tdp refreshes it.
 */
package com.fenvoto.youpicandroid.view.list

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.LoadingIndicator
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.list.layout.Layout
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout

internal fun errorView(): TextView {
    return TextView(App.context).also {
        it.text = "An error occurred"
        it.setFontSize(16f)
    }
}

internal fun endView(): TextField {
    return iconButton(Icons.logoMini, Color.GRAY)
}

fun flowRenderer(vararg entries: Pair<ElementType, (Flow, Signal<Long>) -> View>) = mapOf(*entries)

fun flowView(
    flow: Flow,
    renderer: Map<ElementType, (Flow, Signal<Long>) -> View>,
    layout: Layout = LinearLayout(),
    header: View? = null
) = FlowView<Holder>(layout).also {
    // Setting flow runs onState while data is still null, so that first footer goes through the
    // layout directly instead of change().
    it.flow = flow
    it.data = FlowData(flow, renderer, it, header)
    // Only an empty flow is asked to load here; a flow that already has content keeps it.
    if (flow.content.isEmpty()) flow.update()
}

/**
 * List of a flow's items: loads the next page near the end, shows the flow's state below the items
 * and refreshes the flow when pulled down
 */
class FlowView<H : Holder>(layout: Layout) : ListView<H>(), FlowDelegate {
    var flow: Flow? = null
        set(value) {
            field = value
            value?.let { onState(it.state) }
        }
    var refreshable = true

    // loading, error or end view, shown as one row after the items
    private var footer: View? = null
    /**
     * Number of data rows without the footer; 0 until data is set.
     */
    private val items get() = data?.count ?: 0

    init {
        this.layout = layout
    }

    /**
     * With a footer, 20 items give 21 positions, and position 20 is the footer.
     */
    override val count: Int
        get() = items + if (footer != null) 1 else 0

    override fun onState(state: FlowState) {
        // The old footer leaves before a new one is built, so at most one footer is a child at a
        // time.
        footer?.let { removeView(it) }
        // Each indicator is wrapped in a centered frame with 16 of top and bottom spacing; any
        // other state leaves no footer.
        footer = when (state) {
            FlowState.loading -> LoadingIndicator()
            FlowState.error -> errorView()
            FlowState.finished -> endView()
            else -> null
        }?.let { view -> FrameLayout(App.context).apply { v(view, WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER, top = 16f, bottom = 16f) } }
        // With no data yet, the layout is re-run and the view redrawn directly.
        if (data != null) change() else {
            layout?.change(this)
            invalidate()
        }
    }

    override fun viewFor(position: Int): View {
        // Reading any position within 4 of the last item while the flow is ready calls update;
        // with 20 items, position 16 triggers it. post runs the update after the current call
        // returns.
        flow?.let { f -> if (position + 4 >= items && f.state == FlowState.ready) post { f.update() } }
        val view = footer
        // Item positions, and every position when there is no footer, take the normal item path.
        if (view == null || position < items) return super.viewFor(position)
        // The footer is added only if it is not already attached; later calls return the attached
        // view.
        if (view.parent == null) addViewInLayout(view, -1, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT), true)
        return view
    }

    override fun removeView(position: Int) {
        val view = footer
        // Positions at or past items can only be the footer.
        if (view != null && position >= items) removeViewInLayout(view) else super.removeView(position)
    }

    override fun clearViews() {
        super.clearViews()
        // The footer is detached along with the items but kept, so the next viewFor for its
        // position adds it again.
        footer?.let { removeViewInLayout(it) }
    }

    override fun offsetViews(offset: Int) {
        super.offsetViews(offset)
        // The footer is shifted only while it is this view's child, keeping it in step with the
        // scrolled items.
        footer?.takeIf { it.parent == this }?.offsetTopAndBottom(offset)
    }

    override fun endScroll(offset: Int) {
        // A pull released past 100 tdp refreshes the flow before the base class finishes the
        // scroll.
        if (refreshable && overscroll > tdp(100f)) flow?.refresh()
        super.endScroll(offset)
    }
}
