/*
 * Splits the width into one cell per skill; each cell shows a label with the total from feedback,
 * a faint track and a colored bar filled by userFeedback out of 10. The image comes from a weak
 * subscription that redraws on each value. A tap picks the cell under the finger and adds feedback
 * through the event model, or opens the login dialog when there is no session.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.feedback
import com.fenvoto.youpicandroid.data.skillColor
import com.fenvoto.youpicandroid.data.skillNames
import com.fenvoto.youpicandroid.data.userFeedback
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp

// The four skill bars of a photo: each shows the total feedback and fills with your own (up to 10); a tap adds one
class DetailedFeedback(signal: Signal<ImageResponse>, color: Int) : View(App.context) {
    private var image: ImageResponse? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = color
        it.textSize = tdp(8f)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        signal.subscribeWeak(this) { view, img ->
            view.image = img
            view.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val img = image ?: return
        // For example width 400 and four skills give cells of 100, with each bar ending 6dp before
        // the next cell.
        val cell = width.toFloat() / skillNames.size
        val barHeight = tdp(4f)
        for (i in skillNames.indices) {
            val left = i * cell
            val right = left + cell - tdp(6f)
            // The baseline at textSize puts the label along the top of the view.
            canvas.drawText("${skillNames[i]} ${feedback(img, i)}", left, textPaint.textSize, textPaint)
            barPaint.color = textPaint.color
            // Setting the color also resets alpha, so the faint alpha of 60 out of 255 is applied
            // afterwards.
            barPaint.alpha = 60
            canvas.drawRect(left, height - barHeight, right, height.toFloat(), barPaint)
            barPaint.color = skillColor(i)
            // A user value of 5 on a 94px track fills 47px.
            canvas.drawRect(left, height - barHeight, left + (right - left) * userFeedback(img, i) / 10, height.toFloat(), barPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val img = image
        // Nothing happens until the image has arrived.
        if (event.action == MotionEvent.ACTION_UP && img != null) {
            if (App.model.auth.currentSession == null) loginDialog(0)
            else App.model.event.addFeedback(img.id, (event.x * skillNames.size / width).toInt().coerceIn(skillNames.indices))
        }
        // Always claims the touch so that the ACTION_UP after a down reaches this view.
        return true
    }
}
