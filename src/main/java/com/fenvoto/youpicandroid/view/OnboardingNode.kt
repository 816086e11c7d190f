/*
 * Shows one onboarding step as a gray title strip above either the step's content view or a
 * checkmark, and switches between the two whenever the finished signal changes. The subscription
 * in init is the only code that adds or removes the content and the checkmark. It builds the
 * content lazily through renderContent, so no content exists until a false value arrives.
 * onMeasure and onLayout place the title across the top and center whichever child is present in
 * the space below it.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.style.repicColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

class OnboardingNode(
        title: String,
        renderContent: () -> View,
        val finished: Signal<Boolean>) : ViewGroup(App.context) {

    companion object

    val title = TextField().also() {
        it.text = title
        v(it)
        it.setBackgroundColor(baseBackground)
        it.fontSize = 13f
        it.color = Color.GRAY
        it.gravity = Gravity.CENTER
    }
    /**
     * These stay declared before init because property initializers and init blocks run in source
     * order; a null initializer placed after init would erase a view the subscription stored
     * during construction.
     */
    private var content: View? = null
    private var finishedMark: TextView? = null

    init {
        // On true the title takes repicColor, the content is dropped and a checkmark is added
        // once. On false the checkmark is removed and content is built only if absent, so repeated
        // equal values add no duplicate views. Content dropped on finishing is rebuilt by
        // renderContent if the signal turns false again.
        subscribeWeak(finished, this) { node, finished ->
            if (finished) {
                node.title.color = repicColor
                node.content?.let() { content ->
                    node.removeView(content)
                    node.content = null
                }
                if (node.finishedMark == null) {
                    val checkmark = TextView(App.context)
                    checkmark.text = Icons.checkmark
                    node.v(checkmark)
                    checkmark.setTextColor(repicColor)
                    checkmark.typeface = iconFont
                    checkmark.setFontSize(32f)
                    node.finishedMark = checkmark
                }
            } else {
                node.title.color = Color.GRAY
                node.finishedMark?.let() { finishedMark ->
                    node.removeView(finishedMark)
                    node.finishedMark = null
                }
                if (node.content == null) {
                    node.content = node.v(renderContent())
                }
            }
        }
    }

    /**
     * Takes both spec sizes as the final size, whatever their mode. The title gets an exact strip
     * of height dp(36f), the checkmark its natural size, and the content at most the full width
     * and the height left below the title.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val titleHeight = dp(36f)
        title.measure(exactMeasure(width), exactMeasure(titleHeight))

        finishedMark?.measure(unspecifiedMeasure(), unspecifiedMeasure())
        content?.measure(atMostMeasure(width), atMostMeasure(height - titleHeight))

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val titleHeight = dp(36f)
        // Equals the title height plus half the remaining height, which is the vertical center of
        // the area below the title; with 300 px in total and a 100 px title it is 200.
        val topHeight = bottom - top - (bottom - top - titleHeight) / 2
        val centerX = (right - left) / 2
        title.layout(0, 0, right - left, titleHeight)
        // Each child is centered on centerX and topHeight using half its measured size; for an odd
        // size, integer division makes the laid-out box one pixel smaller than measured.
        content?.let() { content ->
            content.layout(
                    centerX - content.measuredWidth / 2,
                    topHeight - content.measuredHeight / 2,
                    centerX + content.measuredWidth / 2,
                    topHeight + content.measuredHeight / 2)
        }
        finishedMark?.let() { finishedMark ->
            finishedMark.layout(
                    centerX - finishedMark.measuredWidth / 2,
                    topHeight - finishedMark.measuredHeight / 2,
                    centerX + finishedMark.measuredWidth / 2,
                    topHeight + finishedMark.measuredHeight / 2)
        }
    }

}
