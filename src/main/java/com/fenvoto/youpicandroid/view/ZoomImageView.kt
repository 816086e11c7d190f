/*
 * Keeps a zoom between 1 and 4 and a pan offset in pixels, clamped so the scaled image always
 * covers the view; onDraw translates and then scales the canvas before ImageView draws. Both
 * gesture detectors see every event, and the parent is told not to intercept while zoomed or with
 * several fingers down so a pan or pinch reaches this view.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.Signal
import kotlin.math.abs

// A full-screen photo: tap calls onTap, pinch or double-tap zooms, a vertical fling while unzoomed calls onDismiss
class ZoomImageView(image: Signal<ImageResponse>, size: ImageSize, onTap: () -> Unit, onDismiss: () -> Unit) :
        ImageView(size, onClick = null) {
    private var zoom = 1f
    private var panX = 0f
    private var panY = 0f

    private val scaleDetector = ScaleGestureDetector(App.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val next = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
            // The pan shift keeps the focus point fixed on screen: going from zoom 1 to 2 around x
            // = 100 with pan 0 moves the pan by -100, and -100 + 2 * 100 is still 100.
            pan((detector.focusX - panX) * (1 - next / zoom), (detector.focusY - panY) * (1 - next / zoom), next)
            return true
        }
    })

    private val detector = GestureDetector(App.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Zoomed in, this resets to 1 with no pan; at 1 it zooms to 2 with pan -x, so the
            // tapped point stays under the finger because -x + 2x = x.
            if (zoom > 1f) pan(-panX, -panY, 1f) else pan(-e.x, -e.y, 2f)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // A drag pans only when zoomed, and reports false at 1x so the event is not consumed.
            if (zoom > 1f) pan(-distanceX, -distanceY, zoom)
            return zoom > 1f
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Dismisses only unzoomed, when the fling is over 800 px/s and more than twice as fast
            // vertically as horizontally.
            if (zoom == 1f && abs(velocityY) > 2 * abs(velocityX) && abs(velocityY) > 800f) onDismiss()
            return true
        }
    })

    init {
        subscribeTo(image)
    }

    private fun pan(dx: Float, dy: Float, next: Float) {
        zoom = next
        // Width 1000 at zoom 2 allows a pan from -1000 to 0, so no edge past the image shows; at
        // zoom 1 both bounds are 0.
        panX = (panX + dx).coerceIn(width * (1 - zoom), 0f)
        panY = (panY + dy).coerceIn(height * (1 - zoom), 0f)
        invalidate()
    }

    /**
     * Takes the full size offered by the parent regardless of the image size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        detector.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f || event.pointerCount > 1)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(panX, panY)
        canvas.scale(zoom, zoom)
        super.onDraw(canvas)
        canvas.restore()
    }
}
