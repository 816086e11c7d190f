/*
 * Draws a chapter's reading progress as a coloured bar whose width is a share of the space its
 * parent offers. Each chapter response sets the fraction, and onMeasure scales the measured width
 * by it.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ChapterResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import kotlin.math.min

class ChapterProgress(chapter: Signal<ChapterResponse>) : View(App.context) {
    var startWidth = 0f
    var currentWidth = 0f
    var targetWidth = 0f

    init {
        setBackgroundColor(Color.rgb(19, 136, 201))
        chapter.subscribeWeak(this) { progress, response ->
            val width = if (response.finished == null || response.lastPage != 0)
                min(response.lastPage.toFloat() / response.pageCount, 1f)
            else 1f
            progress.startWidth = progress.currentWidth
            progress.targetWidth = width
            progress.currentWidth = if (progress.currentWidth > 0f)
                progress.startWidth + (progress.targetWidth - progress.startWidth)
            else progress.targetWidth

            progress.requestLayout()
        }
    }

    /**
     * With a 400px width spec and a fraction of 0.25 the bar measures 100px wide, and it keeps the
     * full height spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        (MeasureSpec.getSize(widthMeasureSpec) * currentWidth).toInt(),
        MeasureSpec.getSize(heightMeasureSpec))
}
