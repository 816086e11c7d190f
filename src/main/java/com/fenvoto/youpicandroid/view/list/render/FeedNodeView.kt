/*
 * Stacks at most two children vertically: an optional header held in ad on top, and the rendered
 * entry held in child below it. feedNode sets and swaps these fields; this group only sizes and
 * places them.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure

class FeedNodeView internal constructor(context: Context) : ViewGroup(context) {
    var nodeId: Signal<Long>? = null
    var type: ElementType? = null
    var child: View? = null
    var ad: View? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childView = child

        // Without a child the row takes no space, even if a header is attached.
        if (childView == null) {
            setMeasuredDimension(0, 0)
        } else {
            childView.measure(widthMeasureSpec, heightMeasureSpec)

            val adView = ad
            if (adView != null) {
                // The header gets a fixed 32 dp height and adds to the child's height; for
                // example, a 200 px child with a 96 px header measures 296 px.
                adView.measure(widthMeasureSpec, exactMeasure(dp(32F)))
                setMeasuredDimension(childView.measuredWidth, childView.measuredHeight + adView.measuredHeight)
            } else {
                setMeasuredDimension(childView.measuredWidth, childView.measuredHeight)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        val adView = ad
        if (adView != null) {
            adView.layout(0, 0, width, adView.measuredHeight)
            child?.layout(0, adView.measuredHeight, width, height)
        } else {
            child?.layout(0, 0, width, height)
        }
    }
}
