package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.util.setFontSize

// "modal_link": a link that opens its modal_content in a dialog; the page stays locked until it is opened
object ModalLink: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        // Only the first modal_content child is used. Without one, the link still unlocks the
        // page.
        val modal = element.children.find { it.name == "modal_content" }
        // unlock is the guarded click from unlockElement, so calling it again has no effect.
        unlockElement(view, context) { unlock ->
            TextView(App.context).apply {
                setText(element.content)
                setTextColor(linkColor)
                setFontSize(16f)
                setOnClickListener(ModalLinkClick(modal, context, unlock))
            }
        }
    }
}
