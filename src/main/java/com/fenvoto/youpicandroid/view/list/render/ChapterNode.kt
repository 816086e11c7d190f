/*
 * Builds the list item shown for chapter elements: the renderer maps the chapter element type to
 * chapterNode, which turns the id signal from rendererFlow into a ChapterResponse signal. That one
 * signal feeds every part of the item: a cover header with a start button, a 6dp bottom strip with
 * a ChapterProgress bar, the chapter name and a status line. Views hook onto it through
 * subscribeWeak with themselves as owner, and chapterStarter also joins in the user's premium flag
 * when picking its label.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ChapterResponse
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.ChapterPage
import com.fenvoto.youpicandroid.page.type.PremiumPage
import com.fenvoto.youpicandroid.style.headerFilter
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ImageContainer
import com.fenvoto.youpicandroid.view.borderButton
import com.fenvoto.youpicandroid.view.loginDialog
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.flowRenderer

/**
 * Each ElementType.Chapter element in a flow is drawn by chapterNode.
 */
val chapterRenderer = flowRenderer(
    ElementType.Chapter to ::chapterNode
)

/**
 * full only changes the label for course 4 chapters when the user is not premium, and size is
 * passed as both dimensions of the button.
 */
fun chapterStarter(chapter: Signal<ChapterResponse>, full: Boolean, size: Int) =
    borderButton(chapter.then { response ->
        App.model.me.isPremium.map { premium ->
            if (!premium && response.course == 4L) {
                if (full) "Try it now" else "Get premium"
            } else if (response.finished != null) {
                if (response.lastPage > 0) "Continue" else "Restart"
            } else {
                if (response.lastPage > 0) "Continue" else "Start"
            }
        }
    }, size, size).apply {
        // The click listener is replaced on every response, so a tap always acts on the latest
        // chapter and account state.
        chapter.subscribeWeak(this) { layout, response ->
            // Premium-only chapters (course 4) need an enthusiast account; otherwise open the chapter
            if (!App.model.me.isEnthusiast() && response.course == 4L) {
                // A user who has a session but is not an enthusiast goes to the premium page, and
                // a user without a session gets the login dialog.
                if (App.model.auth.currentSession != null) {
                    layout.setOnClickListener { pushPage(PremiumPage.open()) }
                } else {
                    layout.setOnClickListener { loginDialog() }
                }
            } else {
                // Only the id of this response is captured by the listener.
                val id = response.id
                layout.setOnClickListener { pushPage(ChapterPage.withChapter(id)) }
            }
        }
    }

fun chapterHeader(chapter: Signal<ChapterResponse>, premiumCheck: Boolean) = FrameLayout(App.context).apply {
    val image = ImageContainer(.45f, true)
    val imageParams = frameLayoutParams(MATCH_PARENT, MATCH_PARENT)
    // frameLayoutParams can return null, and then the image is added with default layout params.
    if (imageParams == null) addView(image) else addView(image, imageParams)
    image.apply {
        // A chapter with no cover gives the image an empty string.
        subscribeTo(chapter.map { it.cover?.let { cover -> cover.formatUrl() } ?: "" })
        colorFilter = headerFilter
    }

    // premiumCheck is used as the button's full flag.
    v(chapterStarter(chapter, premiumCheck, MATCH_PARENT),
        frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT))
}

fun chapterNode(flow: Flow, rendererFlow: Signal<Long>) = VBox(4f, 12f, alignLeft).apply {
    layoutParams = linearLayoutParams(MATCH_PARENT, WRAP_CONTENT)

    // The element's chapter id is loaded into a full ChapterResponse through the resource model.
    val chapter = rendererFlow.then { App.model.resource.chapter(it) }
    val frame = FrameLayout(App.context)
    addView(frame, MATCH_PARENT, WRAP_CONTENT)
    frame.apply {
        v(chapterHeader(chapter, false), frameLayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // The shade and the progress bar share this height and bottom gravity, so the bar is drawn
        // over the black strip, which was added first.
        val height = dp(6f)
        val shade = View(App.context)
        val shadeParams = frameLayoutParams(MATCH_PARENT, height, Gravity.BOTTOM)
        if (shadeParams == null) addView(shade) else addView(shade, shadeParams)
        shade.setBackgroundColor(Color.BLACK)

        v(ChapterProgress(chapter), frameLayoutParams(MATCH_PARENT, height, Gravity.BOTTOM))
    }

    val nameSignal = chapter.map { it.name }
    val name = TextView(App.context)
    nameSignal.subscribeWeak(name) { view, text -> view.text = text }
    addView(name, WRAP_CONTENT, WRAP_CONTENT)
    name.setTextColor(Color.BLACK)
    name.setFontSize(18f)

    // A finished chapter shows "Finished" whatever its lastPage is.
    val statusSignal = chapter.map {
        if (it.finished != null) "Finished" else if (it.lastPage > 0) "In progress" else "Not started"
    }
    val status = TextView(App.context)
    statusSignal.subscribeWeak(status) { view, text -> view.text = text }
    addView(status)
    status.setFontSize(13f)
    status.isAllCaps = true
}
