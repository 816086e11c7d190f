/*
 * Reads the "image" attribute as a Long id and adds a full-width, 24dp-tall DetailedFeedback bound
 * to that image's cached signal. For example, "42" gives image(42), while a missing or non-numeric
 * value such as "abc" adds nothing.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.view.DetailedFeedback

// "detailed_feedback": the feedback bar of the image with the given id
object DetailedFeedbackBar: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        val id = element.attributes.find { it.first == "image" }?.second?.toLongOrNull() ?: return
        view.addView(DetailedFeedback(App.model.resource.image(id), Color.BLACK), ViewGroup.LayoutParams.MATCH_PARENT, dp(24f));
    }
}
