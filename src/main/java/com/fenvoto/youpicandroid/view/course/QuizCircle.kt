/*
 * Draws a filled circle with a centred text label, or an icon glyph when isIcon is set.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.tdp

class QuizCircle(val text: String, backgroundColor: Int, textColor: Int, isIcon: Boolean) : View(App.context) {
	val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = backgroundColor
		style = Paint.Style.FILL
	}
	val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = textColor
		textSize = tdp(16f)
		textAlign = Paint.Align.CENTER
		if (isIcon) typeface = iconFont
	}
	val textBounds = Rect()

	init {
		// The text bounds are measured once, after the paint's size and typeface are set in the
		// property initializers above.
		textPaint.getTextBounds(text, 0, text.length, textBounds)
	}

	override fun onDraw(canvas: Canvas) {
		// Both the centre and the radius come from the height, so in a view wider than it is tall
		// the circle sits at the left.
		val cx = height / 2f
		canvas.drawCircle(cx, cx, cx, backgroundPaint)
		// exactCenterY is negative for text above the baseline, so subtracting it lowers the
		// baseline and centres the glyphs vertically.
		canvas.drawText(text, cx, cx - textBounds.exactCenterY(), textPaint)
	}
}
