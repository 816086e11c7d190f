/*
 * A View that measures and draws one line of text itself with a single Paint, over a
 * BorderBackground outline; borderButton wraps it in a FrameLayout with its own fill and
 * foreground and feeds the text from a Signal. Setters that change size or typeface call
 * requestLayout because onMeasure reads the Paint, while color setters only invalidate.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.v

// Button text inside a rounded border; fontSize is in pixels
class BorderButton : View(App.context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = blueColor
        textSize = tdp(14f)
        textAlign = Paint.Align.CENTER
    }
    /**
     * A stroke of 1 makes this an outline rather than a fill.
     */
    private val border = BorderBackground(blueColor, 1f, 4f)

    /**
     * Both a layout and a redraw are needed, since new text can change the measured width as well
     * as what is drawn.
     */
    var text = ""
        set(value) { field = value; requestLayout(); invalidate() }

    var font: Typeface?
        get() = paint.typeface
        set(value) { paint.typeface = value; requestLayout() }

    var fontSize: Float
        get() = paint.textSize
        set(value) { paint.textSize = value; requestLayout() }

    init {
        setBackgroundDrawable(border)
        setPadding(dp(16f), dp(10f), dp(16f), dp(10f))
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setBorderColor(color: Int) {
        // The border's Paint is public, so recoloring it here changes the background drawable
        // directly.
        border.paint.color = color
        invalidate()
    }

    /**
     * The desired size is the text width plus horizontal padding by the ascent-to-descent height
     * plus vertical padding, and resolveSize caps it: 80px of text with 40px of padding asks for
     * 120, but an AT_MOST of 100 gives 100.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        resolveSize(paint.measureText(text).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
        resolveSize((paint.descent() - paint.ascent()).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
    )

    /**
     * Ascent is negative, so the baseline moves down by half the glyph box: height 100, ascent -30
     * and descent 10 give a baseline at 60.
     */
    override fun onDraw(canvas: Canvas) =
        canvas.drawText(text, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2f, paint)
}

fun borderButton(
    text: Signal<String>, textColor: Int = blueColor, backgroundColor: Int = Color.WHITE,
    textSize: Float = 14f, minWidth: Float = 100f
) = FrameLayout(App.context).apply {
    minimumWidth = dp(minWidth)
    // When the fill would match the text color, only a 1-stroke outline is drawn so the text stays
    // readable; otherwise the frame is filled with backgroundColor.
    setBackgroundDrawable(BorderBackground(backgroundColor, if (backgroundColor == textColor) 1f else 0f, 4f))
    foreground = selectableItemBackground
    v(BorderButton(), MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER) {
        setTextColor(textColor)
        // On white the inner border takes the text color; on a color it matches the fill and
        // blends in.
        setBorderColor(if (backgroundColor == Color.WHITE) textColor else backgroundColor)
        // fontSize is in pixels, so the dp size is converted with tdp first.
        fontSize = tdp(textSize)
        text.subscribeWeak(this) { button, s -> button.text = s }
    }
}
