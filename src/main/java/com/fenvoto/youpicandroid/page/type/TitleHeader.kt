/*
 * Title variant with a fixed height of 44 dp that takes its width directly from the measure spec
 * size, whatever its content needs.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View

import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.view.Title

internal class TitleHeader(title: String, action: ((View) -> Unit)?) : Title(title, null, action) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, a spec size of 360 gives a width of 360 in every measure mode.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(View.MEASURED_STATE_TOO_SMALL or w, dp(44F))
    }
}
