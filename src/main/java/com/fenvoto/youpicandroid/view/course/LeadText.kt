/*
 * Renders an element's non-blank content as a full-width, black, centered TextView at size 18;
 * blank content falls through to renderChildren, as in ComponentBoldText but without bold.
 */
package com.fenvoto.youpicandroid.view.course

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.layoutParams

object LeadText: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        if (element.content.isNotBlank()) {
            TextView(App.context).apply {
                view.addView(this)

                setText(element.content)

                setTextColor(0xFF000000.toInt());
                layoutParams = layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gravity centers the text within the full-width view rather than positioning the
                // view itself.
                gravity = Gravity.CENTER
                setTextSize(18f);
            }
        } else {
            renderChildren(view, element, context);
        }
    }
}
