/*
 * Draws one smoothed line per skill across a row of feedback entries, giving each entry an
 * equal-width column with its name underneath. Each signal update stores the entries and their
 * peak value, marks the cached curves stale and asks for a redraw. onDraw then calls createPaths,
 * which rebuilds the curves only when the size changed or the flag is set, and draws each skill's
 * curve, points and value labels.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.skillColor
import com.fenvoto.youpicandroid.data.skillNames
import com.fenvoto.youpicandroid.model.FeedbackEntry
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.tdp

internal class LineGraph(signal: Signal<List<FeedbackEntry>>, textColor: Int) : View(App.context) {
  private val offsetX = tdp(5f)
  private val textPadding = tdp(12f)

  /**
   * These hold the size used for the last curve build; if they differ from the current width or
   * height, createPaths rebuilds the curves.
   */
  private var prevWidth = 0
  private var prevHeight = 0

  private var maxValue = 0f
  private var values = emptyList<FeedbackEntry>()
  /**
   * One cached curve per skill, indexed like skillNames; an entry stays null until a list of at
   * least two entries has been built.
   */
  private var paths = Array<Path?>(skillNames.size) {null}

  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
    strokeWidth = tdp(4f)
  }
  private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = textColor
    textSize = tdp(14f)
    textAlign = Paint.Align.CENTER
  }
  private val valuePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.GRAY
    textSize = tdp(12f)
    textAlign = Paint.Align.CENTER
  }

  private var pathInvalid = true

  init {
    // The scale top is the largest highest() among the entries, or 0 for an empty list, which puts
    // every point on the baseline.
    signal.subscribe { values ->
      setMaxValue(values.fold(0) {m, e -> m.coerceAtLeast(e.highest())}.toFloat())
      setValues(values)
      setPathInvalid(true)
      invalidate()
    }
  }

  fun setMaxValue(maxValue: Float) {
    this.maxValue = maxValue
  }
  fun setValues(values: List<FeedbackEntry>) {
    this.values = values
  }
  fun setPathInvalid(pathInvalid: Boolean) {
    this.pathInvalid = pathInvalid
  }

  override fun onDraw(canvas: Canvas) {
    createPaths()

    val topPadding = tdp(28f)
    val bottomPadding = tdp(30f)
    val labelY = height - tdp(2f)
    val baseLine = labelY - bottomPadding
    val availableHeight = baseLine - topPadding

    val columnWidth = (width - offsetX * 2) / values.size

    for (i in skillNames.indices) {
      paint.color = skillColor(i)
      paths[i]?.let {canvas.drawPath(it, paint)}

      var x = offsetX + columnWidth / 2f
      for (value in values) {
        // Values map linearly up from the baseline: with maxValue 10, value 5 and availableHeight
        // 200, the point sits 100 above the baseline.
        val y = baseLine - (if (maxValue > 0f) value.value(i).toFloat() / maxValue else 0f) * availableHeight
        canvas.drawPoint(x, y, paint)
        canvas.drawText(value.value(i).toString(), x, y - textPadding, valuePaint)
        x += columnWidth
      }
    }

    var x = offsetX + columnWidth / 2f
    for (value in values) {
      canvas.drawText(value.name, x, labelY, textPaint)
      x += columnWidth
    }
  }

  /**
   * Takes the offered sizes whatever the measure mode, so the parent decides both dimensions.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
  }

  fun createPaths() {
    if (width == prevWidth && height == prevHeight && !pathInvalid) return
    prevWidth = width
    prevHeight = height

    pathInvalid = false
    // A curve needs two entries; with fewer, no path is rebuilt, but the size and the cleared flag
    // are still recorded.
    if (values.size < 2) return

    val topPadding = tdp(28f)
    val bottomPadding = tdp(30f)
    val baseLine = height - bottomPadding
    val availableHeight = baseLine - topPadding

    val columnWidth = (width - offsetX * 2) / values.size

    val weight = 0.3f
    for (i in skillNames.indices) {
      val path = Path()
      var px = offsetX + columnWidth / 2f
      var py = baseLine - (if (maxValue > 0f) values[0].value(i).toFloat() / maxValue else 0f) * availableHeight
      var beforeY = py
      // Control points sit 30% of a column in from each end, so a column width of 100 gives 30.
      val tension = columnWidth * weight
      path.moveTo(px, py)

      // control points follow the slope between the neighbours of each point
      for (j in 1..values.size-2) {
        val cy = baseLine - (if (maxValue > 0f) values[j].value(i).toFloat() / maxValue else 0f) * availableHeight
        val ny = baseLine - (if (maxValue > 0f) values[j+1].value(i).toFloat() / maxValue else 0f) * availableHeight
        // The first control point follows the slope from the previous point to this segment's
        // target, and the second follows the slope from this segment's start to the next point,
        // each scaled by weight. If those two neighbours are at y 200 and 100, the offset is -30,
        // which keeps the curve smooth through each point.
        path.cubicTo(
            px + tension,
            py + (cy - beforeY) * weight,
            px + columnWidth - tension,
            cy - (ny - py) * weight,
            px + columnWidth,
            cy)
        px += columnWidth
        beforeY = py
        py = cy
      }

      // The last segment uses the same slope rule; with only two entries the loop above runs zero
      // times and the third-last point falls back to the first entry.
      val back: Int = if (values.size >= 3) 3 else 2
      val thirdLastY = baseLine - (if (maxValue > 0f) values[values.size-back].value(i).toFloat() / maxValue else 0f) * availableHeight
      val secondLastY = baseLine - (if (maxValue > 0f) values[values.size-2].value(i).toFloat() / maxValue else 0f) * availableHeight
      val lastY = baseLine - (if (maxValue > 0f) values[values.size-1].value(i).toFloat() / maxValue else 0f) * availableHeight
      path.cubicTo(
          px + tension,
          secondLastY + (lastY - thirdLastY) * weight,
          px + columnWidth - tension,
          lastY - (lastY - secondLastY) * weight,
          px + columnWidth,
          lastY)

      paths[i] = path
    }
  }
}
