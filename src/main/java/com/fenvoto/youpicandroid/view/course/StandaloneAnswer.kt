package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup
import com.fenvoto.youpicandroid.util.Signal

// "answer" outside a question: answered on its own, unlocking nothing
object StandaloneAnswer: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        // A fresh unanswered signal for each render and a no-op unlock, so answering here unlocks
        // nothing.
        renderAnswer(view, element, context, Signal(false)) {}
    }
}
