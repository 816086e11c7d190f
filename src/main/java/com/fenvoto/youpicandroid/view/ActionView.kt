/*
 * Draws an icon glyph and then a text label in one color, centered in the given height, with width
 * measured from both through paints shared by every instance.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.tdp

class ActionView(icon: String, color: Int, private val iconOffset: Float): View(App.context) {
	private var textX = 0f
	private var textY = 0f
	private var iconY = 0f
	var icon: String = icon
		set(value) {
			field = value
			invalidate()
		}
	var color: Int = color
		set(value) {
			field = value
			invalidate()
		}
	/**
	 * Width depends on the text, so text changes request layout; icon and color only redraw.
	 */
	var text: String = ""
		set(value) {
			field = value
			requestLayout()
		}

	override fun onDraw(c: Canvas) {
		// The paints are shared, so each draw sets this view's color first.
		iconPaint.color = color
		paint.color = color
		c.drawText(icon, 0f, iconY, iconPaint)
		c.drawText(text, textX, textY, paint)
	}

	override fun onMeasure(widthMS: Int, heightMS: Int) {
		textX = iconPaint.measureText(icon) + tdp(6f)
		setMeasuredDimension((textX + 1 + paint.measureText(text)).toInt(), MeasureSpec.getSize(heightMS))
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		// Both baselines hang half their text size below a point two units above the middle;
		// iconOffset moves only the icon.
		val h = (b - t) / 2 - tdp(2f)
		textY = h + paint.textSize / 2
		iconY = h + iconPaint.textSize / 2 + iconOffset
	}

	companion object {
		private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			typeface = iconFont
			textSize = tdp(30f)
		}
		private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			textSize = tdp(14f)
		}
	}
}
