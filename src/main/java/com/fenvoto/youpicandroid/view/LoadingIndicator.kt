/*
 * Draws a looping indeterminate progress ring. On each onDraw while animating, updateAnimation
 * advances the arc state, drawSpinner draws it and the next frame is posted, so the loop runs
 * until animating turns false. Setting animating to true resets every field through
 * startAnimation, so the ring restarts from an empty arc.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.view.ViewCompat

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.util.tdp

class LoadingIndicator : View(App.context) {
    private val loadSize = tdp(12f)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressRect = RectF()
    /**
     * Arc ends and rotation are measured in whole turns and multiplied by 360 when drawn. The
     * ringInitial values hold their levels at the start of the current cycle.
     */
    private var ringStart = 0f
    private var ringEnd = 0f
    private var ringRotation = 0f
    private var ringInitialStart = 0f
    private var ringInitialEnd = 0f
    private var ringInitialRotation = 0f
    private var ringRotations = 0
    private var animationProgress = 0L
    private var animationStart = 0L
    private var baseRotation = 0f

    var animating = true
        set(value) {
            field = value
            if (value) startAnimation()
        }

    var color: Int
        get() = progressPaint.color
        set(value) {
            progressPaint.color = value
        }

    private fun startAnimation() {
        animationStart = AnimationUtils.currentAnimationTimeMillis()
        animationProgress = 0
        baseRotation = 0f
        ringRotation = 0f
        ringInitialRotation = 0f
        ringStart = 0f
        ringInitialStart = 0f
        ringEnd = 0f
        ringInitialEnd = 0f
        ringRotations = 0
        ViewCompat.postInvalidateOnAnimation(this)
    }

    init {
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.color = 0xDC1388C9.toInt()
        progressPaint.strokeWidth = tdp(3f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is always square: an exact width wins, then an exact height, and otherwise the
        // size is twice loadSize, the ring's diameter.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            val size = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(size, size)
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(size, size)
        } else {
            val size = (loadSize * 2).toInt()
            setMeasuredDimension(size, size)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (animating) {
            updateAnimation()
            val startAngle = (ringStart + ringRotation) * 360
            val endAngle = (ringEnd + ringRotation) * 360
            // Sweep is end minus start, so it goes negative in the first half of a cycle, while
            // the start leads the end.
            var sweep = endAngle - startAngle
            drawSpinner(
                canvas,
                width / 2f,
                height / 2f,
                loadSize,
                startAngle,
                sweep,
                baseRotation
            )
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun drawSpinner(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        radius: Float,
        startAngle: Float,
        sweepAngle: Float,
        overallRotation: Float
    ) {
        // Insetting by half the stroke keeps the stroke inside the radius, so it is not clipped
        // when the view is 2 × loadSize.
        val inset = progressPaint.strokeWidth / 2
        progressRect.left = centerX - radius + inset
        progressRect.right = centerX + radius - inset
        progressRect.bottom = centerY + radius - inset
        progressRect.top = centerY - radius + inset
        // Save and restore keep the rotation from leaking into later drawing on the same canvas.
        val saved = canvas.save()
        canvas.rotate(overallRotation, centerX, centerY)
        canvas.drawArc(progressRect, startAngle, sweepAngle, false, progressPaint)
        canvas.restoreToCount(saved)
    }

    private fun updateAnimation() {
        val rotationSpeed = 0.25f
        val toArc =
            (Math.toRadians(progressPaint.strokeWidth / (6.283185307179586 * width))).toFloat()
        animationProgress = AnimationUtils.currentAnimationTimeMillis() - animationStart
        // This is a loop rather than an if, so several whole cycles are skipped after a long gap
        // between frames. At each boundary, the current levels become the new starting levels.
        while (animationProgress > ANIM_DURATION) {
            animationStart += ANIM_DURATION
            animationProgress -= ANIM_DURATION
            ringInitialEnd = ringEnd
            ringInitialStart = ringStart
            ringInitialRotation = ringRotation
            ringStart = ringEnd
            ringRotations++
            if (ringRotations >= NUM_POINTS) {
                ringRotations = 0
            }
        }
        val rawProgress = (animationProgress.toFloat() / ANIM_DURATION)
        val easingFunction = fastOutSlowInInterpolator
        // The first half of a cycle eases the start forward by 0.8 turn less toArc, and the second
        // half moves the end by the same amount, so both ends advance that far per cycle.
        if (rawProgress <= .5f) {
            ringStart =
                ringInitialStart + (easingFunction.getInterpolation(rawProgress * 2f) * (.8f - toArc))
        } else {
            ringEnd = ringInitialEnd + (easingFunction.getInterpolation(((rawProgress - .5f) * 2)) * (.8f - toArc))
        }
        // The ring rotation grows by a quarter turn per cycle.
        ringRotation = ringInitialRotation + rotationSpeed * rawProgress
        // Base rotation adds 216° per cycle. After NUM_POINTS = 5 cycles, 864° + 216° = 1080°
        // wraps to 0, which equals three full turns, so there is no visible jump.
        baseRotation = rawProgress * 216f + ringRotations / NUM_POINTS.toFloat() * 1080f
    }

    companion object {
        private const val ANIM_DURATION = 1332
        private const val NUM_POINTS = 5
    }
}
