package com.fenvoto.youpicandroid.view.list

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Scroller

import androidx.core.view.ViewCompat

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.ScrollListener
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.unspecifiedMeasure

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

// Contains the overscroll and grabbing functionality, calculated separately from scroll offset
open class ScrollView : ViewGroup(App.context), ScrollListener {
    /**
     * k for both overscroll curves: visible translation k·(1 − e^(−|over|/k)) approaches k but
     * never reaches it, and getOverscroll inverts it only for |translation| < k. Example: over = k
     * gives translation ≈ 0.63k.
     */
    private val scrollFactor = tdp(150f)

    // Delta moved before decided as a scroll gesture
    private val dragThreshold = ViewConfiguration.get(App.context).scaledTouchSlop
    private val maxVelocity = ViewConfiguration.get(App.context).scaledMaximumFlingVelocity.toFloat()
    /**
     * Flings start at 30% of the platform minimum fling speed, so slow releases still coast.
     */
    private val minVelocity = ViewConfiguration.get(App.context).scaledMinimumFlingVelocity.toFloat() * 0.3

    /** Offset of the scroll location */
    protected var gestureOffset = 0
        /**
         * Finger travel in pixels since ACTION_DOWN, including the part turned into overscroll.
         * During a fling it instead follows scroller.currY from 0.
         */
        private set

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Child takes the full width and any height it needs
        if (childCount > 0) getChildAt(0).measure(exactMeasure(width), unspecifiedMeasure())
        // Own height comes from the spec as given, not from the child.
        setMeasuredDimension(width, View.MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // scroll() moves the child without a layout pass, so a re-layout must rebuild the same
        // position from scrollOffset rather than from the current top.
        if (childCount > 0) getChildAt(0).let {
            // Place the child shifted by the resting scroll offset
            it.layout(0, -scrollOffset, r - l, -scrollOffset + it.measuredHeight)
        }
    }

    /** Scrolls the child by target, returns the distance actually scrolled */
    open fun scroll(target: Int, absolute: Int) = if (childCount > 0) {
        // only handle one child
        getChildAt(0).run {
            // Get ranges for scrolling
            val next = if (target <= 0) max(0, scrollOffset + target)
            else max(0, min(measuredHeight - this@ScrollView.height, scrollOffset + target))
            // Example: child 1000 tall, view 400, offset 550, target 100 gives next 600 and delta
            // 50. The unscrolled 50 becomes overscroll for the caller.
            val delta = next - scrollOffset
            scrollOffset = next
            // Content moves up as the offset grows, hence the negated delta.
            offsetTopAndBottom(-delta)
            delta
        }
    } else 0

    // Last raw y in onTouch
    private var lastY = 0f

    // current gesture is a drag
    private var isDragging = false

    open fun endScroll(absolute: Int) {
        // Perform bouncing on end if needed
        if (hasOverscroll()) startBounceBack()
    }

    // Dependent on scroll accurate interactions

    /** Resting scroll offset */
    private var scrollOffset = 0

    /** Tracks touch velocity for flings */
    private var velocity: VelocityTracker? = null

