package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup

// "image": the picture at its src, at its own aspect
object CourseImage: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        // An image with no src attribute adds no view. If src repeats, the first one wins.
        val src = element.attributes.find { it.first == "src" }?.second ?: return
        view.addView(imageContainer(src, 0f), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
