package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.headerOverlayColor
import com.fenvoto.youpicandroid.util.topInset

class PageContainer(private val lightContent: Boolean, // True if the page content is light

                    private val drawsBehind : Boolean // True if the content is drawn behind the header
): ViewGroup(App.context) {

    init {
        // ViewGroup skips its own draw pass by default; without this the status overlay in draw()
        // is never painted.
        setWillNotDraw(false)

    }

    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = headerOverlayColor
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Overlay the status bar area for light content on KitKat to Lollipop, or whenever content is drawn behind
        if ((lightContent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || drawsBehind) {
            // Drawn after super.draw() so the overlay covers the children across the top inset.
            canvas.drawRect(0.0f, 0.0f, width.toFloat(), topInset.toFloat(), overlayPaint)

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the first child is measured and laid out; any further children get no size.
        if (childCount > 0)
            getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes as given, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (childCount > 0)
            getChildAt(0).layout(0, 0, right - left, bottom - top)
    }
}
