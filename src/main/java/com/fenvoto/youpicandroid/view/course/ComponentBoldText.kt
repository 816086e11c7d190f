/*
 * Renders a markup element as one bold, black, full-width TextView at a fixed text size when it
 * has non-blank content, and otherwise hands the element to renderChildren; the four instances
 * below vary only in size, with H6Text and BoldText both at 16.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.layoutParams

// "h1", "h4", "h6": headings, "b": bold text
class ComponentBoldText(private val size: Float) : ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        if (element.content.isNotBlank()) {
            TextView(App.context).apply {
                view.addView(this)

                setText(element.content)

                setTextColor(0xFF000000.toInt());
                layoutParams = layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setTypeface(Typeface.DEFAULT_BOLD)
                setTextSize(size);
            }
        } else {
            // Blank or whitespace-only content adds no view here, so text held in nested child
            // elements is still rendered into the same parent.
            renderChildren(view, element, context);
        }
    }
}

val H1Text = ComponentBoldText(26f)
val H4Text = ComponentBoldText(20f)
val H6Text = ComponentBoldText(16f)
val BoldText = ComponentBoldText(16f)
