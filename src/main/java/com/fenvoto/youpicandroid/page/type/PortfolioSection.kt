/*
 * Stacks a tappable title header, an optional placeholder view and a list segment that shows the
 * flow through userRenderer. An empty flow is asked to load 8 items at construction.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.list.FlowData
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.ListSegment
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout

internal class PortfolioSection(title:String, flow:Flow, layout:LinearLayout,
                               private val placeholder:View?,
                               click:(View)->Unit) : ViewGroup(App.context) {
    private val header = v(TitleHeader(title, click))
    private val view = v(ListSegment<Holder>(layout, 8))

    init {
        if (flow.content.isEmpty()) flow.update(8)
        placeholder?.let { v(it) }
        // Limits the passed layout to two rows before the list uses it.
        layout.maxRows = 2
        view.data = FlowData(flow, userRenderer, view, null)
    }

    /**
     * Every child is measured at the full width with unconstrained height, and the section's
     * height is the sum of their heights.
     */
    override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        header.measure(exactMeasure(width), unspecifiedMeasure())
        view.measure(exactMeasure(width), unspecifiedMeasure())
        placeholder?.measure(exactMeasure(width), unspecifiedMeasure())
        setMeasuredDimension(width or View.MEASURED_STATE_TOO_SMALL, header.measuredHeight + view.measuredHeight + (placeholder?.measuredHeight ?: 0))
    }

    override fun onLayout(changed:Boolean, l:Int, t:Int, r:Int, b:Int) {
        header.layout(0, 0, r - l, header.measuredHeight)
        // When there is a placeholder, it sits right under the header and pushes the list down by
        // its height.
        val below = placeholder?.let { it.layout(0, header.measuredHeight, r - l, header.measuredHeight + it.measuredHeight); it.bottom } ?: header.measuredHeight
        view.layout(0, below, r - l, below + view.measuredHeight)
    }
}
