/*
 * Draws a fixed-height header: a blue rounded box of a fixed size, centered in the view, with
 * white text centered inside it. The paints, the text offset and the bounds rectangle sit in the
 * companion object, so every instance shares them, and onDraw rewrites bounds on each draw.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.tdp

class CreatorHeader(private val text: String) : View(App.context) {
    companion object {
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { p ->
            p.color = blueColor
            p.style = Paint.Style.FILL
        }

        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { p ->
            p.textSize = tdp(13f)
            p.color = Color.WHITE
            p.textAlign = Paint.Align.CENTER
        }

        /**
         * Baseline offset from the top of the box: half the box height minus the midpoint of the
         * font's top (negative) and bottom (positive), which centers the text vertically in the
         * box.
         */
        private val textY: Float = textPaint.fontMetrics.let { m ->
            tdp(36f) / 2f - (m.top + m.bottom) / 2
        }

        private val bounds = RectF()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is always 64dp, whatever the height spec asks for.
        val height = 64.dp

        setMeasuredDimension(width or View.MEASURED_STATE_TOO_SMALL, height)
    }

    override fun onDraw(canvas: Canvas) {
        val bWidth = tdp(180f)
        val bHeight = tdp(36f)
        val radius = tdp(4f)

        // The box is centered horizontally, e.g. a 400 px view and a 180 px box give left = 110.
        val left = (width - bWidth) / 2f
        // Centered vertically, then moved down by tdp(1f).
        val top = (height - bHeight) / 2f + tdp(1f)
        bounds.set(left, top, left + bWidth, top + bHeight)
        canvas.drawRoundRect(bounds, radius, radius, borderPaint)

        canvas.drawText(text, width / 2f, top + textY, textPaint)
    }
}
