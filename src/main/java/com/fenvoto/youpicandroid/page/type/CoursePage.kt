/*
 * Builds the page that lists a course's chapters: a full-size vertical layout with a back title
 * bar above a list bound to a local flow. The list starts empty and is filled when the course
 * resource signal delivers its modules. The page keeps only the course id, so withCourse and build
 * must agree on what is written to the Parcel.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.render.chapterRenderer

object CoursePage : Page.Type() {
    fun withCourse(id: Long) = run {
        // Nothing is added to this flow here; it only gets items from the signal subscription
        // below.
        val result = Flow("")
        val signal = App.model.resource.course(id)
        val view = LinearLayout(App.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = layoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

            v(backTitleBar(R.string.courses_title))

            val list = flowView(
                result,
                chapterRenderer,
                com.fenvoto.youpicandroid.view.list.layout.LinearLayout()
            )

            // Takes all the space under the title bar, with no margins.
            addView(list, linearLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.dp, 0.dp, 0.dp, 0.dp))

            // Each module value becomes one Chapter item whose id is that value as a Long, e.g.
            // modules [3, 7] add FlowItem(3, Chapter) and FlowItem(7, Chapter).
            signal.subscribeWeak(list) { _, s ->
                result.add(s.modules.map { FlowItem(it.toLong(), ElementType.Chapter) })
            }
        }

        object : Page(this@CoursePage, view) {
            /**
             * Only the id is saved; build below reads one Long back, so a new field must be
             * written and read in the same order in both places.
             */
            override fun store(buf: Parcel) {
                buf.writeLong(id)
            }
        }
    }

    override fun build(buf: Parcel) = withCourse(buf.readLong())
}
