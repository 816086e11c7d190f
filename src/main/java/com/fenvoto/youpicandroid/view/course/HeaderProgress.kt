/*
 * Draws a blue bar along the top of the view whose length shows the current page's position in the
 * chapter. Each value from the chapter context's page signal sets a new target fraction. onDraw
 * then eases from the last drawn fraction to that target over 500 ms, asking for another frame
 * until the interpolation reaches 1.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.view.ViewCompat
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp

class HeaderProgress(val chapterContext: ChapterContext) : View(App.context) {
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		strokeWidth = tdp(6f)
		color = blueColor
		style = Paint.Style.STROKE
	}
	/**
	 * These values are shared between the page subscription, which sets the start, target and
	 * time, and onDraw, which advances currentFraction.
	 */
	internal var animationStart: Long = 0
	internal var startFraction = 0f
	internal var endFraction = 0f
	internal var currentFraction = 0f

	init {
		layoutParams = layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6f))
		// Animate from the current position to the new page's fraction
		chapterContext.page.subscribeWeak(this) { progress, info ->
			progress.run {
				startFraction = currentFraction
				// The result is index / (count - 1), so the first page is 0 and the last page is
				// 1. For example, index 2 of 5 gives 2/4 = 0.5.
				endFraction = info.index.toFloat() / (info.count -1)

				// While the bar is at 0, which is initially or on the first page, the target is
				// applied at once without animating.
				if (currentFraction > 0) {
					animationStart = AnimationUtils.currentAnimationTimeMillis()
					ViewCompat.postInvalidateOnAnimation(progress)
				} else {
					currentFraction = endFraction
					invalidate()
				}
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
	}

	override fun onDraw(canvas: Canvas) {
		val delta = AnimationUtils.currentAnimationTimeMillis() - animationStart
		// The elapsed time is clamped, so a later frame keeps t at 1 and draws the target exactly.
		val t = (delta / 500f).coerceAtMost(1f)
		val i = fastOutSlowInInterpolator.getInterpolation(t)
		// This is half the stroke width, so the line's top edge sits at y = 0 and is not clipped.
		val v = paint.strokeWidth / 2

		currentFraction = startFraction + i * (endFraction - startFraction)
		canvas.drawLine(0f, v, width * currentFraction, v, paint)

		if (i < 1)
			ViewCompat.postInvalidateOnAnimation(this)
	}
}
