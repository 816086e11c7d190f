/*
 * Draws a gray horizontal divider with the word "or" centered on it, using one paint for both the
 * lines and the text.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.tdp

class OrLine : View(App.context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.rgb(180, 180, 180)
        it.style = Paint.Style.FILL
        it.textSize = tdp(14f)
        it.textAlign = Paint.Align.CENTER
        it.strokeWidth = 1f
    }
    /**
     * Each line stops this far short of the center, so the gap left for the text is twice this
     * value.
     */
    private val textWidth = tdp(18f)
    private val textY = tdp(1f)
    private val offset = tdp(9f)
    private val usedHeight = dp(14f)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        canvas.drawLine(0f, offset, cx - textWidth, offset, paint)
        canvas.drawText("or", cx, usedHeight - textY, paint)
        canvas.drawLine(cx + textWidth, offset, width.toFloat(), offset, paint)
    }

    /**
     * The width is the spec size regardless of mode and the height is always usedHeight; the text
     * baseline sits textY above that bottom edge.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, usedHeight)
    }

}
