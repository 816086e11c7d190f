/*
 * Draws one line of text straight onto a canvas with its own Paint instead of a TextView. Changing
 * the text, size or typeface measures the text width again and requests layout; gravity only
 * decides horizontal and vertical centering.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.tdp

class TextField: View(App.context) {

  var text = ""
    set(value) { field = value; updateText() }

  var color: Int
    get() = paint.color
    set(value) { paint.color = value }

  /**
   * The getter divides by tdp(1f) to return the value the setter was given.
   */
  var fontSize: Float
    get() = paint.textSize / tdp(1f)
    set(value) { paint.textSize = tdp(value); updateText() }

  var font: Typeface?
    get() = paint.typeface
    set(value) { paint.typeface = value; updateText() }

  var gravity = 0
    set(value) {
      // Only horizontal centering matters here: it switches the paint to center alignment, where
      // the x passed to drawText is the middle of the text.
      if (isCenterHorizontal(value) != isCenterHorizontal(field)) {
        if (isCenterHorizontal(value)) paint.textAlign = Paint.Align.CENTER
        else paint.textAlign = Paint.Align.LEFT
      }
      field = value
      invalidate()
    }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  private var textWidth = 0

  private fun updateText() {
    textWidth = (paint.measureText(text) + 0.5f).toInt()
    requestLayout()
    invalidate()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Specs that are not exact get the text's natural size: its rounded width and its
    // ascent-to-descent height, each plus padding.
    val w = when (MeasureSpec.getMode(widthMeasureSpec)) {
      MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
      else -> textWidth + paddingLeft + paddingRight
    }
    val h = when (MeasureSpec.getMode(heightMeasureSpec)) {
      MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
      else -> (paint.descent() - paint.ascent() + 0.5f).toInt() + paddingTop + paddingBottom
    }
    setMeasuredDimension(w, h)
  }

  override fun onDraw(canvas: Canvas) {
    val height = height.toFloat()
    // A centered baseline puts the middle of the glyph box at the view's middle, e.g. height 44,
    // ascent -20, descent 6 gives 22 + 7 = 29; otherwise the descent ends at the bottom edge.
    val baselineOffset = when {
      isCenterVertical(gravity) -> height / 2f - (paint.ascent() + paint.descent()) / 2f
      else -> height - paint.descent()
    }
    val offset = when {
      isCenterHorizontal(gravity) -> paddingLeft + (width - paddingLeft) / 2f
      else -> paddingLeft.toFloat()
    }
    canvas.drawText(text, offset, baselineOffset, paint)
  }

  companion object {
    fun isCenterVertical(gravity: Int) = isCenter(gravity shr Gravity.AXIS_Y_SHIFT)

    fun isCenterHorizontal(gravity: Int) = isCenter(gravity shr Gravity.AXIS_X_SHIFT)

    // An axis is centered when it is specified but pulled to neither side.
    private fun isCenter(axis: Int) = (axis and Gravity.AXIS_SPECIFIED) != 0 &&
      (axis and (Gravity.AXIS_PULL_BEFORE or Gravity.AXIS_PULL_AFTER)) == 0
  }
}
