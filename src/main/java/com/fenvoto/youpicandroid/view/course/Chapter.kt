/*
 * Shows one page of a chapter element at a time, optionally between a header and a footer. It
 * subscribes to a page signal. When the index changes, it drops the previous page's views and lets
 * that child element's component render into this group. Children named "page" get the header,
 * footer and a white background; other children fill the whole area. Measure and layout keep the
 * header's height at the top and keep the footer's height at the bottom only when the width is at
 * or below the threshold.
 */
package com.fenvoto.youpicandroid.view.course

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.v

@SuppressLint("ViewConstructor")
internal class Chapter(signal: Signal<PageInfo>, element: Element, context: ChapterContext) : ViewGroup(App.context) {
    /**
     * When the width is above this value, the footer is hidden and its space goes to the page.
     */
    private val threshold = dp(600f)
    val backgroundDrawable = ColorDrawable(Color.WHITE)

    val header: CourseHeader = v(
        CourseHeader(context)
    )

    val footer: CourseFooter = v(
        CourseFooter(context)
    )

    /**
     * Starts at -1 so that the first received page index differs from it and triggers a render.
     */
    var index = -1

    init {
        signal.subscribe {
            if (it.index != index) {
                index = it.index
                // children 0 and 1 are the header and footer; the rest is the current page
                if (childCount > 2)
                    removeViews(2, childCount - 2)
                // An out-of-range index renders nothing and leaves only the header and footer. For
                // example, renderChapter can pass an index equal to the child count.
                element.children.getOrNull(it.index)?.apply {
                    if (name == "page") {
                        header.visibility = View.VISIBLE
                        footer.visibility = View.VISIBLE
                        setBackgroundDrawable(backgroundDrawable)
                    } else {
                        header.visibility = View.GONE
                        footer.visibility = View.GONE
                        setBackgroundDrawable(null)
                    }
                    // The component adds its views to this group, where they become children from
                    // index 2 on.
                    component.render(this@Chapter, this, context)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The footer is measured even when it may be hidden, so its height is known when the space
        // is split.
        header.measure(exactMeasure(width), atMostMeasure(height))
        footer.measure(exactMeasure(width), atMostMeasure(height))
        // For example, with height 1000, header 100 and footer 80, pages get 820 when the width is
        // at or below the threshold, or 900 when it is above.
        val viewHeight = if (header.visibility != View.GONE) {
            height - header.measuredHeight - (
                    if(width > threshold)
                        0
                    else
                        footer.measuredHeight
                    )
        } else {
            height
        }
        (2 until childCount).forEach {
            // Each page view is forced to the full width and exactly the remaining height.
            getChildAt(it).measure(exactMeasure(width), exactMeasure(viewHeight))
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        if (header.visibility != View.GONE) {
            header.layout(0, 0, width, header.measuredHeight)
            // Footer visibility is decided here by width, matching the height that onMeasure
            // already left out in the wide case.
            val bottomOffset = if(width > threshold) {
                footer.visibility = View.GONE
                0
            } else {
                footer.visibility = View.VISIBLE
                footer.layout(
                        0, height - footer.measuredHeight,
                        width, height
                )
                footer.measuredHeight
            }
            (2 until childCount).forEach {
                getChildAt(it).layout(0, header.measuredHeight, width, height - bottomOffset)
            }
        } else {
            (0 until childCount).forEach {
                getChildAt(it).layout(0, 0, width, height)
            }
        }
    }
}