    /**
     * Every event is run through onTouchEvent, so lastY, gestureOffset and the velocity tracker
     * stay current while children still receive the stream. Once this returns true, the platform
     * sends later events to onTouchEvent directly, so none is counted twice.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        onTouchEvent(event) // steal all events and immediately redirect
        // Children get taps until the drag threshold is crossed.
        return isDragging // stop if the event should be grabbed
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        (velocity ?: VelocityTracker.obtain()
            .also { velocity = it })
            .addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up, which scrolls toward larger offsets.
                var y = (lastY - event.rawY).toInt()
                // Overscroll is positive when pulled past the top and negative past the bottom, in
                // raw finger pixels. Only the child translation is compressed.
                gestureOffset += y
                // Diminish further scroll if needed
                if (hasOverscroll()) {
                    // Overscroll is moved inverse of scrolling
                    val next = overscroll - y
                    // Overscrolled and moving back toward zero
                    if (overscroll > 0 && y > 0) {
                        // Moving back past zero, scroll the remainder
                        if (next < 0) {
                            // Example: overscroll 10, y 15 gives next −5, so overscroll drops to 0
                            // and the remaining 5 is scrolled.
                            applyOverscroll(0f, true).also { y = -next.toInt() }
                        } else applyOverscroll(next, true).also { y = 0 }
                    }
                    // Opposite direction
                    else if (overscroll < 0 && y < 0) {
                        // Moving back past zero, scroll the remainder
                        if (next > 0) {
                            // Example: overscroll −10, y −15 gives next 5, so overscroll drops to
                            // 0 and −5 is scrolled.
                            applyOverscroll(0f, true).also { y = -next.toInt() }
                        } else applyOverscroll(next, true).also { y = 0 }
                    }
                    // Otherwise the full delta is scrolled
                }
                if (y != 0) {
                    val scroll = scroll(y, gestureOffset)
                    // Whatever could not be scrolled becomes overscroll
                    if (scroll != y)
                        // Example: at offset 0 with y = −20, scroll returns 0 and overscroll grows
                        // by 20.
                        applyOverscroll(overscroll + (scroll - y), true)
                }
                lastY = event.rawY
                // Check for drag threshold
                if (abs(gestureOffset) >= dragThreshold) {
                    // Keep dragging
                    isDragging = true
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // Reset grab and touch offset
                gestureOffset = 0
                // Zeroing this stops a running spring, so the finger catches the content at its
                // current overscroll.
                bounceBackStart = 0
                // Any absorb frames still pending add nothing.
                absorbedSpeed = 0f
                // Track relative deltas with rawY
                lastY = event.rawY
                // Prevent further scrolling on touch while scrolling
                if (!scroller.isFinished) scroller.forceFinished(true)
            }
            MotionEvent.ACTION_UP -> {
                // Never null here, because the tracker is obtained at the top of every call.
                velocity!!.apply {
                    computeCurrentVelocity(1000, maxVelocity)
                    // Pixels per second, capped at maxVelocity.
                    val vel = getYVelocity(event.getPointerId(0))
                    // Start a fling here if valid
                    if (abs(vel) > minVelocity) {
                        // Perform a fling with the knowledge of previous offset
                        gestureOffset = 0
                        // The fling runs unbounded from 0 and computeScroll feeds per-frame deltas
                        // into scroll(), so its clamping decides where the fling stops. Velocity
                        // is negated because an upward finger (negative) must increase the offset.
                        scroller.fling(
                            0,
                            0,
                            0,
                            -vel.toInt(),
                            0,
                            0,
                            Integer.MIN_VALUE,
                            Integer.MAX_VALUE
                        )
                        ViewCompat.postInvalidateOnAnimation(this@ScrollView)
                    } else scroller.forceFinished(true)
                    // A new tracker is obtained on the next gesture.
                    recycle()
                    velocity = null
                    isDragging = false
                    // Fling didn't start but released while overscrolled
                    if (
                    // Fling wasn't started
                        scroller.isFinished ||
                        // Was moving up and was overscrolling down
                        (vel < 0 && overscroll > 0) ||
                        // Was moving down and was overscrolling up
                        (vel > 0 && overscroll < 0)
                    ) {
                        // Perform bouncing on end if needed
                        endScroll(gestureOffset)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // Immediately end scrolling on cancelled event
                scroller.forceFinished(true)
                // Perform bouncing on end if needed
                endScroll(gestureOffset)
            }
        }
        return true
    }

    /** Scroller giving values for calculating scrolling */
    private val scroller = Scroller(context)
    private var currentTranslation = 0f
    // Translation at bounce back start, decays toward zero
    private var bounceBackStart: Long = 0
    private var maxTranslation = 0f

