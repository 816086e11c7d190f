/*
 * Draws a vertical bar chart of labelled integer entries taken from a signal. Each emission stores
 * the entries and their largest value, then invalidates the view. onDraw splits the width evenly
 * into bars scaled against that maximum, with each label below its bar and its value either inside
 * or above it. onMeasure simply takes the size the parent offers.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp

class BarGraph(
        signal: Signal<List<ChartEntry>>,
        private val baseColor: Int,
        private val insideColor: Int)
    : View(App.context) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Bars always use blueColor; the constructor colours only affect the text.
        color = blueColor
        style = Paint.Style.FILL
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = baseColor
        textSize = tdp(14f)
        textAlign = Paint.Align.CENTER
    }

    private val barDistance = tdp(10f)
    private val offsetX = tdp(20f)
    private val textInBarLimit = tdp(16f)
    private val valueSize = tdp(12f)
    private val textPadding = tdp(3f)

    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = insideColor
        textSize = valueSize
        textAlign = Paint.Align.CENTER
    }

    /**
     * The fold starts at 0, so this is never negative, and when no value exceeds 0 every bar is
     * drawn with zero height.
     */
    var maxValue = 0f

    var values = listOf<ChartEntry>()

    init {
        subscribeWeak(signal, this) { self, values ->
            self.maxValue = values.fold(0) { max, entry -> Math.max(max, entry.value) }.toFloat()
            self.values = values
            self.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // For n bars there are n-1 gaps: adding one barDistance before dividing and subtracting it
        // after gives (width - 2·offsetX - (n-1)·barDistance)/n. For example, width 400, offset
        // 20, gap 10 and 4 bars gives 370/4 - 10 = 82.5, and 4·82.5 + 3·10 = 360 fills the inner
        // width.
        val barWidth = (width - offsetX * 2 + barDistance) / values.size - barDistance
        val bottomY = height - tdp(5f)
        // Bars stand on barHeightMax, 20 units above the label baseline at bottomY, so the tallest
        // bar reaches y = 0.
        val barHeightMax = (bottomY - tdp(20f))
        var barX = offsetX
        for ((text, value) in values) {
            // The height is proportional to the maximum, so with maxValue 50 a value of 25 gets
            // half of barHeightMax.
            val barHeight =
                    if (maxValue > 0) barHeightMax * (value.toFloat() / maxValue)
                    else 0f
            canvas.drawRect(barX, barHeightMax - barHeight,
                    barX + barWidth, barHeightMax, barPaint)
            canvas.drawText(text ?: "", barX + barWidth / 2, bottomY, textPaint)
            // Value label goes inside the bar when it is tall enough, otherwise above it
            val topY = if (barHeight > textInBarLimit) barHeightMax - barHeight + valueSize + textPadding
            else barHeightMax - barHeight - textPadding - dp(2f)
            // The same threshold as topY picks the colour, so value text drawn over the bar fill
            // uses insideColor and text above it uses baseColor.
            if (barHeight > textInBarLimit)
                valuePaint.color = insideColor
            else valuePaint.color = baseColor
            canvas.drawText(value.toString(),
                    barX + barWidth / 2,
                    topY,
                    valuePaint)
            barX += barWidth + barDistance
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        // Both spec sizes are used whatever their mode, so the view fills the offered space.
        setMeasuredDimension(w, h)
    }
}
