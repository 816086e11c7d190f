/*
 * Draws a bar whose filled width follows the user's XP progress, recomputed and redrawn each time
 * the Me signal changes.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Me
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import kotlin.math.min

// The filled part of the level bar: the XP gained toward the next level
class XpBar(me: Signal<Me>) : View(App.context) {
    private val paint = Paint().apply { color = blueColor }
    private var fraction = 0f

    init {
        me.subscribeWeak(this) { bar, m ->
            bar.fraction = if (m.xpRequired > 0) min(1f, m.xpProgress.toFloat() / m.xpRequired) else 0f
            bar.invalidate()
        }
    }

    /**
     * Fills from the left edge to the fraction of the current width, across the full height.
     */
    override fun onDraw(canvas: Canvas) = canvas.drawRect(0f, 0f, width * fraction, height.toFloat(), paint)
}
