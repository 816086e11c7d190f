/*
 * Shows dialog content telling the user they are out of uploads, with a live countdown of the
 * remaining time. The premium button dismisses the dialog and pushes PremiumPage, and the close
 * button only dismisses it. A CountDownTimer started during construction rewrites the time text
 * once per second. onMeasure sizes the text views mostly without limits and takes the full offered
 * size for itself. onLayout stacks the children as one block, centered both horizontally and
 * vertically.
 */
package com.fenvoto.youpicandroid.page.type

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.goldColor
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.BorderButton
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.page.pushPage

import kotlin.math.max

/**
 * timeRemaining is in milliseconds: it is the timer's length and is divided by 1000 for
 * formatElapsedTime, which takes seconds.
 */
class LimitView(timeRemaining: Long, dialog: Dialog) : ViewGroup(App.context) {
    private val premiumView: TextField
    private val timeView: TextField
    private val descView: TextView
    private val premiumButton: BorderButton
    private val closeButton: BorderButton
    private val timer: CountDownTimer

    init {
        premiumView = v(TextField().apply { text = "Out of uploads!" }) {
            gravity = Gravity.CENTER
            font = Typeface.DEFAULT_BOLD
            fontSize = 22f
        }
        timeView = v(TextField().apply { text = "" }) {
            gravity = Gravity.CENTER
            font = Typeface.DEFAULT_BOLD
            fontSize = 34f
            // Shown until the first tick; for example, 125000 ms is 125 s and displays as 02:05.
            text = DateUtils.formatElapsedTime(timeRemaining / 1000)
        }
        descView = v(TextView(App.context).apply { text = "Don't miss out on the exposure. Upgrade now!" }) {
            gravity = Gravity.CENTER
            setFontSize(18f)
        }
        premiumButton = v(BorderButton()) {
            setTextColor(Color.WHITE)
            setBorderColor(goldColor)
            font = Typeface.DEFAULT_BOLD
            // Button text uses tdp while the labels above use plain fontSize values.
            fontSize = tdp(17f)
            text = "GET PREMIUM"
            setOnClickListener {
                dialog.tryDismiss()
                pushPage(PremiumPage.open())
            }
        }
        closeButton = v(BorderButton()) {
            setTextColor(Color.GRAY)
            setBorderColor(Color.LTGRAY)
            font = Typeface.DEFAULT_BOLD
            fontSize = tdp(17f)
            text = "NO THANKS"
            setOnClickListener {
                dialog.tryDismiss()
            }
        }

        // The timer starts counting as soon as the view is constructed, not when it is attached or
        // shown.
        timer = object : CountDownTimer(timeRemaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms shows 00:59; max keeps the value from
                // going below zero.
                timeView.text = DateUtils.formatElapsedTime(max(0L, millisUntilFinished) / 1000)
            }

            override fun onFinish() {
            }
        }
        timer.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        premiumView.measure(unspecifiedMeasure(), unspecifiedMeasure())
        timeView.measure(unspecifiedMeasure(), unspecifiedMeasure())
        // The description wraps to the offered width minus 32dp, which after centering leaves 16dp
        // on each side.
        descView.measure(
            atMostMeasure(MeasureSpec.getSize(widthMeasureSpec) - dp(32f)),
            unspecifiedMeasure()
        )
        // Buttons are measured freely, but onLayout ignores that size and places them at a fixed
        // 220 by 44dp.
        premiumButton.measure(unspecifiedMeasure(), unspecifiedMeasure())
        closeButton.measure(unspecifiedMeasure(), unspecifiedMeasure())
        // Takes the spec sizes whatever their mode, so the view fills the space it is given.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val buttonPadding = dp(28f)
        val buttonWidth = dp(220f)
        val buttonHeight = dp(44f)
        val premiumWidth = premiumView.measuredWidth
        val premiumHeight = premiumView.measuredHeight
        val timeWidth = timeView.measuredWidth
        val timeHeight = timeView.measuredHeight
        val descWidth = descView.measuredWidth
        val descHeight = descView.measuredHeight

        // The total is the three text heights plus 28dp above the buttons, two 44dp buttons, and
        // 18dp for the 4, 6 and 8dp gaps.
        val fullHeight = premiumHeight + timeHeight + descHeight + buttonPadding + 2 * buttonHeight + dp(18f)

        // Each child is centered within the view's own width, r minus l, so the left values are
        // relative to the view.
        val premiumLeft = (r - l) / 2 - premiumWidth / 2
        val timeLeft = (r - l) / 2 - timeWidth / 2
        val descLeft = (r - l) / 2 - descWidth / 2
        val buttonLeft = (r - l) / 2 - buttonWidth / 2

        // Centers the block vertically; a 1000px view with a 600px block starts at 200. If the
        // block is taller than the view, the top goes negative.
        val premiumTop = (b - t) / 2 - fullHeight / 2
        val timeTop = premiumTop + premiumHeight + dp(4f)
        val descTop = timeTop + timeHeight + dp(6f)
        val premiumButtonTop = descTop + descHeight + buttonPadding
        // The close button sits 8dp below the premium button and shares its left edge and width.
        val closeButtonTop = premiumButtonTop + buttonHeight + dp(8f)

        premiumView.layout(premiumLeft, premiumTop, premiumLeft + premiumWidth, premiumTop + premiumHeight)
        timeView.layout(timeLeft, timeTop, timeLeft + timeWidth, timeTop + timeHeight)
        descView.layout(descLeft, descTop, descLeft + descWidth, descTop + descHeight)
        premiumButton.layout(buttonLeft, premiumButtonTop, buttonLeft + buttonWidth, premiumButtonTop + buttonHeight)
        closeButton.layout(buttonLeft, closeButtonTop, buttonLeft + buttonWidth, closeButtonTop + buttonHeight)
    }
}
