/*
 * Covers a view's whole area with an adult-content notice instead of its content, with an optional
 * smaller hint line.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.string

fun View.drawNudeBlocker(canvas: Canvas, showAction: Boolean) {
    val text = Paint(Paint.ANTI_ALIAS_FLAG)
    text.color = Color.BLACK
    text.style = Paint.Style.FILL
    // Text size scales with width: a 400 px view gives 25 and a hint of 400/30+5 ≈ 18.3, drawn two
    // hint sizes below centre. One Paint fills the black rectangle before it turns white for the
    // text.
    text.textSize = width.toFloat() / 20 + 5
    text.textAlign = Paint.Align.CENTER
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), text)
    text.color = Color.WHITE
    canvas.drawText(string(R.string.adult_content), width.toFloat() / 2, height.toFloat() / 2, text)
    if (showAction) {
        text.textSize = width.toFloat() / 30 + 5
        canvas.drawText(string(R.string.adult_content_show), width.toFloat() / 2, height.toFloat() / 2 + text.textSize * 2, text)
    }
}
