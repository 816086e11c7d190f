/*
 * A custom-drawn button, measured at 100dp by 32dp, that shows either a blue filled "follow" label
 * or a "following" label outlined in baseColor. update reads the user id and follow state from a
 * UserResponse and hides the button for the current user. It swaps the text and paints only when
 * the follow state flips. A click opens a login dialog when there is no session; otherwise it
 * sends a share event with the negated state. In the code shown, the displayed state changes only
 * when update receives a new response.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp

class FollowButton(private val baseColor: Int) : View(App.context) {
    private var userId: Long = 0
    private var following = false
    private var text: String = string(R.string.action_follow)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = blueColor
        // The stroke width shows only in STROKE style, but onDraw insets the rect by half of it in
        // both styles.
        strokeWidth = tdp(1.2f)
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = tdp(13f)
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    private val drawHeight = tdp(32f)
    private val rect = RectF()
    private val textY: Float
    init {
        val metrics = textPaint.fontMetrics
        // This is the baseline that centers the text on drawHeight / 2. Font top is negative and
        // bottom is positive, so their mean is the text's center offset from the baseline.
        textY = (drawHeight / 2)  - ((metrics.top + metrics.bottom) / 2)
        setOnClickListener {
            when {
                App.model.auth.currentSession == null -> loginDialog(0)
                // Requires an id from a prior update; the event asks for the opposite of the
                // current state.
                userId > 0L -> App.model.event.share(userId, ResourceType.User, !following)
            }
        }
    }

    fun update(response: UserResponse) {
        val userId = response.id
        val following = response.context.following

        val newVisibility = if (App.model.me.isMe(userId)) View.GONE else View.VISIBLE
        this.userId = userId
        // Visibility is assigned only when it differs.
        if (visibility != newVisibility) {
            visibility = newVisibility
        }
        // The initial false matches the starting text and paints, so a not-following first update
        // needs no repaint.
        if (this.following != following) {
            this.following = following
            if (following) {
                text = string(R.string.action_following)
                textPaint.color = baseColor
                borderPaint.color = baseColor
                borderPaint.style = Paint.Style.STROKE
            } else {
                text = string(R.string.action_follow)
                textPaint.color = Color.WHITE
                borderPaint.color = blueColor
                borderPaint.style = Paint.Style.FILL
            }
            invalidate()
        }
    }

    fun subscribeTo(signal: Signal<UserResponse>) {
        // Every value emitted by the signal is passed to update.
        signal.subscribeWeak(this) { update(it) }
    }

    override fun onDraw(canvas: Canvas) {
        val borderRadius = tdp(4f)

        // Centers the drawn pill vertically; this is 0 when the view keeps its measured height.
        val y = (height - drawHeight) / 2
        // The inset of half the stroke keeps the outline inside the bounds; a 1.2dp stroke gives a
        // 0.6dp inset.
        val d = borderPaint.strokeWidth / 2
        val w = width.toFloat()
        rect.left = d
        rect.top = d + y
        rect.right = w - d
        rect.bottom = (y + drawHeight) - d
        canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint)
        canvas.drawText(text, w / 2, textY, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored, so the size is always fixed.
        setMeasuredDimension(dp(100f), drawHeight.toInt())
    }
}
