/*
 * Builds a page that shows one course chapter. A spinner sits centred in a frame until both the
 * chapter signal and its content signal have values. Then each block of the parsed document is
 * rendered into the frame by its own component. The page saves only the chapter id, and build
 * reads it back to recreate the same page.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.Gravity
import android.widget.FrameLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.combine
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.progress
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.course.ChapterContext
import com.fenvoto.youpicandroid.view.course.PageInfo
import com.fenvoto.youpicandroid.view.course.parseChapter

object ChapterPage : Page.Type() {
    fun withChapter(id: Long): Page {
        val chapter = App.model.resource.chapter(id)
        val layout = FrameLayout(App.context)
        val loader = layout.v(progress(), dp(48f), dp(48f), Gravity.CENTER)

        // Rendered once, when both the chapter and its document are loaded; the "chapter" component pages through it
        combine(chapter, App.model.resource.chapterContent(id)) { _, doc -> doc }.subscribeWeak(layout) { view, doc ->
            if (loader.parent != null) {
                // Taking the loader out is what makes later emissions skip, since the check above
                // then fails.
                view.removeView(loader)
                // Every action slot gets an empty lambda, so actions raised by components do
                // nothing here, and the page info starts at zeros.
                val context = ChapterContext(chapter, Signal(PageInfo(0, 0, 0)), {}, {}, {}, {}, {}, Signal(true))
                parseChapter(doc).forEach { it.component.render(view, it, context) }
            }
        }

        return object : Page(this, layout) {
            override fun store(parcel: Parcel) {
                parcel.writeLong(id)
            }
        }
    }

    override fun build(parcel: Parcel) = withChapter(parcel.readLong())
}
