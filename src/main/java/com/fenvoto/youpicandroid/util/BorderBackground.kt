/*
 * Draws a rounded rectangle into whatever bounds it gets, with one Paint set up once from the
 * given color, stroke and radius; setAlpha and setColorFilter go straight to that Paint. Both
 * stroke and radius pass through tdp before use.
 */
package com.fenvoto.youpicandroid.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

// A rounded rectangle: filled with color, or only its border when stroke (dp) is above 0
class BorderBackground(color: Int, stroke: Float, radius: Float) : Drawable() {
  /**
   * Public so that callers such as BorderButton can recolor the border later through paint.color.
   */
  val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = color
    strokeWidth = tdp(stroke)
    style = if (stroke > 0f) Paint.Style.STROKE else Paint.Style.FILL
  }
  private val radius = tdp(radius)
  private val rect = RectF()

  override fun draw(canvas: Canvas) {
    // A stroke is centered on its path, so the rect is pulled in by half the width to keep the
    // whole line inside bounds; a 2px stroke gives a 1px inset on each side.
    val inset = paint.strokeWidth / 2f
    rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
    canvas.drawRoundRect(rect, radius, radius, paint)
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  override fun getOpacity() = PixelFormat.TRANSLUCENT
}
