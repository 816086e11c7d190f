/*
 * Builds the courses page from two course signals that are fed only while the page is shown. Each
 * update is combined three ways: a chapter list for the FlowView, an up-next chapter id, and a
 * finished/total pair. Without a session the list header is a login header over a static title
 * row; with one it is a LearnHeader fed by the completion and up-next signals. The list shows a
 * loading state until upNext emits. onShow subscribes to both course resources, and onHide
 * releases them so the next onShow subscribes again.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.CourseResponse
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.Subscription
import com.fenvoto.youpicandroid.util.combine
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.PageContainer
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.StaticData
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.render.chapterRenderer
import com.fenvoto.youpicandroid.view.loginHeader

object LearnPage : Page.Type() {
    /**
     * Course ids passed to model.resource.course in onShow; updates for freeId feed the free
     * signal and updates for premiumId feed the premium signal.
     */
    val freeId = 8L
    val premiumId = 4L

    fun open(): Page {
        val model = App.model
        val free = Signal<CourseResponse>()
        val premium = Signal<CourseResponse>()

        // First free chapter, or once that is finished, the first unfinished premium chapter
        val upNext = combine(free, premium) { freeCourse, premiumCourse ->
            var next = freeCourse.modules[0].toLong()
            // Requires the free course to have at least one module and that chapter's value to be
            // loaded. For example, with free [12, 13] and premium [20, 21], where 12 and 20 are
            // finished and 21 is not, the result is 21; if every premium chapter is finished it
            // stays 12.
            if (App.model.resource.chapter(next).value!!.finished != null) {
                premiumCourse.modules.firstOrNull { App.model.resource.chapter(it.toLong()).value!!.finished == null }
                    ?.let { next = it.toLong() }
            }
            next
        }
        // Free chapters come first, then premium, each wrapped as a Chapter FlowItem keyed by its
        // module id.
        val chapters = combine(free, premium) { freeCourse, premiumCourse ->
            (freeCourse.modules + premiumCourse.modules).map { FlowItem(it.toLong(), ElementType.Chapter) }
        }
        // Finished chapter count paired with the total chapter count
        val completion = combine(free, premium) { freeCourse, premiumCourse ->
            (freeCourse.modules.count { App.model.resource.chapter(it.toLong()).get()?.finished != null } +
                    premiumCourse.modules.count { App.model.resource.chapter(it.toLong()).get()?.finished != null }) to
                    (freeCourse.modules.size + premiumCourse.modules.size)
        }

        val headerView: ViewGroup

        // The header choice is made once, when the page is built, so a later login does not swap
        // it.
        if (App.model.auth.currentSession == null) {
            val vBox = VBox().also { vBox ->
                vBox.v(loginHeader(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val title = TextView(App.context).also { it.text = "COURSES" }
                vBox.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, dp(40f))
                title.apply {
                    setBackgroundColor(baseBackground)
                    setTextColor(Color.GRAY)
                    gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    setPadding(dp(12f), 0, 0, 0)
                }
            }
            headerView = vBox
        } else {
            headerView = LearnHeader(completion, upNext)
        }
        val pageContainer = PageContainer(true, true)
        val renderer = chapterRenderer
        val listLayout = LinearLayout()
        val flowView = FlowView<Holder>(listLayout).apply {
            layout = listLayout
            refreshable = false
            // Each new chapter list replaces the list data, and the same headerView instance is
            // reused every time.
            chapters.subscribeWeak(this) { view, list ->
                view.data = StaticData(list, renderer, headerView)
            }
        }
        pageContainer.addView(flowView)
        flowView.setBackgroundColor(Color.WHITE)
        // The list stays in the loading state until upNext emits; every later emission sets
        // finished again.
        flowView.onState(FlowState.loading)
        upNext.subscribeWeak(flowView) { view, _ ->
            view.onState(FlowState.finished)
        }
        return object : Page(this, pageContainer) {
            private var freeSub: Subscription? = null
            private var premiumSub: Subscription? = null

            override fun onShow() {
                // The null checks keep a repeated onShow without an onHide from opening duplicate
                // subscriptions.
                if (freeSub == null) {
                    freeSub = model.resource.course(freeId).subscribe { free.update(it) }
                }
                if (premiumSub == null) {
                    premiumSub = model.resource.course(premiumId).subscribe { premium.update(it) }
                }
            }

            override fun onHide() {
                freeSub?.release()
                premiumSub?.release()
                // Clearing the fields lets the next onShow subscribe again.
                freeSub = null
                premiumSub = null
            }
        }
    }

    /**
     * The parcel is not read; the page is rebuilt from scratch.
     */
    override fun build(parcel: Parcel) = open()
}
