/*
 * Shows a full-screen cover that cycles through three titles and up to three darkened images every
 * 4 seconds, with a "Get started" button that opens the login dialog. onShow starts the cycle and
 * loads images from the "cover/history" flow, asking it for items first when it holds fewer than
 * three. onHide stops the cycle and drops any pending subscription. currentIndex and prevIndex
 * index both coverTexts and covers, so title i and image i always show together. A custom measure
 * and layout center the title and button as one block over images that fill the view.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.model.FlowListener
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.model.FlowSubscription
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.borderButton
import com.fenvoto.youpicandroid.view.loginDialog

class CoverFader : FrameLayout(App.context) {
    /**
     * All three titles are added as centered children here, so every one of them exists from
     * construction on.
     */
    val coverTexts = listOf("Be inspired", "Be better", "Be great").mapIndexed { i, text ->
        TextView(App.context).apply {
            this.text = text
            this@CoverFader.addView(this, frameLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
                0.dp, 0.dp, 0.dp, 0.dp))
            setTextColor(Color.WHITE)
            setFontSize(28f)
            // Only the first title is shown initially
            alpha = if (i == 0) 1f else 0f
            visibility = if (i == 0) VISIBLE else GONE
        }
    }

    /**
     * Slot i holds the image paired with title i; a slot stays null until addCovers fills it, and
     * stays null if the flow has fewer items than slots.
     */
    val covers = arrayOfNulls<ImageView>(3)

    val startButton = borderButton(Signal("Get started"), textSize = 18f).apply {
        setOnClickListener {
            loginDialog(0)
        }
    }

    /**
     * Only set while waiting for the flow's first append; cleared as soon as that append arrives
     * or the cover is hidden.
     */
    var subscription: FlowSubscription? = null
    /**
     * switch checks this flag, and once it is false the next scheduled call neither changes
     * anything nor schedules another, so the cycle ends.
     */
    var visible = false

    var currentIndex = 0
    var prevIndex = 0

    fun onShow() {
        visible = true

        // Only the first switch is scheduled here; each later one is scheduled by switch itself.
        Handler().postDelayed(::switch, 4000L)

        val flow = App.model.flow.forEndpoint("cover/history")
        // With fewer than three items, the flow is asked for 3 and the covers are added when the
        // first append arrives; otherwise the items already held are used at once.
        if (flow.content.size < 3) {
            flow.update(3)
            subscription = flow.listen(object : FlowListener {
                override fun clear() {}
                override fun onState(oldState: FlowState, newState: FlowState) {}
                override fun prepend(content: List<FlowItem>, items: List<FlowItem>) {}
                override fun remove(index: Int) {}
                override fun append(content: List<FlowItem>, items: List<FlowItem>) {
                    // unsubscribing while the flow calls its listeners would change the list it loops over
                    subscription?.let { post { it.unsubscribe() } }
                    subscription = null
                    // The content already held plus the new items; addCovers keeps only the first
                    // three.
                    addCovers(content + items)
                }
            })
        } else {
            addCovers(flow.content)
        }
    }

    fun onHide() {
        visible = false
        subscription?.unsubscribe()
        subscription = null
    }

    private fun addCovers(items: List<FlowItem>) {
        // At most three images are made, one for each of the first three items.
        items.take(3).forEachIndexed { i, item ->
            val v = ImageView(
                ImageSize.large,
                fill = true,
                background = Color.BLACK
            )
            v.subscribeTo(App.model.resource.image(item.id))
            // Inserting at index 0 puts the image first in draw order, so it sits under the titles
            // and the button.
            addView(v, 0)
            // Only the image matching the title now shown is visible, so an image that loads in
            // mid-cycle starts in step with the titles.
            v.visibility = if (i == currentIndex) VISIBLE else GONE
            v.setColorFilter(Color.GRAY)
            // Removes any image already held in this slot so that two images are never stacked in
            // it.
            covers[i]?.let { removeView(it) }
            covers[i] = v
        }
    }

    // Advances to the next title every 4 seconds while visible
    private fun switch() {
        if (visible) {
            prevIndex = currentIndex
            currentIndex++
            if (currentIndex >= 3) currentIndex = 0
            coverTexts[prevIndex].alpha = 0f
            coverTexts[prevIndex].visibility = GONE
            coverTexts[currentIndex].alpha = 1f
            coverTexts[currentIndex].visibility = VISIBLE
            // Safe-call because a slot may still be empty when covers have not loaded.
            covers[prevIndex]?.visibility = GONE
            covers[currentIndex]?.visibility = VISIBLE
            Handler().postDelayed(::switch, 4000L)
        }
    }

    init {
        addView(startButton)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // The button is always 200dp by 50dp.
        startButton.measure(exactMeasure(200.dp), exactMeasure(50.dp))
        coverTexts.forEach { c ->
            if (c.visibility != View.GONE) {
                c.measure(
                    atMostMeasure(width),
                    atMostMeasure(height)
                )
            }
        }

        covers.forEach { c ->
            if (c != null && c.visibility != View.GONE) {
                c.measure(exactMeasure(width), exactMeasure(height))
            }
        }

        // Uses the sizes from the specs as they are, whatever their mode.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top

        val cx = width / 2
        val cy = height / 2

        // Titles
        var y = cy - (coverTexts[0].measuredHeight + 32.dp + startButton.measuredHeight) / 2
        coverTexts.forEach { c ->
            if (c.visibility != View.GONE) {
                c.layout(
                    cx - c.measuredWidth / 2,
                    y,
                    cx + c.measuredWidth / 2,
                    y + c.measuredHeight
                )
            }
        }
        // With the numbers above, y becomes 461, so the button covers 411 to 461, and the block
        // from 339 to 461 is centered on 400.
        y += 32.dp + coverTexts[0].measuredHeight + startButton.measuredHeight

        startButton.layout(
            cx - startButton.measuredWidth / 2,
            y - startButton.measuredHeight,
            cx + startButton.measuredWidth / 2,
            y
        )

        // Cover images
        covers.forEach { c ->
            if (c != null && c.visibility != View.GONE) {
                // Every visible image fills the whole view.
                c.layout(0,0, width, height)
            }
        }
    }
}
