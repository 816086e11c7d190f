/*
 * Builds the full-screen covers shown at the start and at the end of a chapter. Both functions
 * stack a darkened chapter cover image under a centred vertical box, then fill that box with a
 * title, the element's rendered children and action buttons before calling animateChildren.
 * renderFinishedCover first reports the chapter as finished and builds its box contents inside a
 * subscription to the finished signal.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT as MATCH
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT as WRAP
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.actionBarHeight
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.draweeView
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.view.borderButton
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox

fun renderCover(parent: ViewGroup, element: Element, context: ChapterContext) {
    // Only the first "title" attribute counts. When present, it becomes a fixed signal that
    // replaces the chapter name as the heading.
    val title = (element.attributes.find { it.first == "title" })?.second?.let { Signal(it) }

    val frameLayout = FrameLayout(App.context)
    parent.addView(frameLayout, MATCH, MATCH)
    // The URL follows the chapter signal. A chapter without a cover maps to an empty URL rather
    // than null.
    val image = draweeView(context.chapter.map {
        it.cover?.formatUrl(ImageSize.large) ?: ""
    }, R.drawable.landing).also { frameLayout.addView(it, MATCH, MATCH) }
    // Multiplying by grey 110 scales each colour channel to about 43% (110/255), which darkens the
    // photo behind the white text.
    image.setColorFilter(Color.rgb(110, 110, 110), PorterDuff.Mode.MULTIPLY)

    val linearLayout = VBox(16f).also {
        frameLayout.addView(it, frameLayoutParams(MATCH, WRAP, Gravity.CENTER,
                dp(16f), dp(16f), dp(16f), dp(16f)))
    }
    val text = TextView(App.context).also {
        linearLayout.addView(it, MATCH, WRAP)
    }
    // The heading text is rewritten each time the chosen signal emits.
    subscribeWeak(title ?: context.chapter.map { it.name }, text) { view, value -> view.text = value }
    text.setTextColor(Color.WHITE)
    text.setFontSize(36f)
    text.gravity = Gravity.CENTER

    // Children are rendered after the heading and before the button, so they appear between them
    // in the box.
    renderChildren(linearLayout, element, context)

    // An element at child index 0 gets "Let's start"; any other index gets "Continue".
    val text1 = if (element.childIndex == 0) "Let's start" else "Continue"
    val button = Button(App.context).also { linearLayout.addView(it, MATCH, WRAP) }
    button.text = text1
    button.setBackgroundColor(Color.rgb(19, 136, 201))
    button.setTextColor(Color.WHITE)
    button.setOnClickListener { context.next() }

    // This is called once the heading, children and button have all been added to the box.
    animateChildren(linearLayout)

    // The back button is a square, one action-bar height on each side, pinned to the top-left
    // corner with no margins.
    val button2 = iconButton(Icons.back)
    frameLayout.addView(button2, frameLayoutParams(dp(actionBarHeight), dp(actionBarHeight), Gravity.LEFT or Gravity.TOP,
            dp(0f), dp(0f), dp(0f), dp(0f)))
    button2.setBackgroundDrawable(selectableItemBackground)
    button2.setOnClickListener { popPage() }
}

fun renderFinishedCover(parent: ViewGroup, element: Element, context: ChapterContext) {
    val finished = Signal<Int>()
    // The finished signal is handed to finishChapter; the subscription below reacts when it emits.
    App.model.resource.finishChapter(context.chapter.value.id, finished)

    val custom = element.attributes.find { (a) -> a == "title" }?.second
    // Same title rule as renderCover, but here the custom title is checked once and wrapped in its
    // own signal.
    val title = if (custom != null) Signal(custom) else context.chapter.map { it.name }

    val frameLayout = FrameLayout(App.context)
    parent.addView(frameLayout, MATCH, MATCH)
    val image = draweeView(context.chapter.map { it.cover?.formatUrl(ImageSize.large) ?: "" }, R.drawable.landing).also {
        frameLayout.addView(it, MATCH, MATCH)
    }
    image.setColorFilter(Color.rgb(110, 110, 110), PorterDuff.Mode.MULTIPLY)

    val linearLayout = VBox(16f).also {
        frameLayout.addView(it, frameLayoutParams(MATCH, WRAP, Gravity.CENTER,
                dp(16f), dp(16f), dp(16f), dp(16f)))
    }
    finished.subscribe {
        // Clearing the box first means each emission rebuilds the content instead of appending a
        // second copy.
        linearLayout.removeAllViews()

        val finishedTitle = TextView(App.context).also { linearLayout.addView(it) }
        finishedTitle.text = "Congratulations"
        finishedTitle.setFontSize(26f)
        finishedTitle.setTextColor(Color.WHITE)

        val finishedSubtitle = TextView(App.context).also { linearLayout.addView(it) }
        subscribeWeak(title.map { "You finished $it" }, finishedSubtitle) { view, value -> view.text = value }
        finishedSubtitle.gravity = Gravity.CENTER_HORIZONTAL
        finishedSubtitle.setFontSize(16f)
        finishedSubtitle.setTextColor(Color.WHITE)

        renderChildren(linearLayout, element, context)

        // Restart resets the chapter context in place, while Finish leaves the page.
        val hBox = HBox(16f, 8f).also { linearLayout.addView(it) }
        hBox.addView(borderButton(Signal("Restart")).also { button ->
            button.setOnClickListener { context.reset() }
        })
        hBox.addView(borderButton(Signal("Finish")).also { button ->
            button.setOnClickListener {
                popPage()
                // The chapter id is read from the signal at click time, after the page is popped,
                // and its progress is set to 0.
                App.model.resource.setChapterProgress(context.chapter.value.id, 0)
            }
        })

        animateChildren(linearLayout)
    }
}
