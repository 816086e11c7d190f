/*
 * Lays out three onboarding panels of 100dp each above an 8dp strip in the base background colour.
 * Below 600dp of width the panels stack vertically at full width. At 600dp or more they sit side
 * by side in thirds. onMeasure sizes the panels, and onLayout reads their measured height, so a
 * measure pass must come first.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.v

class OnboardingHeader: ViewGroup(App.context) {

    private val follow = v(onboardingFollowNode())
    private val upload = v(onboardingUploadNode())
    private val info = v(onboardingInfoNode())
    private val bottom: View

    init {
        val b = View(App.context)
        addView(b)
        b.setBackgroundColor(baseBackground)
        bottom = b
        setBackgroundColor(Color.WHITE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (visibility == View.GONE) {
            setMeasuredDimension(0, 0)
            return
        }

        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = dp(100f)

        // At density 1, a width of 400 gives em 400 and a height of 8 + 300 = 308. A width of 900
        // gives em 300 and a height of 108.
        val em =
            if (w < dp(600f))
                w
            else
                w / 3

        follow.measure(
            exactMeasure(em),
            exactMeasure(h)
        )

        upload.measure(
            exactMeasure(em),
            exactMeasure(h)
        )

        info.measure(
            exactMeasure(em),
            exactMeasure(h)
        )

        setMeasuredDimension(
            w,
            dp(8f) + if (w < dp(600f))
                h * 3
            else
                h
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (visibility == View.GONE) {
            setMeasuredDimension(0, 0)
            return
        }

        val w = r - l
        // This is the dp(100) height set in onMeasure.
        val h = follow.measuredHeight

        if (w < dp(600f)) {
            follow.layout(0, 0, w, h)
            upload.layout(0, h, w, h * 2)
            info.layout(0, h * 2, w, h * 3)
        }
        else {
            // The last column runs to w and takes up the remainder of the division. For example, w
            // = 1000 gives m = 333, so info spans 666 to 1000.
            val m = w / 3
            follow.layout(0, 0, m, h)
            upload.layout(m, 0, m + m, h)
            info.layout(m + m, 0, w, h)
        }

        // The strip is placed relative to this view, so b - t is its own height.
        bottom.layout(0, (b - t) - dp(8f), w, b - t)
    }

}