    override fun computeScroll() {
        // True while the scroller is still moving. False on its last frame.
        var immediateStart: Boolean
        // Get current scroll offset, in fling or base direction
        if (!scroller.isFinished) {
             // Continue scroll
            immediateStart = scroller.computeScrollOffset()
            // Check how much to continue scrolling
            val target = scroller.currY - gestureOffset
            // Check if a scroll is needed
            if (target != 0) {
                // Scrolls only this frame's increment. Example: currY 120 and gestureOffset 100
                // scroll by 20, then gestureOffset becomes 120.
                val scroll = scroll(target, (scroller.currY).also {
                    gestureOffset = it
                }) != target
                // If scroll didn't fully happen
                if (scroll) {
                    // absorb remaining overscroll (or receded speed)
                    val velo = scroller.currVelocity.toInt()
                    // up, down
                    absorbScroll(if (scroller.finalY >= scroller.startY) -velo else velo)
                    // Also finish the fling if needed
                    if (immediateStart) scroller.abortAnimation()
                }
                // Continue scroll if needed
                if (immediateStart && !scroll) ViewCompat.postInvalidateOnAnimation(this)
                else endScroll(gestureOffset)
            } else {
                // Perform bouncing on end if needed
                endScroll(gestureOffset)
            }
        }
        // Get current scroll offset, from absorb scroll
        if (absorbTime > 0) {
            // Seconds since the last frame
            val cur = AnimationUtils.currentAnimationTimeMillis()
            // Example: 3000 px/s over a 16 ms frame adds 48 to overscroll.
            val sec = (cur - absorbTime) / 1000f
            absorbTime = cur
            // Check for running out of time
            if (absorbTime - absorbStart > 100) {
                // 100 ms after the edge was hit, absorbing stops and the spring starts from the
                // reached translation.
                absorbTime = 0
                absorbStart = 0
                absorbedSpeed = 0f
                startBounceBack()
            } else {
                // Carry the absorbed speed into overscroll
                applyOverscroll(overscroll + sec * absorbedSpeed, false)
                ViewCompat.postInvalidateOnAnimation(this)
            }
        }
        // Get current springback value
        else if (bounceBackStart > 0 && hasOverscroll()) {
            // Exponential decay since bounce back start
            val base = (AnimationUtils.currentAnimationTimeMillis() - bounceBackStart) * 0.007f
            // Use max translation as base, exponential decay
            currentTranslation = maxTranslation * exp(-base)
            // min or max based on carrying direction
            if (baseOverscroll < 0) {
                // Keep scrolling up, truncate if below
                currentTranslation = min(baseOverscroll, currentTranslation)
            } else if (baseOverscroll > 0) {
                // Keep scrolling down, truncate if above
                currentTranslation = max(baseOverscroll, currentTranslation)
            }
            // Limit by overscroll limitation
            overscroll = getOverscroll(currentTranslation)
            // End the gesture if done
            if (abs(currentTranslation) < 0.5f) {
                // Decay is e^(−0.007·ms), so a translation of 100 drops below 0.5 after about 760
                // ms and snaps to rest.
                currentTranslation = 0f
                overscroll = 0f
                bounceBackStart = 0
            } else ViewCompat.postInvalidateOnAnimation(this)
            // Apply whatever translation was needed
            translateChildren(currentTranslation)
            // Send intermediate overscroll code
            onOverscroll(overscroll, currentTranslation, false, true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a fling so it does not resume once the view is attached again.
        scroller.forceFinished(true)
    }

    /**
     * Lets another view feed its events in, with the same rules as the platform callbacks.
     */
    override fun externInterceptTouch(event: MotionEvent) =
        onInterceptTouchEvent(event)

    override fun externTouch(event: MotionEvent) =
        onTouchEvent(event)

    // Dependent on overscroll interactions
    private fun startBounceBack() {
        // Base both continued up gesture and carrying gesture on the last value
        maxTranslation = currentTranslation
        // A nonzero start marks the spring as running in computeScroll. Decay starts from the
        // currently visible translation.
        bounceBackStart = AnimationUtils.currentAnimationTimeMillis()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /** asymptotic function: overscroll = -k * log(1 - translation / k) */
    private fun getOverscroll(translation: Float) =
        (-scrollFactor.toDouble() * ln(-((abs(translation.toDouble()) - scrollFactor) / scrollFactor)))
            .let { if (translation < 0) -it else it }.toFloat()

    // Overscroll handling
    protected var overscroll = 0f
        private set
    /**
     * A value below the current overscroll while no drag is active starts the spring. The spring
     * then keeps the translation at least this far from zero.
     */
    protected var baseOverscroll = 0f
        set(value) {
            field = value
            // Start bouncing back if a fling was not coming
            if (value < overscroll && !isDragging) startBounceBack()
        }

    /**
     * move is true for finger-driven changes and false for absorbed fling speed. bounce is true
     * for spring frames.
     */
    open fun onOverscroll(
        offset: Float,
        translation: Float,
        move: Boolean,
        bounce: Boolean
    ) {
    }

    /** Asymptotic function: translation = k * (1 - exp(-over / k)) */
    private fun applyOverscroll(translation: Float, move: Boolean) {
        // Cache the gesture value
        overscroll = translation
        // Start decelerate function
        currentTranslation =
            (scrollFactor * (1 - exp(-abs(overscroll.toDouble()) / scrollFactor))).toFloat()
        // Mirror output for negative motion
        if (overscroll < 0) currentTranslation = -currentTranslation
        // Move child to visual value
        translateChildren(currentTranslation)
        // Call overscroll callback
        onOverscroll(overscroll, currentTranslation, move, false)
    }

    /** Determine if overscroll should be rendered */
    private fun hasOverscroll() = abs(overscroll) > .3f

    /**
     * Translation only, so layout, scrollOffset and the scroll range are unaffected by overscroll.
     */
    fun translateChildren(value: Float) {
        for (i in 0 until childCount) getChildAt(i).translationY = value
    }

    // Absorb key functionality

    private var absorbTime: Long = 0
    /**
     * absorbTime of 0 means no absorb is running. absorbStart bounds it to 100 ms.
     */
    private var absorbStart: Long = 0
    private var absorbedSpeed = 0f

    // Absorb the remaining fling speed into overscroll
    private fun absorbScroll(speed: Int) {
        // Record the time
        absorbTime = AnimationUtils.currentAnimationTimeMillis()
        absorbStart = absorbTime
        absorbedSpeed = speed.toFloat()
    }
}
