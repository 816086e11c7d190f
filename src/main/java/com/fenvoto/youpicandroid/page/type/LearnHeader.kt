/*
 * Builds a vertical box with three children: a gray all-caps progress line, an "Up next" label,
 * and a chapter header. The progress line is rewritten each time the completion pair changes. The
 * header follows upNext through then, which turns each id into that chapter's signal from the
 * resource cache.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.BoxLayout
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.render.chapterHeader

// Learn tab header for an account: chapters finished of all, and the chapter up next
class LearnHeader(completion: Signal<Pair<Int, Int>>, upNext: Signal<Long>) : BoxLayout(true, 4f, 12f, alignLeft) {
    init {
        v(TextView(App.context)) {
            setTextColor(Color.GRAY)
            setFontSize(13f)
            isAllCaps = true
            // For example, the pair (3, 10) shows "3 of 10 chapters finished".
            completion.subscribeWeak(this) { view, (done, all) -> view.text = "$done of $all chapters finished" }
        }
        v(TextView(App.context).apply { text = "Up next" }) {
            setTextColor(Color.BLACK)
            setFontSize(18f)
        }
        // -1 and -2 are the platform values of MATCH_PARENT and WRAP_CONTENT. resource.chapter
        // sends at most one request per chapter id.
        v(chapterHeader(upNext.then { App.model.resource.chapter(it) }, true), -1, -2)
    }
}
