package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.headerOverlayColor
import com.fenvoto.youpicandroid.util.ScrollListener
import com.fenvoto.youpicandroid.util.exactMeasure

/**
 * Basic header for a page. Contains a background view and
 * a content view laid out below the status margin.
 */
class PageHeader protected constructor(): ViewGroup(App.context) {

    var statusMargin: Int = 0

    // The intended height of this header, not counting top margin.
    var baseHeight: Int = 0
        private set

    lateinit var backgroundView: View
        private set

    lateinit var content: View
        private set

    var listener: ScrollListener? = null
        private set

    // Used to dim the status bar background
    lateinit var overlayPaint: Paint
        private set

    var lastAlpha: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        backgroundView.measure(exactMeasure(width),
                exactMeasure(statusMargin + baseHeight))
        content.measure(exactMeasure(width), exactMeasure(height))
        // Reported height adds statusMargin on top of the given height; the content is measured at
        // the given height.
        setMeasuredDimension(width, height + statusMargin)

    }



    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        // Vertically center background
        val offset = (statusMargin + baseHeight - height) / 2
        backgroundView.layout(0, -offset, width, statusMargin + baseHeight - offset)
        content.layout(0, statusMargin, width, height)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Fade in the status overlay as the header shrinks
        if (statusMargin > 0) {
            // progress is 1 at full size (height - statusMargin == baseHeight) and falls as the
            // header shrinks.
            val progress = (height - statusMargin).toFloat() / baseHeight
            val alpha = Color.alpha(headerOverlayColor)

            // Fades 1.5 times faster than the shrink and is capped at the colour's own alpha. With
            // alpha 128, progress 0.5 gives 96 and progress 0.2 gives 153, which is capped to 128.
            val diff = Math.min(alpha, ((1.0f - progress) * alpha * 1.5f).toInt())
            // Touches the paint only on change. overlayPaint must be set before the first draw
            // with a non-zero statusMargin.
            if (diff != lastAlpha) {
                lastAlpha = diff
                overlayPaint.alpha = diff
            }
            if (diff > 0)
                canvas.drawRect(0.0f, 0.0f, width.toFloat(), statusMargin.toFloat(), overlayPaint)
        }
    }

    // Touch events are forwarded to the scroll listener
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no listener, touches are neither intercepted nor handled.
        return listener?.externInterceptTouch(ev) ?: false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return listener?.externTouch(event) ?: false
    }

}
