/*
 * A header row with a bold gray label, an optional counter fed by an integer signal, and an
 * optional blue "Show all" label on the right. When a share callback is given, it is also passed
 * to onClick for the whole row. Both text labels are measured once at construction, and the
 * counter is measured in onMeasure. onLayout then centers every child vertically, placing the
 * label and counter from the left and "Show all" against the right edge.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.eventCounter
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.v

open class Title(text: String, eventCount: Signal<Int>?, share: ((View) -> Unit)?) : ViewGroup(App.context) {

    val title = v(TextField()).also {
        it.text = text
        it.color = Color.GRAY
        it.font = Typeface.DEFAULT_BOLD
        it.fontSize = 13f
    }

    /**
     * Null when no signal is passed, so onMeasure and onLayout skip the counter.
     */
    val count = eventCount?.let {
        v(eventCounter(it))
    }

    /**
     * Built only when a share callback exists, so "Show all" never appears without the row's click
     * handler.
     */
    val showAll = share?.let {
        v(TextField()).also {
            it.text = "Show all"
            it.color = blueColor
            it.fontSize = 13f
        }
    }

    init {
        setBackgroundColor(baseBackground)
        share?.let {
            onClick(it)
        }
        // Sized here rather than in onMeasure; the text is fixed at construction, so onLayout
        // reuses these measured sizes.
        title.measure(unspecifiedMeasure(), unspecifiedMeasure())
        showAll?.measure(unspecifiedMeasure(), unspecifiedMeasure())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val countSize = exactMeasure(dp(18f))
        count?.measure(countSize, countSize)
        // The row takes whatever width and height the parent's specs carry, so its height comes
        // entirely from the parent.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val padding = dp(12f)
        // Relative to the row's own top; for example, a 48px-tall row gives centerY 24.
        val centerY = (bottom - top) / 2

        title.layout(padding, centerY - title.measuredHeight / 2,
            padding + title.measuredWidth, centerY + title.measuredHeight / 2)

        // The counter starts one padding past the label; with 36px padding and a 100px label, it
        // sits at x 172.
        var cursor = padding + title.measuredWidth + padding
        count?.let {
            it.layout(cursor, centerY - it.measuredHeight / 2,
                cursor + it.measuredWidth, centerY + it.measuredHeight / 2)
        }

        // Reset to the right edge minus padding, so the right edge of "Show all" lines up there.
        cursor = right - left - padding

        showAll?.let {
            it.layout(cursor - it.measuredWidth, centerY - it.measuredHeight / 2,
                cursor, centerY + it.measuredHeight / 2)
        }
    }

}
