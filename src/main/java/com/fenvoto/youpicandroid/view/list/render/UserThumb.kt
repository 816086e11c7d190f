/*
 * Builds a fixed-height user bar, with a mini profile header on the left and a follow button on
 * the right. Both are fed from one user signal. onMeasure sizes the button first and gives the
 * header whatever width is left. The bar's height is always statsHeaderBarHeight dp, whatever spec
 * arrives.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.statsHeaderBarHeight
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.profileMiniHeader

internal class UserThumb(signal: Signal<UserResponse>) : ViewGroup(App.context) {
    private val margin = dp(8f)
    private val header: HBox = v(profileMiniHeader(signal, statsHeaderBarHeight, 0xFF000000.toInt(), true))
    private val button = FollowButton(Color.GRAY).also { addView(it) }.apply { subscribeTo(signal) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = dp(statsHeaderBarHeight)

        button.measure(atMostMeasure(size), atMostMeasure(height))
        // Three margins come off: one before the header, one between the two parts, and one after
        // the button. For size 360, a 100 px button and a 24 px margin, the header gets at most
        // 188.
        header.measure(atMostMeasure(size - button.measuredWidth - margin * 3), atMostMeasure(height))
        setMeasuredDimension(size, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        val c = h / 2
        header.layout(margin, 0, margin + header.measuredWidth, h)
        // The button is centered on c. With an odd measured height, the two integer halves lose
        // one pixel.
        button.layout(w - button.measuredWidth - margin, c - button.measuredHeight / 2, w - margin, c + button.measuredHeight / 2)
    }
}
